/*
 * Fills the conference and user databases row by row through insert and then reads the model
 * queries back as list strings. The helpers keep each check short: column() reads one column in
 * cursor order and closes the cursor. event() and clamp() build same-day Events rows around the
 * current time, and sync() feeds a JSON reply straight into a FaceTimeModule handler without any
 * network. Every test reads the configuration first, because the Database instances depend on it.
 */
package com.dralatix.quickstart.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.testsupport.AppTestCase;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.module.FaceTimeModule;
import com.dralatix.webservice.module.WebServiceModuleInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The model queries the screens rest on, on databases the test fills.
 */
public class ModelQueryTest extends AppTestCase {

	/**
	 * Short names for the two database names the helpers take.
	 */
	private static final String CONF = Database.CONFERENCE_DB_NAME;
	private static final String USER = Database.USER_DB_NAME;

	@Before
	public void readConfiguration() {
		QMGlobalsXMLParser.start(Globals.context);
	}

	/**
	 * Checks which announcements are current and in what order. Two rules are in play: when each
	 * is scheduled or posted, and whether the attendee A1 (company Acme Pharma, category Research)
	 * meets its targeting rules.
	 */
	@Test
	public void currentAnnouncementsFollowScheduleAndTargeting() throws Exception {
		// The attendee row must exist and be the user's, since targeting rules are checked against
		// its columns.
		insert(CONF, "Attendees", "attendeeId", "A1", "company", "Acme Pharma", "category", "Research");
		User.setUserAttendeeId("A1");
		String yesterday = day(-1);
		String tomorrow = day(1);
		// Neither is current: one is scheduled for tomorrow, the other targets another category.
		announcement("future", tomorrow, "09:00", 0, 1);
		announcement("devicesOnly", yesterday, "11:00", 1, 1);
		targeting("devicesOnly", "1", "company", "contain", "cme", "");
		targeting("devicesOnly", "2", "category", "equal", "Devices", "AND");
		// Before any qualifying row is added, the result is empty.
		assertEquals("[]", column(Announcement.getCurrentAnnouncements(), Announcement.AnnouncementId));

		announcement("posted", yesterday, "09:00", 0, 1);
		// postLater 0 posts at once, even though its schedule is tomorrow.
		announcement("postNow", tomorrow, "10:00", 0, 0);
		announcement("acme", yesterday, "10:00", 1, 1);
		// An empty condition with the value "ACME PHARMA" still matches "Acme Pharma", so this
		// comparison ignores case.
		targeting("acme", "3", "company", "", "ACME PHARMA", "");
		announcement("devicesOrAcme", yesterday, "12:00", 1, 1);
		// The first rule fails (Research is not Devices), but the second, joined by OR, matches,
		// because "acm" is contained in "Acme Pharma" regardless of case.
		targeting("devicesOrAcme", "4", "category", "equal", "Devices", "");
		targeting("devicesOrAcme", "5", "company", "contain", "acm", "OR");
		// userTargeting 1 with no rule rows still reaches the attendee.
		announcement("everyone", yesterday, "13:00", 1, 1);
		// The attendee has no title and no city: rules on them do not match.
		announcement("doctors", yesterday, "14:00", 1, 1);
		targeting("doctors", "6", "title", "equal", "Dr", "");
		targeting("doctors", "7", "city", "contain", "Lon", "OR");
		// Ordered by schedule, latest first: postNow (tomorrow 10:00), then yesterday's at 13:00,
		// 12:00, 10:00 and 09:00.
		assertEquals("[postNow, everyone, devicesOrAcme, acme, posted]",
		        column(Announcement.getCurrentAnnouncements(), Announcement.AnnouncementId));
	}

