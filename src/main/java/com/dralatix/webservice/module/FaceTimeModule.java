/*
 * Builds and interprets the face-time scheduling and appointment calls of the web service. Each
 * public static method creates a fresh module, stores its arguments in the fields, and queues it
 * with WebService under one METHOD_TYPES value. getWebServiceRequestParams then routes that value
 * to a builder, which packs the auth token, usually the signed-in attendee id, and the stored
 * fields into a RequestBundle. handleResponse routes the reply by the same value. Schedule replies
 * either replace the stored meetings or return the available slots, APPOINTMENT_GET replaces the
 * stored appointment requests, and a profile reply yields one unsaved Meeting.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.AppointmentRequest;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceTimeModule extends WebServiceModule {

	private static final String TAG = FaceTimeModule.class.getSimpleName();

	/**
	 * Per-request arguments start as empty strings, so a builder that reads a field its entry
	 * point never set sends "" rather than null. Passing null to a setter replaces that default.
	 */
	private String mUserId = "";
	private String mSlotId = "";
	private String mOwnerId = "";
	private String mRequestId = "";
	private String mMessage = "";

	/**
	 * Private, so instances come only from the static entry points, one per request.
	 */
	private FaceTimeModule() {		
	}	

	/**
	 * Leaves mUserId empty, so the schedule builder falls back to the signed-in attendee id.
	 */
	public static void getMyFaceTimeSchedules(WebService ws) {
		FaceTimeModule module = new FaceTimeModule();
		ws.requestAsynchronously(METHOD_TYPES.GET_FACETIME_SCHEDULE, module, false);
	}
	
	/**
	 * Unlike GET_FACETIME_SCHEDULE, this call queries the schedule of the given user. A null or
	 * empty userId falls back to the signed-in attendee.
	 */
	public static void getMyTimeSlotSchedules(WebService ws, String userId) {
		FaceTimeModule module = new FaceTimeModule();
		module.setUserId(userId);
		ws.requestAsynchronously(METHOD_TYPES.GET_TIMESLOT_SCHEDULE, module, false);
	}
	
	public static void getMyAppointment(WebService ws) {
		FaceTimeModule module = new FaceTimeModule();
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_GET, module, false);
	}
	
	/**
	 * attendeeId becomes mOwnerId, the other party. requestAppointment sends the caller's own
	 * attendee id before it and the slot after it.
	 */
	public static void createFaceTimeMeeting(WebService ws, String attendeeId, String slotId) {
		FaceTimeModule module = new FaceTimeModule();
		module.setSlotId(slotId).setOwnerId(attendeeId);
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_REQUEST, module, false);
	}
	
	/**
	 * requestId and message go out as the third and fourth params, after the token and the
	 * signed-in attendee id.
	 */
	public static void acceptFaceTimeMeeting(WebService ws, String requestId, String message) {
		FaceTimeModule module = new FaceTimeModule();
		module.setRequestId(requestId).setMessage(message);
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_ACCEPT,
				module, false);
	}

	public static void withdrawFaceTimeMeeting(WebService ws, String requestId) {
		FaceTimeModule module = new FaceTimeModule();
		module.setRequestId(requestId);
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_WITHDRAW,
				module, false);
	}

	public static void denyFaceTimeMeeting(WebService ws, String requestId, String message) {
		FaceTimeModule module = new FaceTimeModule();
		module.setRequestId(requestId).setMessage(message);
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_DENY,
				module, false);
	}
	
	/**
	 * The appointment id is stored in mRequestId, since cancelAppointment reads the same field as
	 * accept and deny.
	 */
	public static void cancelFaceTimeMeeting(WebService ws, String appointmentId, String message) {
		FaceTimeModule module = new FaceTimeModule();
		module.setRequestId(appointmentId).setMessage(message);
		ws.requestAsynchronously(METHOD_TYPES.APPOINTMENT_CANCEL,
				module, false);
	}
	
	/**
	 * Reuses mOwnerId for the attendee whose profile is fetched, and getFaceTimeProfile sends it
	 * after the token.
	 */
	public static void getAttendeeProfile(WebService ws, String attendeeId ){
		FaceTimeModule module = new FaceTimeModule();
		module.setOwnerId(attendeeId);
		ws.requestAsynchronously(METHOD_TYPES.GET_FACETIME_PROFILE, module, false);
	}
	
	// Get Params
	public String getUserId() {
		return mUserId;
	}

	/**
	 * Setters return this so entry points can chain them, as createFaceTimeMeeting does.
	 */
	public FaceTimeModule setUserId(String userId) {
		this.mUserId = userId;
		return this;
	} 
	public String getOwnerId() {
		return mOwnerId;
	}

	public FaceTimeModule setOwnerId(String ownerId) {
		this.mOwnerId = ownerId;
		return this;
	}

	public String getSlotId() {
		return mSlotId;
	}

	public FaceTimeModule setSlotId(String slotId) {
		this.mSlotId = slotId;
		return this;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public FaceTimeModule setRequestId(String requestId) {
		this.mRequestId = requestId;
		return this;
	}

	public String getMessage() {
		return mMessage;
	}

	public FaceTimeModule setMessage(String message) {
		this.mMessage = message;
		return this;
	}

	// END get params
	
	@Override
	public int getPriority() {
		// Reports PRIORITY_HIGH whatever the method.
		return PRIORITY_HIGH;
	}
	 
	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		// An unknown method is logged and yields a null bundle.
		RequestBundle bundle = null;
		switch (method) {
			case METHOD_TYPES.GET_FACETIME_SCHEDULE:
				bundle = getGetMyFaceTimeSchedulesParams(method);
				break;
			// Shares the GET_FACETIME_SCHEDULE builder. The two differ only in mUserId and in how the
			// response is handled.
			case METHOD_TYPES.GET_TIMESLOT_SCHEDULE:
				bundle = getGetMyFaceTimeSchedulesParams(method);
				break;
			case METHOD_TYPES.APPOINTMENT_GET:
				bundle = getMyAppointments(method);
				break;
			case METHOD_TYPES.APPOINTMENT_REQUEST:
				bundle = requestAppointment(method);
				break;
			case METHOD_TYPES.APPOINTMENT_ACCEPT:
				bundle = acceptAppointment(method);
				break;
			case METHOD_TYPES.APPOINTMENT_WITHDRAW:
				bundle = withdrawAppointment(method);
				break;
			case METHOD_TYPES.APPOINTMENT_CANCEL:
				bundle = cancelAppointment(method);
				break;
			case METHOD_TYPES.APPOINTMENT_DENY:
				bundle = denyAppointment(method);
				break;
			case METHOD_TYPES.GET_FACETIME_PROFILE:
				bundle = getFaceTimeProfile(method);
				break;
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
	}
	
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject response, Bundle bundle) throws JSONException {
		// The appointment methods return null. APPOINTMENT_GET stores its results in the database,
		// and the others expect no records back.
		ArrayList<? extends ActiveRecord> incomingQuickStartObjects = null;
		
		switch (method) {
			case METHOD_TYPES.GET_FACETIME_SCHEDULE:
				incomingQuickStartObjects = handleGetMyFaceTimeSchedulesResponses(response, bundle);
				break;
			case METHOD_TYPES.GET_TIMESLOT_SCHEDULE:
				incomingQuickStartObjects = handleGetMyTimeSlotSchedulesResponses(response, bundle);
				break;
			case METHOD_TYPES.APPOINTMENT_GET:
				handleSuccessGetMyAppointmentsResponse(response);
				break;
			case METHOD_TYPES.GET_FACETIME_PROFILE:
				incomingQuickStartObjects = handleFaceTimeProfile(response, bundle);
				break;
			// Request, accept, withdraw, cancel and deny land here with no parsing.
			default:
				break;
		}
		return incomingQuickStartObjects;
	}
	
	/**
	 * Replaces all stored appointment requests with the server list. The array is read before the
	 * delete, so a response without "AppointmentRequests" leaves existing rows untouched. An entry
	 * that cannot be copied or saved is skipped; an entry that is no object ends the loop, leaving
	 * only the entries saved before it.
	 */
	private void handleSuccessGetMyAppointmentsResponse(JSONObject jsonResponse) {
		try {
			JSONArray appointments = jsonResponse.getJSONArray("AppointmentRequests");
			int size = appointments.length();
			AppointmentRequest.deleteAppointmentRequests();
			for(int i=0; i<size; i++){
				JSONObject obj = appointments.getJSONObject(i);
				AppointmentRequest request = parseAppointmentResponse(obj, true);
				if (request != null) {
					request.invalidate();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private AppointmentRequest parseAppointmentResponse(JSONObject appointment, boolean save) {
		AppointmentRequest request;
		try {
			request = new AppointmentRequest();
			
			// Each key is copied only when present, so a missing key leaves that field unset on
			// the record rather than failing.
			if(appointment.has("appointmentRequestId")){
				request.setValue("appointmentRequestId", appointment.get("appointmentRequestId"));
			}
			if(appointment.has("attendeeId")){
				request.setValue("attendeeId", appointment.get("attendeeId"));
			}
			if(appointment.has("company")){
				request.setValue("company", appointment.get("company"));
			}
			if(appointment.has("attendeeId")){
				request.setValue("attendeeId", appointment.get("attendeeId"));
			}
			if(appointment.has("email")){
				request.setValue("email", appointment.get("email"));
			}
			if(appointment.has("name")){
				request.setValue("name", appointment.get("name"));
			}
			if(appointment.has("requestId")){
				request.setValue("requestId", appointment.get("requestId"));
			}
			if(appointment.has("timeSlot")){
				request.setValue("timeSlot", appointment.get("timeSlot"));
			}
			if(appointment.has("slotId")){
				request.setValue("slotId", appointment.get("slotId"));
			}
			
            // With save false the record is only built. handleSuccessGetMyAppointmentsResponse
            // passes true.
            if (save) {
                request.save();
            }
        } catch (Exception e) {
            // Any failure, including a failed save, is logged and turns the result into null,
            // which the caller skips.
            Log.e(TAG, "Could not commit JSON update: " + e.getMessage());
            request = null;
        }

        return request;
	}
	
	private ArrayList<? extends ActiveRecord> handleGetMyTimeSlotSchedulesResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<Meeting> myTimeSlotList = new ArrayList<Meeting>();
		Meeting meeting;
		// A reply without "UserSchedule" throws JSONException to the caller. So does an entry that
		// is no object, since getJSONObject sits outside the per-entry try.
		JSONArray faceTimeScheduleArray = response.getJSONArray("UserSchedule");
		for( int i = 0; i < faceTimeScheduleArray.length(); i++) {
			JSONObject jsonObject = faceTimeScheduleArray.getJSONObject(i);
			// Parsed without saving; only available slots are returned
			try {
				meeting = Meeting.insertMyFaceTimeScheduleFromJSON(jsonObject, false);
				// Only entries whose activityType equals "Available" exactly, case included, are
				// kept, and a null activityType is dropped. Nothing is saved, so stored meetings
				// stay untouched.
				if ("Available".equals(meeting.getString("activityType"))) {
					myTimeSlotList.add(meeting);
				}
			} catch (ClassCastException e) {
				Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
			}		
		}
		return myTimeSlotList;
	}
	
	private ArrayList<? extends ActiveRecord> handleGetMyFaceTimeSchedulesResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
		Meeting meeting;
		// Read before the deletes, so a reply without "UserSchedule" throws before any stored
		// meeting is removed.
		JSONArray faceTimeScheduleArray = response.getJSONArray("UserSchedule");
		// Clears all meetings and their MySchedule rows of the meeting table type before
		// reinserting, so the store mirrors the reply. An entry that fails to parse is lost rather
		// than kept from before.
		Meeting.deleteAllMeetings();
		MySchedule.deleteMySchedulesByObjectType(Meeting.TABLE_NAME);
		for( int i = 0; i < faceTimeScheduleArray.length(); i++) {
			JSONObject jsonObject = faceTimeScheduleArray.getJSONObject(i);
			try {
				meeting = Meeting.insertMyFaceTimeScheduleFromJSON(jsonObject, true);
				meeting.invalidate();	
			} catch (ClassCastException e) {
				Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
			}		
		}
		// The returned list stays empty. The parsed meetings reach callers only through the
		// database.
		return myScheduleList;
	}
	
	private ArrayList<? extends ActiveRecord> handleFaceTimeProfile(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<Meeting> meetingsList = new ArrayList<Meeting>();
		try {
			// A missing "Result" object is caught below and yields an empty list instead of an
			// exception.
			JSONObject profile = response.getJSONObject("Result");
			// The Meeting is never saved and carries only the profile fields, renaming user_name
			// to name, company_name to company and company_description to description.
			Meeting meeting = new Meeting();
			if (profile.has("user_name")){
				meeting.setValue("name", profile.get("user_name"));
			}
			if (profile.has("company_name")){
				meeting.setValue("company", profile.get("company_name"));
			}
			if (profile.has("company_description")) {
				meeting.setValue("description", profile.get("company_description"));
			}
			meetingsList.add(meeting);
		 
		} catch (ClassCastException e) {
			Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
		}
		return meetingsList;
	}
	
	private RequestBundle getGetMyFaceTimeSchedulesParams(int method) {
		// Example: an mUserId of "" or null picks User.getUserAttendeeId(), while an mUserId set
		// by getMyTimeSlotSchedules is sent as is.
		String userId = TextUtils.isEmpty(mUserId) ? User.getUserAttendeeId() : mUserId;

		Object[] params = {
				User.getUserAuthenticationToken(),
				userId,
				true
		};		
		// Both schedule method types go out under the same METHOD_NAMES entry. Only the method int
		// in the bundle tells their replies apart in handleResponse.
		return new RequestBundle(METHOD_NAMES.GET_FACETIME_SCHEDULE, method, "", params);
	}
	
	private RequestBundle getFaceTimeProfile(int method) {
		Object[] params = { User.getUserAuthenticationToken(), mOwnerId };
		return new RequestBundle(METHOD_NAMES.GET_FACETIME_PROFILE, method, "", params);
	}
	
	/**
	 * Always fetches the signed-in attendee's appointments, and no field is read.
	 */
	private RequestBundle getMyAppointments(int method) {
		Object[] params = {  User.getUserAuthenticationToken(), User.getUserAttendeeId() };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_GET, method, "", params);
	}

	private RequestBundle requestAppointment(int method) {
		// Order: token, the requester's attendee id, the other party from mOwnerId, then the slot
		// from mSlotId.
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), mOwnerId, mSlotId };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_REQUEST, method, "", params);
	}
	
	private RequestBundle acceptAppointment(int method) {
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), mRequestId, mMessage };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_ACCEPT, method, "", params);
	}

	private RequestBundle withdrawAppointment(int method) {
		// Withdraw sends no message, unlike accept, cancel and deny.
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), mRequestId };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_WITHDRAW, method, "", params);
	}
	
	private RequestBundle cancelAppointment(int method) {
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), mRequestId, mMessage };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_CANCEL, method, "", params);
	}
	
	private RequestBundle denyAppointment(int method) {
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), mRequestId, mMessage };
		return new RequestBundle(METHOD_NAMES.APPOINTMENT_DENY, method, "", params);
	}
}
