/*
 * Maps the meetings table of a local SQLite user database onto an ActiveRecord, with constructors
 * that load one row by key and static queries that return Cursors of meetings joined to their
 * attendee link rows. The queries separate owned meetings, pending invites and unseen responses by
 * matching the names of the nested enums against status columns. Callers turn those Cursors into
 * Meeting lists with toArrayList, or into lists with Header objects between date groups for
 * display. Meetings can also be built from server JSON, which may also write a matching MySchedule
 * row. Caller strings placed into raw WHERE text go through quote first.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class Meeting extends ActiveRecord {

	/**
	 * The simple class name "Meeting"; getMyScheduleMeetings filters MySchedule rows on it, and
	 * the JSON import compares the activity type against it.
	 */
	public static final String TAG = Meeting.class.getSimpleName();
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Meetings.toString();
	
	/**
	 * Meeting table columns
	 */
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Name = "name";
	public static final String Email = "email";
	public static final String Title = "title";
	public static final String Company = "company";
	public static final String Status = "status";
	public static final String Description = "description";
	public static final String Location = "location";
	public static final String AttendeeId = "attendeeId";
	public static final String MeetingId = "meetingId";
	public static final String MeetingDate = "meetingDate";
	public static final String OwnerType = "ownerType";
	public static final String Additional1 = "additional1";
	public static final String SortOrder = "sortOrder";
	public static final String SlotId = "slotId";
	public static final String OwnerId = "ownerId";
	public static final String UserId = "userId";
	public static final String TypeId = "typeId";
	public static final String TypeName = "typeName";
	public static final String ActivityType = "activityType";
	public static final String ActivityInfo = "activityInfo";
	public static final String IsInvite = "isInvite";
	
	/**
	 * Every constructor and query in this class opens this database, so meetings are stored apart
	 * from any other database.
	 */
	private static final String DATABASE_NAME = "UserInfoDB.db";
	
	public static enum MEETING_TYPE {
		Attendee,
		Exhibitor
	}
	
	/**
	 * Turns a response status into its localized label, ignoring case; Acknowledged shares the
	 * Accepted label, and any unmatched value gives an empty string. status must not be null,
	 * because equalsIgnoreCase is called on it.
	 */
	public static String MeetingResponseKey(String status) {
		return (status.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString())) ? L.LABEL_ACCEPTED.toString() :
			(status.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString())) ? L.LABEL_PENDING.toString() :
			(status.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString())) ? L.LABEL_DECLINED.toString() :
			(status.equalsIgnoreCase(MEETING_RESPONSE.Acknowledged.toString())) ? L.LABEL_ACCEPTED.toString() : "";
	}

	/**
	 * Same mapping as MeetingResponseKey but to a string resource id; Acknowledged and unmatched
	 * values both give 0, so callers must check for 0 before resolving the id.
	 */
	public static int MeetingResponseStringId(String status) {
		return (status.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString())) ? R.string.LABEL_ACCEPTED :
			(status.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString())) ? R.string.LABEL_PENDING :
			(status.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString())) ? R.string.LABEL_DECLINED : 0;
	}
	
	/**
	 * Values stored in the link table's status column; queries compare them by name(), so renaming
	 * a constant changes which rows match.
	 */
	public static enum MEETING_RESPONSE {
		Pending,
		Accepted,
		Declined,
		Acknowledged
	}
	
	public static enum MEETING_STATUS {
		Activated,
		Cancelled
	}
	
	/**
	 * Request is matched against the activityType column by getFaceTimeMeetingRequest.
	 */
	public static enum FACETIME_STATUS {
		Activated,
		Cancelled,
		Request,
		Meeting
	}
	
	public Meeting(){
		super(TABLE_NAME, DATABASE_NAME);
	}
	
	public Meeting(Cursor cursor){
		super(TABLE_NAME, cursor, DATABASE_NAME);
	}
	
	public Meeting(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position, DATABASE_NAME);
	}
	
	public Meeting(JSONObject json){
		super(json, TABLE_NAME, DATABASE_NAME);
	}
	
	/**
	 * The id is escaped and quoted because it is placed straight into the WHERE text; the row is
	 * held in mCursor rather than read here.
	 */
	public Meeting(String meetingId){
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("meetingId="+quote(meetingId))
				.execute();
	}
	
	public Meeting(String columnName, String value) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(TABLE_NAME).setWhereClause(columnName, value).execute();
	}

	/**
	 * A long needs no quoting, so it is concatenated into the _id filter as is.
	 */
	public Meeting(long id){
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("_id="+id)
				.execute();
	}
	
	/**
	 * Returns active meetings with Activated status that the user either created, via the
	 * meeting's own attendeeId, or joined through a link row whose response is neither Declined
	 * nor Pending; the link and the meeting must both have qmActive = 1. The id is quoted twice
	 * because it fills both %s slots.
	 */
	public static Cursor getAllOwnedMeetingsByOwnerId(String userId) {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, Meeting.MeetingId)
		.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".qmActive", "1")
		.setWhereClause(TABLE_NAME + ".qmActive", "1")
		.setWhereClause(TABLE_NAME + "." + Status, MEETING_STATUS.Activated.name())
		.setWhere(String.format("(" +TABLE_NAME + "." + AttendeeId + " = %s OR ("+AttendeeMeetingLink.TABLE_NAME + ".attendeeId = %s AND "+ AttendeeMeetingLink.TABLE_NAME + ".status <> '" + MEETING_RESPONSE.Declined + "' AND "+ AttendeeMeetingLink.TABLE_NAME + ".status <> '" + MEETING_RESPONSE.Pending + "'))", quote(userId), quote(userId)))
		.setOrderBy(MeetingDate)
		.execute();
	}		
	
	public static Cursor getMeetingsWithAttendeeId(String attendeeId) {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, Meeting.MeetingId) 
			.setWhereClause(AttendeeMeetingLink.TABLE_NAME+".attendeeId", attendeeId)
			.setOrderBy(MeetingDate)
			.execute();
	}

	/**
	 * Matches meetings where the attendee is either the linked invitee or the meeting's own
	 * attendee, drops Cancelled meetings, and keeps only link rows with Accepted status; results
	 * sort by date, then start and end time.
	 */
	public static Cursor getMeetingsAcceptedAndActiveWithAttendeeId(String attendeeId){
		return new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, Meeting.MeetingId) 
				.setWhere("("+AttendeeMeetingLink.TABLE_NAME+".attendeeId = "+quote(attendeeId)+" or "+TABLE_NAME+"."+Meeting.AttendeeId+" = "+quote(attendeeId)+")")
				.setWhere(TABLE_NAME+"."+Status+" <> '"+MEETING_STATUS.Cancelled.name()+"'")
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME+".status", MEETING_RESPONSE.Accepted.name())
				.setOrderBy(MeetingDate, StartTime, EndTime)
				.execute();
	}
	
	/**
	 * Lists pending invitations: link rows for this attendee with status Pending and qmActive = 1,
	 * on meetings the attendee neither owns nor created. The constant column isInvite = 1 marks
	 * these rows so that a merged list can tell them apart from responses.
	 */
	public static Cursor getMeetingInvitesForAttendee(String attendeeId) {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
			.setSelect("*", "1 as "+IsInvite)
			.setFrom(TABLE_NAME)
			.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, Meeting.MeetingId) 
			.setWhere(String.format("(meetings.ownerId != %s AND meetings.attendeeId != %s)",  quote(attendeeId), quote(attendeeId)), String.format("attendeemeetinglinks.attendeeId=%s", quote(attendeeId)), AttendeeMeetingLink.TABLE_NAME + ".qmActive='1'")
			.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".status", MEETING_RESPONSE.Pending.name())
			.setOrderBy(Meeting.MeetingDate, Meeting.StartTime, Meeting.Title)
			.execute();
	}
	
	/**
	 * Collects responses the owner has not yet seen (ownerHasViewedResponse = 0) in two branches.
	 * In the first, the user owns the Activated meeting and another attendee's link says Accepted
	 * or Declined. In the second, the user is an invitee whose link says Accepted on a meeting
	 * that is now Cancelled. isInvite = 0 marks these rows, and addDistinct folds repeated rows.
	 */
	public static Cursor getMeetingInviteResponseForOwner(String attendeeId) {
		return new QueryBuilder(Globals.context, DATABASE_NAME)
			.setSelect("*", "0 as "+IsInvite)
			.addDistinct()
			.setFrom(TABLE_NAME)
			.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, Meeting.MeetingId)
			.setWhereClause(AttendeeMeetingLink.TABLE_NAME+".qmActive","1")
			.setWhereClause(TABLE_NAME+".qmActive","1")
			.setWhereClause(AttendeeMeetingLink.TABLE_NAME+".ownerHasViewedResponse","0")
			.setWhere(String.format("(((meetings.ownerId = %s or meetings.attendeeId = %s) AND "+AttendeeMeetingLink.TABLE_NAME+".attendeeId != %s AND "+TABLE_NAME+".status = '%s' AND ("+AttendeeMeetingLink.TABLE_NAME+".status = '%s' OR "+AttendeeMeetingLink.TABLE_NAME+".status = '%s')) OR ((meetings.ownerId != %s AND meetings.attendeeId != %s) AND "+AttendeeMeetingLink.TABLE_NAME+".attendeeId = %s AND "+TABLE_NAME+".status = '%s' AND "+AttendeeMeetingLink.TABLE_NAME+".status = '%s'))", quote(attendeeId), quote(attendeeId), quote(attendeeId), Meeting.MEETING_STATUS.Activated.name(), Meeting.MEETING_RESPONSE.Accepted.name(), Meeting.MEETING_RESPONSE.Declined.name(), quote(attendeeId), quote(attendeeId), quote(attendeeId), Meeting.MEETING_STATUS.Cancelled.name(), Meeting.MEETING_RESPONSE.Accepted.name()))
			.setOrderBy(Meeting.MeetingDate, Meeting.StartTime, Meeting.Title)
			.execute();
	}
	
	/**
	 * No filter applies, so every row in the table comes back, ordered by date, start and end
	 * time.
	 */
	public static Cursor getFaceTimeMeetings(){
		return new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(TABLE_NAME)
				.setOrderBy(MeetingDate, StartTime, EndTime)
				.execute();
	}
	
	public static Cursor getFaceTimeMeetingRequest(){
		return new QueryBuilder(Globals.context, DATABASE_NAME).setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(ActivityType, Meeting.FACETIME_STATUS.Request.name())
				.setOrderBy(MeetingDate, StartTime, EndTime)
				.execute();
	}
	
	/**
	 * The meetings mirrored into My Schedule (MySchedules rows of object type "Meeting"), in date
	 * and time order.
	 */
	public static Cursor getMyScheduleMeetings() {
		// Only the meetings columns are selected, so MySchedule columns with the same names cannot
		// override the meeting values in each row; the join pairs MySchedule.objectId with
		// meetingId.
		return new QueryBuilder(Globals.context, DATABASE_NAME).setSelect(TABLE_NAME + ".*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, MySchedule.TABLE_NAME, "objectId", MeetingId)
				.setWhereClause(MySchedule.TABLE_NAME + "." + MySchedule.ObjectType, TAG)
				.setOrderBy(MeetingDate, StartTime)
				.execute();
	}

	/**
	 * Clears every meeting row; a failure is printed and swallowed, so callers get no signal that
	 * the delete did not happen.
	 */
	public static void deleteAllMeetings() {
		Database database = Database.getInstance(Globals.context, DATABASE_NAME);
		try {
			database.delete(TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies only the keys present in the JSON into a new Meeting, then saves it when save is
	 * true. Any exception, including a missing or empty attendees array, makes the method return
	 * null.
	 */
	public static Meeting insertMyFaceTimeScheduleFromJSON(JSONObject schedule, boolean save) {
		Meeting meeting;
		try {
			meeting = new Meeting();
			if(schedule.has(Meeting.MeetingId)){
				meeting.setValue(Meeting.MeetingId, schedule.get(Meeting.MeetingId));
			}
			if(schedule.has(Meeting.MeetingDate)){
				meeting.setValue(Meeting.MeetingDate, schedule.get(Meeting.MeetingDate));
			}
			if(schedule.has(Meeting.StartTime)){
				meeting.setValue(Meeting.StartTime, schedule.get(Meeting.StartTime));
			}
			if(schedule.has(Meeting.EndTime)){
				meeting.setValue(Meeting.EndTime, schedule.get(Meeting.EndTime));
			}
			if(schedule.has(Meeting.SlotId)){
				meeting.setValue(Meeting.SlotId, schedule.get(Meeting.SlotId));
			}
			if(schedule.has(Meeting.TypeId)){
				meeting.setValue(Meeting.TypeId, schedule.get(Meeting.TypeId));
			}
			if(schedule.has(Meeting.TypeName)){
				meeting.setValue(Meeting.TypeName, schedule.get(Meeting.TypeName));
			}
			if(schedule.has(Meeting.Location)){
				meeting.setValue(Meeting.Location, schedule.get(Meeting.Location));
			}
			if(schedule.has(Meeting.ActivityType)){
				meeting.setValue(Meeting.ActivityType, schedule.get(Meeting.ActivityType));
				// When saving a JSON activity type equal to "Meeting", the meeting is mirrored
				// into My Schedule. This relies on meetingId, date and times being set above,
				// which is why those keys are copied first.
				if(save && TAG.equals(schedule.getString(Meeting.ActivityType))){
					MySchedule mySchedule = new MySchedule(meeting.getString(Meeting.MeetingId));
					// An existing MySchedule row for this meetingId is reused, so its values are
					// updated in place; otherwise the lookup record is released and a blank one
					// takes its place.
					if(!mySchedule.exists()){
						mySchedule.invalidate();
						mySchedule = new MySchedule();
					}
					mySchedule.setValue("myScheduleId", meeting.getString(Meeting.MeetingId));
					mySchedule.setValue("objectId", meeting.getString(Meeting.MeetingId));
					mySchedule.setValue("objectType", Database.TABLES_INFO.TABLES.Meetings.getObjectName());
					mySchedule.setValue("startTime", meeting.getString(Meeting.StartTime));
					mySchedule.setValue("endTime", meeting.getString(Meeting.EndTime));
					mySchedule.setValue("date", meeting.getString(Meeting.MeetingDate));
					mySchedule.setValue("attendeeId", User.getUserAttendeeId());
					mySchedule.save();
					mySchedule.invalidate();
				}
			}
			if(schedule.has(Meeting.ActivityInfo)){
				meeting.setValue(Meeting.ActivityInfo, schedule.get(Meeting.ActivityInfo));
			}
			if(schedule.has("attendees")){
				// Only the first attendee of the array supplies the user, company, email and name
				// columns.
				JSONObject attendee = schedule.getJSONArray("attendees").getJSONObject(0);
				if(attendee.has("userId")){
					meeting.setValue(Meeting.UserId, attendee.get("userId"));
				}
				if(attendee.has("company")){
					meeting.setValue(Meeting.Company, attendee.get("company"));
				}
				if(attendee.has("email")){
					meeting.setValue(Meeting.Email, attendee.get("email"));
				}
				if(attendee.has("name")){
					meeting.setValue(Meeting.Name, attendee.get("name"));
				}
			}
			if(save){
				meeting.save();
			}
		} catch (Exception e) {
			meeting = null;
		}
		return meeting;
	}
	
	/**
	 * Builds one Meeting per row, each created with its own position index; an empty cursor gives
	 * an empty list, and the cursor is left past its last row.
	 */
	public static ArrayList<Meeting> toArrayList(Cursor cursor){
		ArrayList<Meeting> ret = new ArrayList<Meeting>();
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				Meeting meeting = new Meeting(cursor, i);
				ret.add(meeting);
				cursor.moveToNext();
			}
	}
	return ret;
	}

	/**
	 * Walks the cursor and inserts a Header whenever headerColumnName differs from the previous
	 * row's value, so rows must already be sorted by that column. An empty value always starts a
	 * new header; for example, values A, A, B give Header A, m1, m2, Header B, m3.
	 */
	public static ArrayList<Object> getMeetingAndHeaders(Cursor cursor,String headerColumnName) throws NoSuchFieldException{
		ArrayList<Object> ret = new ArrayList<Object>();
		String head = "";
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				Meeting meeting = new Meeting(cursor, i);
				String value;
				try {
					value = meeting.getString(headerColumnName);
					if(!value.equals(head) || value.length() == 0){
						head=value;
						Header header = new Header();
						header.setTitle(head);
						ret.add(header);
						meeting = new Meeting(cursor, i);
						ret.add(meeting);
					}else{
						ret.add(meeting);
					}
					cursor.moveToNext();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret;
	}
	
	/**
	 * Sorts a list of meetings and MySchedule objects by date, and inserts a header before each date group.
	 * It is assumed that the given list already contains only meetings and MySchedule objects.
	 */
	public static ArrayList<Object> getMeetingAndMyScheduleAndHeaders(ArrayList ret) throws NoSuchFieldException{
		ArrayList<Object> newArrList = new ArrayList<Object>();
		// Sorts the caller's list in place, so the list passed in is reordered as well. MySchedule
		// keeps its date in "date" and Meeting in meetingDate, so each side picks its own column.
		Collections.sort(ret, new Comparator<ActiveRecord>() {
			@Override
			public int compare(ActiveRecord lhs, ActiveRecord rhs) {
				String lhsDateString;
				if (lhs instanceof MySchedule) {
					lhsDateString = lhs.getString("date");
				} else {
					lhsDateString = lhs.getString(MeetingDate);
				}
				String rhsDateString;
				if(rhs instanceof MySchedule) {
					rhsDateString = rhs.getString("date");
				} else {
					rhsDateString = rhs.getString(MeetingDate);
				}
				// Dates are compared as strings, so the order is textual; for example "10" sorts
				// before "9", which means the stored format decides whether this order is also
				// chronological.
				return lhsDateString.compareTo(rhsDateString);
			}
		});
		String head = "";
		for(Object obj: ret){
			ActiveRecord record = (ActiveRecord) obj;
			String dateColumnName = MeetingDate;
			if (record instanceof MySchedule) {
				dateColumnName = "date";
			}
			String date = record.getString(dateColumnName);
			// Same grouping rule as getMeetingAndHeaders: a new Header comes before the first
			// record of each run of equal dates, and an empty date always gets its own Header.
			if(!date.equals(head) || date.length() == 0){
				head= date;
				Header header = new Header();
				header.setTitle(head);
				newArrList.add(header);
				newArrList.add(record);
			}else{
				newArrList.add(record);
			}
		} 
		return newArrList;
	}
	
	/**
	 * Headers for a single meeting use its meetingDate, which matches the grouping key of the list
	 * builders above.
	 */
	@Override
	public String getHeaderText() {
		return getString(MeetingDate);
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so O'Neil
	 * becomes 'O''Neil'. String.valueOf turns null into the text null, which is then quoted as
	 * 'null' rather than becoming SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