	/**
	 * getEventsWhatsOnNow(minutes) keeps active events that are running now or that start within
	 * the next given number of minutes.
	 */
	@Test
	public void whatsOnNowHoldsRunningEventsAndThoseStartingInTheWindow() throws Exception {
		long now = System.currentTimeMillis();
		long minute = 60000L;
		// Each event stays within one day, as the Events rows do.
		event("running", "1", now, clamp(now - 30 * minute, now), clamp(now + 30 * minute, now));
		// qmActive "0" excludes this row even though it is running.
		event("inactive", "0", now, clamp(now - 30 * minute, now), clamp(now + 30 * minute, now));
		// "soon" starts 60 minutes ahead and "later" 180 minutes ahead; "over" ended 60 minutes
		// ago.
		event("soon", "1", now + 60 * minute, now + 60 * minute, clamp(now + 90 * minute, now + 60 * minute));
		event("later", "1", now + 180 * minute, now + 180 * minute, clamp(now + 210 * minute, now + 180 * minute));
		event("over", "1", now - 60 * minute, clamp(now - 90 * minute, now - 60 * minute), now - 60 * minute);

		// With a window of 0, only the running active event is returned.
		assertEquals("[running]", column(Event.getEventsWhatsOnNow(0), Event.EventId));
		// With a window of 119, "soon" (60) is added, while "later" (180) is still outside the
		// window.
		assertEquals("[running, soon]", column(Event.getEventsWhatsOnNow(119), Event.EventId));
	}

	/**
	 * Each sync replaces what the previous reply of the same kind stored, so a later, shorter
	 * reply removes rows.
	 */
	@Test
	public void faceTimeScheduleAndRequestsReplaceTheStoredOnes() throws Exception {
		User.setUserAttendeeId("A1");
		// Three slots: S2 is a meeting with meetingId M1, S1 is open availability, and S3 is a
		// request from A3.
		sync(115, "{UserSchedule:["
		        + "{slotId:'S2', meetingId:'M1', meetingDate:'2014-05-22', startTime:1400760000, endTime:1400761800,"
		        + " activityType:'Meeting', attendees:[{userId:'A2', name:'Ben Carter'}]},"
		        + "{slotId:'S1', meetingDate:'2014-05-21', startTime:1400670000, endTime:1400671800, activityType:'Available'},"
		        + "{slotId:'S3', meetingDate:'2014-05-21', startTime:1400673600, endTime:1400675400, activityType:'Request',"
		        + " attendees:[{userId:'A3', name:'Clara'}]}]}");
		sync(116, "{AppointmentRequests:[{appointmentRequestId:'R1', requestId:'Q1', attendeeId:'A4', name:'David', slotId:'S5'}]}");

		// Sorted by date and then start time: S1 (05-21, 1400670000), S3 (05-21, 1400673600), S2
		// (05-22).
		assertEquals("[S1, S3, S2]", column(Meeting.getFaceTimeMeetings(), Meeting.SlotId));
		// Only the slot with activityType Request counts as a meeting request.
		assertEquals("[S3]", column(Meeting.getFaceTimeMeetingRequest(), Meeting.SlotId));
		// The query returns requestId Q1, not appointmentRequestId R1.
		assertEquals("[Q1]", column(AppointmentRequest.getMyAppointments(), AppointmentRequest.RequestId));
		// Only S2 carries a meetingId, so it alone enters MySchedules, as object M1 of type
		// Meeting.
		assertEquals("[M1 Meeting]", mySchedules());

		// The meeting was cancelled on the server: it leaves the meetings and My Schedule.
		sync(115, "{UserSchedule:[{slotId:'S1', meetingDate:'2014-05-21', startTime:1400670000, endTime:1400671800,"
		        + " activityType:'Available'}]}");
		sync(116, "{AppointmentRequests:[]}");
		assertEquals("[S1]", column(Meeting.getFaceTimeMeetings(), Meeting.SlotId));
		assertEquals("[]", column(AppointmentRequest.getMyAppointments(), AppointmentRequest.RequestId));
		assertEquals("[]", mySchedules());
	}

