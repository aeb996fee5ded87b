/*
 * Part of the local stand-in for the conference server (for running and testing the app on this
 * machine): its data and state, and the JSON-RPC methods the app calls, each computed from the
 * request and this state. The data starts from stubs/server/seed.json; the public methods below
 * the RPC part let tests read back what the app sent and change the data.
 */
package com.dralatix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConferenceData {

	/** A business failure, sent as the JSON-RPC "error" object. */
	static class RpcError extends Exception {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Seed keys the server keeps to itself: they are never sent in a row nor stored in the database. */
	private static final Set<String> SERVER_ONLY = new HashSet<String>(Arrays.asList(
			"userName", "password", "schedule", "checkInCode", "points", "forEvent"));

	/**
	 * Values placed in time: @now, @nowdate, @nowtime with an optional +/- minutes, and @day, @date
	 * with +/- days and an optional " HH:mm" (epoch seconds, yyyy-MM-dd or HH:mm, local time).
	 */
	private static final Pattern TIME_TOKEN = Pattern.compile("@(now|nowdate|nowtime|day|date)([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

	private final File mRoot;
	private final StubServer mServer;
	private final JSONArray mLocales;
	private final String mDefaultLocale;
	private final List<JSONObject> mEvents = new ArrayList<JSONObject>();
	private final Map<String, List<JSONObject>> mTables = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<JSONObject, Long> mModified = new IdentityHashMap<JSONObject, Long>();
	private final List<JSONObject> mSlots = new ArrayList<JSONObject>();
	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private final Map<String, Map<String, Integer>> mCheckIns = new HashMap<String, Map<String, Integer>>();
	private final List<JSONObject> mPushRegistrations = new ArrayList<JSONObject>();
	private final List<JSONObject> mAnalytics = new ArrayList<JSONObject>();
	private long mVintage;
	private int mNextId = 1;

	ConferenceData(File root, StubServer server) throws IOException {
		mRoot = root;
		mServer = server;
		File seedFile = new File(root, "stubs/server/seed.json");
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
			mLocales = seed.getJSONArray("locales");
			String defaultLocale = mLocales.getJSONObject(0).getString("locale");
			for (int i = 0; i < mLocales.length(); i++) {
				if (mLocales.getJSONObject(i).optInt("default") != 0) {
					defaultLocale = mLocales.getJSONObject(i).getString("locale");
				}
			}
			mDefaultLocale = defaultLocale;
			mVintage = seedFile.lastModified() / 1000;
			addAll(mEvents, seed.getJSONArray("snapEvents"));
			JSONObject tables = seed.getJSONObject("tables");
			Iterator<String> names = tables.keys();
			while (names.hasNext()) {
				String name = names.next();
				List<JSONObject> rows = new ArrayList<JSONObject>();
				addAll(rows, tables.getJSONArray(name));
				for (JSONObject row : rows) {
					mModified.put(row, mVintage);
				}
				mTables.put(name, rows);
			}
			// Slots and messages are placed in time once, when the server starts.
			long now = now();
			JSONArray slots = seed.getJSONArray("timeSlots");
			for (int i = 0; i < slots.length(); i++) {
				JSONObject slot = publicRow(slots.getJSONObject(i), mDefaultLocale, now);
				slot.put("state", "Available");
				mSlots.add(slot);
			}
			JSONArray messages = seed.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				mMessages.add(publicRow(messages.getJSONObject(i), mDefaultLocale, now));
			}
		} catch (JSONException e) {
			throw new IOException("Bad seed " + seedFile + ": " + e.getMessage(), e);
		}
	}

	/** Answers one JSON-RPC call; context is the event app id (or the app key) of the URL. */
	synchronized JSONObject call(String method, JSONArray p, String context) throws RpcError, JSONException {
		if ("login".equals(method)) {
			return login(p);
		} else if ("forgetPassword".equals(method)) {
			if (find("Attendees", "email", str(p, 0)) == null) {
				throw new RpcError(404, "No attendee has this e-mail address");
			}
			return ok();
		} else if ("getLocaleList".equals(method)) {
			return new JSONObject().put("locales", eventLocales(event(context)));
		} else if ("saveSettings".equals(method)) {
			return saveSettings(p);
		} else if ("getSnapEvents".equals(method)) {
			JSONArray events = new JSONArray();
			for (JSONObject event : mEvents) {
				if (str(p, 0).length() == 0 || str(p, 0).equals(event.getString("appId"))) {
					events.put(snapEvent(event));
				}
			}
			return new JSONObject().put("SnapEvents", events);
		} else if ("verifySnapEventPwd".equals(method)) {
			return verifySnapEventPassword(str(p, 0), str(p, 1));
		} else if ("getUserSchedule".equals(method)) {
			return getUserSchedule(p);
		} else if ("getAppointmentRequests".equals(method)) {
			return getAppointmentRequests(requireActor(p));
		} else if ("requestAppointment".equals(method)) {
			return requestAppointment(requireActor(p), str(p, 2), str(p, 3));
		} else if ("acceptAppointmentRequest".equals(method) || "denyAppointmentRequest".equals(method)
				|| "withdrawAppointmentRequest".equals(method)) {
			return answerAppointmentRequest(method, requireActor(p), str(p, 2));
		} else if ("cancelAppointment".equals(method)) {
			return cancelAppointment(requireActor(p), str(p, 2));
		} else if ("getAttendeeProfile".equals(method)) {
			return getAttendeeProfile(str(p, 1));
		} else if ("gameSubmit".equals(method)) {
			return gameSubmit(requireActor(p), str(p, 2), str(p, 3).trim());
		} else if ("getGameLeaderboard".equals(method)) {
			return getGameLeaderboard(actor(p));
		} else if ("submitSurvey".equals(method) || "submitPost".equals(method)) {
			return submit(method, p);
		} else if ("pushRegister".equals(method)) {
			return pushRegister(context, str(p, 1), str(p, 2));
		} else if ("pushUnregister".equals(method)) {
			return pushUnregister(context, str(p, 1));
		} else if ("markBulk".equals(method)) {
			return markBulk(p.optJSONArray(1));
		} else if ("getMessages".equals(method)) {
			return getMessages(actor(p), number(p, 2));
		} else if ("checkDBUpdates".equals(method)) {
			// The event download sends the password typed for a locked event as a fourth param.
			if (p.length() > 3) {
				verifySnapEventPassword(event(context).getString("appId"), str(p, 3));
			}
			return checkDBUpdates(event(context), number(p, 1), locale(str(p, 2)));
		} else if ("downloadDeltaDB".equals(method)) {
			return new JSONObject().put("vintage", mVintage).put("tables", rowsAsJson(event(context).getString("appId"), locale(str(p, 2)), number(p, 1)));
		}
		throw new RpcError(-32601, "Method not found: " + method);
	}

	// ---------------------------------------------------------------- login, settings, events

	private JSONObject login(JSONArray p) throws RpcError, JSONException {
		JSONObject attendee = null;
		for (JSONObject row : mTables.get("Attendees")) {
			if ((str(p, 0).equalsIgnoreCase(row.optString("userName")) || str(p, 0).equalsIgnoreCase(row.optString("email")))
					&& row.has("password") && row.getString("password").equals(str(p, 1))) {
				attendee = row;
			}
		}
		if (attendee == null) {
			throw new RpcError(401, "Incorrect user name or password");
		}
		long now = now();
		JSONObject result = new JSONObject().put("token", UUID.randomUUID().toString().replace("-", "")).put("attendee", publicRow(attendee, mDefaultLocale, now));
		if ("1".equals(str(p, 3))) {
			JSONArray schedules = new JSONArray();
			JSONArray eventIds = attendee.optJSONArray("schedule");
			for (int i = 0; eventIds != null && i < eventIds.length(); i++) {
				JSONObject event = find("Events", "eventId", eventIds.getString(i));
				if (event != null) {
					event = publicRow(event, mDefaultLocale, now);
					schedules.put(new JSONObject().put("myScheduleId", attendee.getString("attendeeId") + "_" + event.getString("eventId"))
							.put("objectId", event.getString("eventId")).put("objectType", "Event")
							.put("startTime", event.get("startTime")).put("endTime", event.get("endTime"))
							.put("date", event.get("eventDate")).put("attendeeId", attendee.getString("attendeeId")));
				}
			}
			result.put("MySchedules", schedules);
		}
		return result;
	}

	private JSONObject saveSettings(JSONArray p) throws RpcError, JSONException {
		JSONObject attendee = requireActor(p);
		String[] keys = { "allowEmail", "allowPhone", "allowMessage" };
		for (int i = 0; i < keys.length; i++) {
			attendee.put(keys[i], p.getInt(i + 2) != 0 ? 1 : 0);
		}
		touch(attendee);
		return ok();
	}

	/** A SnapEvents row: appId, name, isLocked and locales (the JSON text of the event's languages). */
	private JSONObject snapEvent(JSONObject event) throws JSONException {
		return new JSONObject().put("appId", event.getString("appId")).put("name", event.getString("name"))
				.put("isLocked", event.optString("password").length() > 0 ? 1 : 0)
				.put("locales", eventLocales(event).toString());
	}

	private JSONObject verifySnapEventPassword(String appId, String password) throws RpcError, JSONException {
		JSONObject event = event(appId);
		if (!event.getString("appId").equals(appId)) {
			throw new RpcError(404, "Unknown event");
		}
		if (event.optString("password").length() > 0 && !event.getString("password").equals(password)) {
			throw new RpcError(403, "Incorrect password");
		}
		return ok();
	}

	// ---------------------------------------------------------------- FaceTime

	/** One schedule entry of a slot, as seen by the attendee forId (its owner or requester). */
	private JSONObject slotEntry(JSONObject slot, String forId) throws JSONException {
		long start = slot.getLong("startTime");
		// A request for the owner's slot reaches the owner through getAppointmentRequests only: in
		// the owner's schedule the slot stays open until the request is answered.
		String state = "Request".equals(slot.getString("state")) && forId.equals(slot.getString("attendeeId"))
				? "Available" : slot.getString("state");
		JSONObject entry = new JSONObject().put("slotId", slot.getString("slotId"))
				.put("meetingDate", date(start)).put("startTime", start).put("endTime", slot.getLong("endTime"))
				.put("typeId", "1").put("typeName", "FaceTime").put("location", slot.optString("location"))
				.put("activityType", state).put("activityInfo", "");
		if (slot.has("requesterId")) {
			String other = forId.equals(slot.getString("attendeeId")) ? slot.getString("requesterId") : slot.getString("attendeeId");
			entry.put("attendees", new JSONArray().put(person(attendee(other))));
		}
		if (slot.has("meetingId")) {
			entry.put("meetingId", slot.getString("meetingId"));
		}
		return entry;
	}

	private JSONObject person(JSONObject attendee) throws JSONException {
		return new JSONObject().put("userId", attendee.getString("attendeeId"))
				.put("name", attendee.optString("firstName") + " " + attendee.optString("lastName"))
				.put("company", attendee.optString("company")).put("email", attendee.optString("email"));
	}

	private JSONObject getUserSchedule(JSONArray p) throws RpcError, JSONException {
		JSONObject target = actor(p);
		if (target == null) {
			throw new RpcError(404, "Unknown attendee");
		}
		String id = target.getString("attendeeId");
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject slot : mSlots) {
			if (id.equals(slot.getString("attendeeId")) || id.equals(slot.optString("requesterId"))) {
				entries.add(slotEntry(slot, id));
			}
		}
		Collections.sort(entries, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("startTime"), b.optLong("startTime"));
			}
		});
		return new JSONObject().put("UserSchedule", new JSONArray(entries));
	}

	private JSONObject getAppointmentRequests(JSONObject me) throws JSONException {
		JSONArray requests = new JSONArray();
		for (JSONObject slot : mSlots) {
			if ("Request".equals(slot.getString("state")) && me.getString("attendeeId").equals(slot.getString("attendeeId"))) {
				JSONObject requester = person(attendee(slot.getString("requesterId")));
				requests.put(new JSONObject().put("appointmentRequestId", slot.getString("requestId"))
						.put("requestId", slot.getString("requestId")).put("attendeeId", requester.getString("userId"))
						.put("name", requester.getString("name")).put("company", requester.getString("company"))
						.put("email", requester.getString("email")).put("slotId", slot.getString("slotId"))
						.put("timeSlot", date(slot.getLong("startTime")) + " " + time(slot.getLong("startTime"))
								+ "-" + time(slot.getLong("endTime"))));
			}
		}
		return new JSONObject().put("AppointmentRequests", requests);
	}

	private JSONObject requestAppointment(JSONObject me, String ownerId, String slotId) throws RpcError, JSONException {
		JSONObject slot = find(mSlots, "slotId", slotId);
		if (slot == null || !slot.getString("attendeeId").equals(ownerId)) {
			throw new RpcError(404, "Unknown time slot");
		}
		if (ownerId.equals(me.getString("attendeeId"))) {
			throw new RpcError(409, "You cannot request a meeting with yourself");
		}
		if (!"Available".equals(slot.getString("state"))) {
			throw new RpcError(409, "This time slot is no longer available");
		}
		slot.put("state", "Request").put("requesterId", me.getString("attendeeId")).put("requestId", "R" + mNextId++);
		return ok().put("requestId", slot.getString("requestId"));
	}

	/** accept turns the request into a meeting; deny (by the owner) and withdraw (by the requester) free the slot. */
	private JSONObject answerAppointmentRequest(String method, JSONObject me, String requestId) throws RpcError, JSONException {
		JSONObject slot = find(mSlots, "requestId", requestId);
		String party = "withdrawAppointmentRequest".equals(method) ? "requesterId" : "attendeeId";
		if (slot == null || !"Request".equals(slot.getString("state")) || !me.getString("attendeeId").equals(slot.getString(party))) {
			throw new RpcError(404, "Unknown appointment request");
		}
		if ("acceptAppointmentRequest".equals(method)) {
			slot.put("state", "Meeting").put("meetingId", "M" + mNextId++);
			return ok().put("meetingId", slot.getString("meetingId"));
		}
		freeSlot(slot);
		return ok();
	}

	private JSONObject cancelAppointment(JSONObject me, String meetingId) throws RpcError, JSONException {
		JSONObject slot = find(mSlots, "meetingId", meetingId);
		String id = me.getString("attendeeId");
		if (slot == null || !(id.equals(slot.getString("attendeeId")) || id.equals(slot.getString("requesterId")))) {
			throw new RpcError(404, "Unknown meeting");
		}
		freeSlot(slot);
		return ok();
	}

	private void freeSlot(JSONObject slot) throws JSONException {
		slot.put("state", "Available");
		slot.remove("requesterId");
		slot.remove("requestId");
		slot.remove("meetingId");
	}

	private JSONObject getAttendeeProfile(String attendeeId) throws RpcError, JSONException {
		JSONObject attendee = attendee(attendeeId);
		if (attendee == null) {
			throw new RpcError(404, "Unknown attendee");
		}
		return new JSONObject().put("Result", new JSONObject()
				.put("user_name", attendee.optString("firstName") + " " + attendee.optString("lastName"))
				.put("company_name", attendee.optString("company"))
				.put("company_description", attendee.optString("description")));
	}

	// ---------------------------------------------------------------- game

	private JSONObject gameSubmit(JSONObject me, String action, String code) throws RpcError, JSONException {
		if (!"checkIn".equalsIgnoreCase(action)) {
			throw new RpcError(400, "Unknown game action: " + action);
		}
		JSONObject exhibitor = code.length() == 0 ? null : find("Exhibitors", "checkInCode", code);
		if (exhibitor == null) {
			throw new RpcError(404, "Unknown check-in code");
		}
		String company = exhibitor.optString("company");
		Map<String, Integer> checkIns = mCheckIns.get(me.getString("attendeeId"));
		if (checkIns == null) {
			checkIns = new LinkedHashMap<String, Integer>();
			mCheckIns.put(me.getString("attendeeId"), checkIns);
		}
		JSONObject result = new JSONObject();
		if (checkIns.containsKey(code)) {
			result.put("headerNote", "Already checked in").put("text", "You have already checked in at " + company + ".")
					.put("points", 0);
		} else {
			int points = exhibitor.optInt("points", 10);
			checkIns.put(code, points);
			result.put("headerNote", "Check-in successful").put("text", "You earned " + points + " points at " + company + ".")
					.put("points", points);
		}
		return result.put("totalGameScore", getGameScore(me.getString("attendeeId")));
	}

	private JSONObject getGameLeaderboard(JSONObject me) throws JSONException {
		List<JSONObject> participants = new ArrayList<JSONObject>();
		for (JSONObject attendee : mTables.get("Attendees")) {
			int score = getGameScore(attendee.getString("attendeeId"));
			if (score > 0) {
				participants.add(new JSONObject().put("firstName", attendee.optString("firstName"))
						.put("lastName", attendee.optString("lastName")).put("totalGameScore", score));
			}
		}
		Collections.sort(participants, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int byScore = b.optInt("totalGameScore") - a.optInt("totalGameScore");
				return byScore != 0 ? byScore : a.optString("lastName").compareTo(b.optString("lastName"));
			}
		});
		return new JSONObject().put("leaderboard", new JSONArray(participants))
				.put("myScore", me == null ? 0 : getGameScore(me.getString("attendeeId")));
	}

	// ---------------------------------------------------------------- surveys, push, analytics, messages

	private JSONObject submit(String method, JSONArray p) throws RpcError, JSONException {
		if ("submitSurvey".equals(method)) {
			if (str(p, 1).length() == 0 || p.optJSONArray(2) == null) {
				throw new RpcError(400, "A survey needs a session and its responses");
			}
		} else if (str(p, 1).trim().length() == 0) {
			throw new RpcError(400, "The post is empty");
		}
		return ok();
	}

	private JSONObject pushRegister(String appId, String registrationId, String attendeeId) throws RpcError, JSONException {
		if (registrationId.length() == 0) {
			throw new RpcError(400, "No registration id");
		}
		removeRegistration(appId, registrationId);
		mPushRegistrations.add(new JSONObject().put("registrationId", registrationId).put("attendeeId", attendeeId).put("appId", appId));
		return ok();
	}

	private JSONObject pushUnregister(String appId, String registrationId) throws RpcError, JSONException {
		if (!removeRegistration(appId, registrationId)) {
			throw new RpcError(404, "This device is not registered for this event");
		}
		return ok();
	}

	private boolean removeRegistration(String appId, String registrationId) throws JSONException {
		for (JSONObject registration : mPushRegistrations) {
			if (registration.getString("appId").equals(appId) && registration.getString("registrationId").equals(registrationId)) {
				mPushRegistrations.remove(registration);
				return true;
			}
		}
		return false;
	}

	/** bulk = [appId, udid, "SILENT", command...]; each command is a JSON object or its text. */
	private JSONObject markBulk(JSONArray bulk) throws RpcError, JSONException {
		if (bulk == null || bulk.length() < 3) {
			throw new RpcError(400, "markBulk needs [appId, udid, mode, commands...]");
		}
		for (int i = 3; i < bulk.length(); i++) {
			Object command = bulk.get(i);
			JSONObject cmd = command instanceof JSONObject ? (JSONObject) command : new JSONObject(command.toString());
			mAnalytics.add(new JSONObject().put("appId", bulk.getString(0)).put("udid", bulk.getString(1))
					.put("method", cmd.optString("method")).put("params", cmd.optJSONArray("params")));
		}
		return ok().put("count", bulk.length() - 3);
	}

	private JSONObject getMessages(JSONObject me, long since) throws JSONException {
		JSONArray messages = new JSONArray();
		for (JSONObject message : mMessages) {
			String to = message.optString("attendeeId");
			if ((to.length() == 0 || (me != null && to.equals(me.getString("attendeeId")))) && message.optLong("sentTime") > since) {
				messages.put(message);
			}
		}
		return new JSONObject().put("Messages", messages).put("currentTimestamp", now());
	}

	// ---------------------------------------------------------------- database and application.xml

	private JSONObject checkDBUpdates(JSONObject event, long lastServerUpdate, String locale) throws JSONException {
		String appId = event.getString("appId");
		return new JSONObject().put("isUpdateAvailable", mVintage > lastServerUpdate).put("vintage", mVintage)
				.put("deltaSize", rowsAsJson(appId, locale, lastServerUpdate).toString().getBytes(StandardCharsets.UTF_8).length)
				.put("initDBUrl", mServer.getBaseUrl() + "/db/" + appId + "/" + locale + "/ConferenceDB.db")
				.put("packageUpdateUrl", mServer.getBaseUrl() + "/xml/" + appId + "/application.xml")
				.put("packageUpdateTime", applicationXmlFile().lastModified() / 1000);
	}

	/** The event's ConferenceDB in that language, built now (so @now values are placed now). */
	synchronized byte[] buildDatabase(String appId, String locale) throws IOException {
		try {
			return DatabaseBuilder.build(new File(mRoot, "src/main/schema/ConferenceDB.sql"),
					rows(event(appId).getString("appId"), locale(locale), Long.MIN_VALUE));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Rows of every table for that event and language, changed after since. */
	private Map<String, List<JSONObject>> rows(String appId, String locale, long since) throws JSONException {
		long now = now();
		Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
		for (Map.Entry<String, List<JSONObject>> table : mTables.entrySet()) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : table.getValue()) {
				if (mModified.get(row) > since && (!row.has("forEvent") || row.getString("forEvent").equals(appId))) {
					rows.add(publicRow(row, locale, now));
				}
			}
			tables.put(table.getKey(), rows);
		}
		return tables;
	}

	private JSONObject rowsAsJson(String appId, String locale, long since) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, List<JSONObject>> table : rows(appId, locale, since).entrySet()) {
			if (!table.getValue().isEmpty()) {
				json.put(table.getKey(), new JSONArray(table.getValue()));
			}
		}
		return json;
	}

	private File applicationXmlFile() {
		return new File(mRoot, "src/main/assets/application.xml");
	}

	/** The app's application.xml pointed at this server and named after the event. */
	synchronized String getApplicationXml(String appId) throws IOException, JSONException {
		// Its addresses (baseURL, component pages ...) are on the default port.
		String xml = new String(Files.readAllBytes(applicationXmlFile().toPath()), StandardCharsets.UTF_8)
				.replace("http://127.0.0.1:" + StubServer.DEFAULT_PORT, mServer.getBaseUrl());
		return xml.replaceFirst("shortname=\"[^\"]*\"", Matcher.quoteReplacement("shortname=\"" + event(appId).optString("name") + "\""));
	}

	// ---------------------------------------------------------------- helpers

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	private static String str(JSONArray p, int index) {
		return p.isNull(index) ? "" : p.optString(index);
	}

	private static long number(JSONArray p, int index) {
		try {
			return str(p, index).length() == 0 ? 0 : (long) Double.parseDouble(str(p, index));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("isOk", true).put("isError", false);
	}

	private JSONObject event(String appId) throws JSONException {
		JSONObject event = find(mEvents, "appId", appId);
		return event != null ? event : mEvents.get(0);
	}

	private JSONArray eventLocales(JSONObject event) throws JSONException {
		JSONArray codes = event.optJSONArray("languages");
		JSONArray locales = new JSONArray();
		for (int i = 0; i < mLocales.length(); i++) {
			String code = mLocales.getJSONObject(i).getString("locale");
			if (codes == null || codes.toString().contains("\"" + code + "\"")) {
				locales.put(mLocales.getJSONObject(i));
			}
		}
		return locales;
	}

	private String locale(String requested) throws JSONException {
		for (int i = 0; i < mLocales.length(); i++) {
			if (mLocales.getJSONObject(i).getString("locale").equals(requested)) {
				return requested;
			}
		}
		return mDefaultLocale;
	}

	private JSONObject attendee(String attendeeId) throws JSONException {
		return find("Attendees", "attendeeId", attendeeId);
	}

	/** The attendee whose id the app sends after its token, or null. */
	private JSONObject actor(JSONArray p) throws JSONException {
		return attendee(str(p, 1));
	}

	private JSONObject requireActor(JSONArray p) throws RpcError, JSONException {
		JSONObject attendee = actor(p);
		if (attendee == null) {
			throw new RpcError(401, "Please log in first");
		}
		return attendee;
	}

	private JSONObject find(String table, String column, String value) throws JSONException {
		List<JSONObject> rows = mTables.get(table);
		return rows == null ? null : find(rows, column, value);
	}

	private static JSONObject find(List<JSONObject> rows, String column, String value) throws JSONException {
		for (JSONObject row : rows) {
			if (row.has(column) && row.get(column).toString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** A copy without the server's own keys, in that language and with its times placed. */
	private JSONObject publicRow(JSONObject row, String locale, long now) throws JSONException {
		JSONObject copy = new JSONObject();
		Iterator<String> keys = row.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!SERVER_ONLY.contains(key)) {
				copy.put(key, resolve(row.get(key), locale, now));
			}
		}
		return copy;
	}

	private Object resolve(Object value, String locale, long now) {
		if (value instanceof JSONObject) {
			JSONObject texts = (JSONObject) value;
			value = texts.has(locale) ? texts.opt(locale) : texts.opt(mDefaultLocale);
		}
		if (!(value instanceof String) || !((String) value).startsWith("@")) {
			return value;
		}
		String text = (String) value;
		if (text.startsWith("@base/")) {
			return mServer.getBaseUrl() + text.substring("@base".length());
		}
		Matcher matcher = TIME_TOKEN.matcher(text);
		if (!matcher.matches()) {
			return value;
		}
		String kind = matcher.group(1);
		int offset = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2).replace("+", ""));
		long seconds;
		if (kind.startsWith("now")) {
			seconds = now / 60 * 60 + offset * 60L;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now * 1000);
			calendar.set(Calendar.HOUR_OF_DAY, matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
			calendar.set(Calendar.MINUTE, matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4)));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_MONTH, offset);
			seconds = calendar.getTimeInMillis() / 1000;
		}
		if (kind.endsWith("date")) {
			return date(seconds);
		} else if (kind.endsWith("time")) {
			return time(seconds);
		}
		return seconds;
	}

	private void touch(JSONObject row) {
		mVintage = Math.max(now(), mVintage + 1);
		mModified.put(row, mVintage);
	}

	// ---------------------------------------------------------------- for tests

	/** The attendee's row as the app gets it (settings included), or null. */
	public synchronized JSONObject getAttendee(String attendeeId) throws JSONException {
		JSONObject attendee = attendee(attendeeId);
		return attendee == null ? null : publicRow(attendee, mDefaultLocale, now());
	}

	/** A copy of a time slot: slotId, attendeeId (owner), state, requesterId, requestId, meetingId. */
	public synchronized JSONObject getSlot(String slotId) throws JSONException {
		JSONObject slot = find(mSlots, "slotId", slotId);
		return slot == null ? null : new JSONObject(slot.toString());
	}

	public synchronized int getGameScore(String attendeeId) {
		int score = 0;
		Map<String, Integer> checkIns = mCheckIns.get(attendeeId);
		if (checkIns != null) {
			for (int points : checkIns.values()) {
				score += points;
			}
		}
		return score;
	}

	/** Each: registrationId, attendeeId, appId (the context id the device registered under). */
	public synchronized List<JSONObject> getPushRegistrations() {
		return new ArrayList<JSONObject>(mPushRegistrations);
	}

	/** Each uploaded analytics command: appId, udid, method, params. */
	public synchronized List<JSONObject> getAnalytics() {
		return new ArrayList<JSONObject>(mAnalytics);
	}

	/**
	 * Adds a row to a seeded table, or replaces the row with the same key column (Articles:
	 * articleId ...), and makes it a new version of the data.
	 */
	public synchronized void putRow(String table, JSONObject row) throws JSONException {
		String key = Character.toLowerCase(table.charAt(0)) + table.substring(1, table.length() - 1) + "Id";
		List<JSONObject> rows = mTables.get(table);
		JSONObject old = find(rows, key, row.getString(key));
		if (old != null) {
			rows.set(rows.indexOf(old), row);
			mModified.remove(old);
		} else {
			rows.add(row);
		}
		touch(row);
	}
}
