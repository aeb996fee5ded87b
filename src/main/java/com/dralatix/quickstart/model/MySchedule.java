/*
 * Manages the user's schedule rows in the user database. It offers lookups by myScheduleId, a
 * toggle that adds or removes an event, and deletion by object type. It also checks which schedule
 * source is set in Globals.SETTINGS. Every record is bound to the user database, and lookups load
 * their row into mCursor when built.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

/**
 * The user's schedule, in UserInfoDB.db: one row per scheduled object, whose object name
 * ("Event", "Meeting") is in objectType and whose id is in objectId.
 */
public class MySchedule extends ActiveRecord {

	private static final String TAG = MySchedule.class.getSimpleName();

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MySchedules.toString();
	public static final String MyScheduleId = "myScheduleId";
	public static final String ObjectType = "objectType";

	private static final String DATABASE_NAME = Database.USER_DB_NAME;

	/**
	 * Where My Schedule comes from: kept on the device only, read once from the server at login, or
	 * read from the CMS at every login.
	 */
	public static enum MYSCHEDULE_TYPE {
		local,
		readOnce,
		cms
	}

	public MySchedule() {
		super(TABLE_NAME, DATABASE_NAME);
	}

	public MySchedule(String myScheduleId) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(MyScheduleId, myScheduleId)
				.execute();
	}

	public MySchedule(JSONObject json, String tableName) {
		super(json, tableName, DATABASE_NAME);
	}

	/**
	 * A record over another query's row, such as an event in My Schedule (Event.getMyScheduleEvents).
	 */
	public MySchedule(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, DATABASE_NAME);
	}

	public static boolean isInMySchedule(String objectId) {
		// The row is looked up by myScheduleId, which for events equals the event id, because
		// addOrRemoveEvent writes the same value there.
		MySchedule mySchedule = new MySchedule(objectId);
		boolean exists = mySchedule.exists();
		// The record serves only this check, so it is invalidated as soon as exists has been read.
		mySchedule.invalidate();
		return exists;
	}

	/**
	 * Adds the event to the user's schedule on the device, with the event's id as the row's id, or
	 * takes it out when it is there.
	 */
	public static void addOrRemoveEvent(Event event) throws Exception {
		String eventId = event.getObjectId();
		if (isInMySchedule(eventId)) {
			// Removal deletes every row whose myScheduleId equals the event id.
			Database.getInstance(Globals.context, DATABASE_NAME).delete(TABLE_NAME, MyScheduleId, eventId);
		} else {
			MySchedule mySchedule = new MySchedule();
			mySchedule.setValue(MyScheduleId, eventId);
			// objectId holds the same event id as myScheduleId, which is the column Event's join
			// matches against eventId.
			mySchedule.setValue("objectId", eventId);
			// The object name is stored, not the table name, matching what
			// deleteMySchedulesByObjectType deletes by.
			mySchedule.setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
			mySchedule.setValue("startTime", event.getString(Event.StartTime));
			mySchedule.setValue("endTime", event.getString(Event.EndTime));
			mySchedule.setValue("date", event.getString(Event.EventDate));
			mySchedule.setValue("attendeeId", User.getUserAttendeeId());
			// Exceptions from the lookup, the delete or the save reach the caller through the
			// throws clause.
			mySchedule.save();
		}
	}

	/**
	 * Rows hold the object name, so a table name such as "Meetings" is turned into "Meeting" first.
	 * A failure is only logged.
	 */
	public static void deleteMySchedulesByObjectType(String objectType) {
		try {
			Database.getInstance(Globals.context, DATABASE_NAME).delete(TABLE_NAME, ObjectType, Database.getObjectNameFrom(objectType));
		} catch (Exception e) {
			Log.e(TAG, "Unable to delete " + objectType + " from " + TABLE_NAME, e);
		}
	}

	public static boolean isMyScheduleReadOnce() {
		// Enum constants are compared by identity, and a null option makes both checks false.
		return Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION == MYSCHEDULE_TYPE.readOnce;
	}

	public static boolean isMyScheduleViaCMS() {
		return Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION == MYSCHEDULE_TYPE.cms;
	}
}