	/**
	 * M1 is returned; M2 is only Pending for A1, and M3 is Accepted but its meeting is Cancelled.
	 */
	@Test
	public void acceptedMeetingsAreThoseTheAttendeeAcceptedAndNotCancelled() throws Exception {
		insert(USER, "Meetings", "meetingId", "M1", "attendeeId", "A9", "status", "Activated", "meetingDate", "2014-05-21");
		insert(USER, "Meetings", "meetingId", "M2", "attendeeId", "A9", "status", "Activated", "meetingDate", "2014-05-22");
		insert(USER, "Meetings", "meetingId", "M3", "attendeeId", "A9", "status", "Cancelled", "meetingDate", "2014-05-23");
		insert(USER, "AttendeeMeetingLinks", "meetingId", "M1", "attendeeId", "A1", "status", "Accepted");
		insert(USER, "AttendeeMeetingLinks", "meetingId", "M2", "attendeeId", "A1", "status", "Pending");
		insert(USER, "AttendeeMeetingLinks", "meetingId", "M3", "attendeeId", "A1", "status", "Accepted");
		assertEquals("[M1]", column(Meeting.getMeetingsAcceptedAndActiveWithAttendeeId("A1"), Meeting.MeetingId));
	}

	@Test
	public void anExhibitorsDocumentLinkIsReadFromTheConferenceDatabase() throws Exception {
		insert(CONF, "ExhibitorDocumentLinks", "exhibitorId", "X1", "DocumentId", "D1");
		ExhibitorDocumentLink link = new ExhibitorDocumentLink("X1");
		assertEquals("D1", link.getString(ExhibitorDocumentLink.DocumentId));
		// Releases the record once it has been read.
		link.invalidate();
	}

	/**
	 * L1 lies in Room 2. L2 is an exhibitor's landmark about 7.1 units away (dx 5, dy 5), within
	 * L1's radius of 10. L3 is far off at (500,500), but its event E2 is in "Hall A", the location
	 * passed in.
	 */
	@Test
	public void landmarksCloseByAndOfEventsAtTheSamePlace() throws Exception {
		insert(CONF, "Events", "eventId", "E1", "location", "Room 2");
		insert(CONF, "Events", "eventId", "E2", "location", "Hall A");
		insert(CONF, "Landmarks", "landmarkId", "L1", "x", 100, "y", 100, "radius", 10, "tableReference", "Events", "tableId", "E1");
		insert(CONF, "Landmarks", "landmarkId", "L2", "x", 105, "y", 95, "radius", 5, "tableReference", "Exhibitors", "tableId", "X1");
		insert(CONF, "Landmarks", "landmarkId", "L3", "x", 500, "y", 500, "radius", 5, "tableReference", "Events", "tableId", "E2");
		Landmark landmark = new Landmark("L1");
		// The expected order is the landmark itself, then the one at the same place, then the
		// nearby one.
		assertEquals("[L1, L3, L2]", column(Landmark.getLandmarkdCloseByAndSimilarLocations(landmark, "Hall A"), Landmark.LandmarkId));
		landmark.invalidate();
	}

	/**
	 * Values stored under the appId "pharma2014-board" sit beside the current app's own values and
	 * do not replace them.
	 */
	@Test
	public void anotherAppsUserIsReadAndLoggedOutUnderItsAppId() {
		User.setUserAttendeeId("A1");
		User.setUserEmail("anna@example.com");
		User.setUserAttendeeId("B7", "pharma2014-board");
		User.setUserEmail("ben@example.com", "pharma2014-board");
		assertEquals("B7", User.getUserAttendeeId("pharma2014-board"));
		assertEquals("ben@example.com", User.getUserEmail("pharma2014-board"));

		// Logging out one appId clears only that app's user; A1 and its e-mail remain.
		User.logout(Globals.context, "pharma2014-board");
		assertEquals("", User.getUserAttendeeId("pharma2014-board"));
		assertEquals("A1", User.getUserAttendeeId());
		assertEquals("anna@example.com", User.getUserEmail());
	}

