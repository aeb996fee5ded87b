/*
 * Queries the Events table for the schedule screens. Most queries start from getEventsQuery, which
 * opens the user database and attaches it to the conference database. It then left-joins
 * MySchedules, so each active event row also carries the user's myScheduleId. Each public method
 * adds its own filter and order and returns an open cursor that the caller must close. Time
 * filters compare joined date and time text against formatted clock strings.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * Active record for one row of the Events table. eventDate is stored as 'yyyy-MM-dd' and
 * startTime/endTime as 'HH:mm', so date and time strings compare in time order.
 */
public class Event extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Events.toString();

	public static final String EventId = "eventId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String EventDate = "eventDate";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Location = "location";

	public Event(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Event(long _id) {
		super(TABLE_NAME);
		// The row is loaded into mCursor at construction, matched by _id.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
	}

	/**
	 * Active events with the user's myScheduleId, null for events not in My Schedule. MySchedules
	 * lives in the user database, which is attached here as "UserInfoDB".
	 */
	private static QueryBuilder getEventsQuery() {
		// The user database is opened first, so its file is copied from the assets before the
		// attach would create an empty one.
		Database.getInstance(Globals.context, Database.USER_DB_NAME);
		// The conference database is the main one here, with the user database attached under
		// USER_DB_ALIAS, which is why the join names MySchedules through that alias.
		Database.getInstanceWithAttachedDB(Globals.context, Database.CONFERENCE_DB_NAME);
		// The LEFT OUTER JOIN keeps events that are not scheduled, with a null myScheduleId, which
		// getMyScheduleEvents then filters on.
		return new QueryBuilder()
				.setSelect(TABLE_NAME + ".*", MySchedule.TABLE_NAME + "." + MySchedule.MyScheduleId)
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Database.USER_DB_ALIAS + "." + MySchedule.TABLE_NAME, "objectId", EventId)
				.setWhereClause(TABLE_NAME, "qmActive", "1");
	}

	/**
	 * Events running now or starting within the next plusMinutes minutes, for example 0 gives only
	 * the running ones.
	 */
	public static Cursor getEventsWhatsOnNow(int plusMinutes) {
		// now is in seconds, so plusMinutes is added as minutes times 60.
		long now = System.currentTimeMillis() / 1000;
		// Joining the date, a space and the time gives text in the same shape as the formatted
		// clock strings, so the text comparison follows time order.
		String start = TABLE_NAME + "." + EventDate + " || ' ' || " + TABLE_NAME + "." + StartTime;
		String end = TABLE_NAME + "." + EventDate + " || ' ' || " + TABLE_NAME + "." + EndTime;
		// For example, at 10:00 with plusMinutes 30, a same-day event from 10:20 to 11:00 passes
		// both tests (10:20 <= 10:30 and 11:00 >= 10:00), while one starting at 10:45 fails the
		// first.
		return getEventsQuery()
				.setWhereWithArgs(start + " <= ?", DateTimeExtensions.formatTime(now + plusMinutes * 60L, "yyyy-MM-dd HH:mm"))
				.setWhereWithArgs(end + " >= ?", DateTimeExtensions.formatTime(now, "yyyy-MM-dd HH:mm"))
				.setOrderBy(TABLE_NAME + "." + EventDate, TABLE_NAME + "." + StartTime, lowerFunction(TABLE_NAME + "." + Title))
				.execute();
	}

	/**
	 * The days that have active events, in date order.
	 */
	public static ArrayList<String> getEventDates() {
		// This query does not use getEventsQuery, because only distinct dates are needed and no
		// join is made.
		Cursor cursor = new QueryBuilder().setSelect(TABLE_NAME + "." + EventDate).addDistinct()
				.setFrom(TABLE_NAME).setWhereClause(TABLE_NAME, "qmActive", "1")
				.setOrderBy(EventDate)
				.execute();
		ArrayList<String> eventDates = new ArrayList<String>();
		// Rows are read by position, so the list keeps the query's date order.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			eventDates.add(cursor.getString(0));
		}
		cursor.close();
		return eventDates;
	}

	/**
	 * One day's active events in time order.
	 */
	public static Cursor getEventsByDate(String eventDate) {
		// The date is matched exactly, so the argument must be in the stored 'yyyy-MM-dd' form.
		return getEventsQuery().setWhereClause(TABLE_NAME, EventDate, eventDate)
				.setOrderBy(StartTime, lowerFunction(Title))
				.execute();
	}

	/**
	 * The active events in My Schedule, in date and time order, each with its eventDate also as
	 * "date", the column by which My Schedule's records are put in date order.
	 */
	public static Cursor getMyScheduleEvents() {
		return getEventsQuery()
				.setSelect(TABLE_NAME + ".*", TABLE_NAME + "." + EventDate + " AS date")
				.setWhere(MySchedule.TABLE_NAME + "." + MySchedule.MyScheduleId + " is not null")
				.setOrderBy(EventDate, StartTime, lowerFunction(Title))
				.execute();
	}

	public static Cursor getEventsListFilterByTitle(String title) {
		// The title is wrapped in % wildcards, so it matches anywhere in the title, and any % or _
		// in the argument also act as wildcards.
		return getEventsQuery()
				.setWhereWithArgs(TABLE_NAME + "." + Title + " like ?", "%" + title + "%")
				.setOrderBy(TABLE_NAME + "." + EventDate, TABLE_NAME + "." + StartTime, lowerFunction(TABLE_NAME + "." + Title))
				.execute();
	}

	/**
	 * The event's location and the name of its venue, joined by ", " when both are set; "" when
	 * neither is.
	 */
	public static String getEventLocationWithVenue(ActiveRecord event) {
		String location = event.getString(Location);
		Cursor cursor = Venue.getVenueByEventId(event.getString(EventId));
		// For example, location "Hall A" with venue "Centre" gives "Hall A, Centre"; an empty
		// location gives "Centre", and a null location with no venue gives "".
		String venue = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex(Venue.Name)) : null;
		cursor.close();
		if (TextUtils.isEmpty(venue)) {
			return location == null ? "" : location;
		}
		return TextUtils.isEmpty(location) ? venue : location + ", " + venue;
	}
}