	/**
	 * An anonymous WebService records the module instead of sending anything, so the module's
	 * response handler can be driven by hand.
	 */
	private static void sync(int method, String response) throws Exception {
		final ArrayList<WebServiceModuleInterface> modules = new ArrayList<WebServiceModuleInterface>();
		WebService ws = new WebService() {
			@Override
			public void requestAsynchronously(int methodType, WebServiceModuleInterface module, boolean flag) {
				modules.add(module);
			}
		};
		// 115 picks the schedule request and any other value picks the appointment request. The
		// same number is then passed on as the method type of the reply.
		if (method == 115) {
			FaceTimeModule.getMyFaceTimeSchedules(ws);
		} else {
			FaceTimeModule.getMyAppointment(ws);
		}
		// Only one module is expected per request, and the reply JSON is handed to it together
		// with an empty Bundle.
		modules.get(0).handleResponse(method, new JSONObject(response), new Bundle());
	}

	/**
	 * Joins objectId and objectType with a space, giving entries such as "M1 Meeting".
	 */
	private static String mySchedules() {
		Cursor cursor = Database.getInstance(Globals.context, USER).runQuery("SELECT objectId || ' ' || objectType FROM MySchedules");
		return column(cursor, null);
	}

	/**
	 * Each announcement also gets an ActivityFeed row that points at it by table name and id.
	 */
	private static void announcement(String id, String date, String time, int targeted, int postLater) throws Exception {
		insert(CONF, "Announcements", "announcementId", id, "scheduledDate", date, "scheduledTime", time,
		        "userTargeting", targeted, "postLater", postLater);
		insert(CONF, "ActivityFeed", "entityTableName", "Announcements", "entityId", id);
	}

	/**
	 * The operation ("", "AND" or "OR") joins this rule to the rule before it.
	 */
	private static void targeting(String announcementId, String id, String field, String condition, String value,
	        String operation) throws Exception {
		insert(CONF, "AnnouncementTargetings", "announcementTargetingId", id, "announcementId", announcementId,
		        "field", field, "condition", condition, "value", value, "operation", operation);
	}

	/**
	 * An event on the day of dayTime, from start to end.
	 */
	private static void event(String id, String active, long dayTime, long start, long end) throws Exception {
		// Stores dates and times as text, "yyyy-MM-dd" and "HH:mm" in Locale.US. The date comes
		// from dayTime, not from start.
		insert(CONF, "Events", "eventId", id, "title", id, "qmActive", active, "eventDate", format("yyyy-MM-dd", dayTime),
		        "startTime", format("HH:mm", start), "endTime", format("HH:mm", end));
	}

	/**
	 * The time, kept within the day of dayTime.
	 */
	private static long clamp(long time, long dayTime) {
		String day = format("yyyy-MM-dd", dayTime);
		if (format("yyyy-MM-dd", time).equals(day)) {
			return time;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day + (time < dayTime ? " 00:00" : " 23:59")).getTime();
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Moves by whole days of 86400000 ms from now; -1 is yesterday and 1 is tomorrow.
	 */
	private static String day(int offset) {
		return format("yyyy-MM-dd", System.currentTimeMillis() + offset * 86400000L);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/**
	 * The column's values, in the cursor's order; the first column when none is named.
	 */
	private static String column(Cursor cursor, String name) {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			values.add(cursor.getString(name == null ? 0 : cursor.getColumnIndex(name)));
		}
		cursor.close();
		return values.toString();
	}

	/**
	 * Reads the arguments as column, value pairs. Each value is stored as its String.valueOf text,
	 * so 100 is stored as "100".
	 */
	private static void insert(String database, String table, Object... columnsAndValues) throws Exception {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		Database.getInstance(Globals.context, database).insert(table, null, values);
	}
}
