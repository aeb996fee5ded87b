/*
 * Represents rows of the LastServerUpdates table in the "UserInfoDB.db" database, each holding a
 * last-update timestamp for an event, attendee and type. Constructors either wrap an existing
 * cursor or run a QueryBuilder query on Globals.context and keep the result in mCursor. The static
 * factory builds a new record in memory with its column values set.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class LastServerUpdate extends ActiveRecord {
	
	public enum LASTSERVERUPDATE_TYPE {
		messaging,
		dbUpdate,
		survey
	}
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LastServerUpdates.toString();
	
	public static final String LastServerUpdateId = "lastServerUpdateId";
	public static final String SnapEventId = "snapEventId";
	public static final String AttendeeId = "attendeeId";
	public static final String Type = "type";
	public static final String LastServerUpdateTimestamp = "lastServerUpdateTimestamp";
	
	public LastServerUpdate(){
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	public LastServerUpdate(Cursor c){
		super(TABLE_NAME, c,"UserInfoDB.db");
	}
	
	public LastServerUpdate(Cursor cursor, int position){
		super(TABLE_NAME,cursor, position,"UserInfoDB.db");
	}
	
	public LastServerUpdate(String lastServerUpdateId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context,"UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(LastServerUpdateId, lastServerUpdateId)
		.execute();
	}
	
	/**
	 * The numeric id is put straight into the where text, so a value of 42 gives "_id=42".
	 */
	public LastServerUpdate(long _id) {
		super(TABLE_NAME,"UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context,"UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + _id)
		.execute();
	}
	
	/**
	 * Filters on all three columns, so each event, attendee and type combination is looked up on
	 * its own.
	 */
	public LastServerUpdate(String snapEventId, String attendeeId, String type) {
		super(TABLE_NAME,"UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context,"UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(SnapEventId, snapEventId)
		.setWhereClause(AttendeeId, attendeeId)
		.setWhereClause(Type, type)
		.execute();	
	}
	
	public static LastServerUpdate createLastServerUpdateRecord(String snapEventId, String attendeeId, String type, long lastServerUpdateTimeStamp){
		
		LastServerUpdate lastServerUpdate = new LastServerUpdate();	
		// The id joins event and attendee with a dash, so "ev1" and "a7" give "ev1-a7". The type
		// is not part of it, so records of different types for the same pair get the same id.
		lastServerUpdate.setValue(LastServerUpdateId, snapEventId + "-" + attendeeId);
		lastServerUpdate.setValue(SnapEventId, snapEventId );
		lastServerUpdate.setValue(AttendeeId, attendeeId);
		lastServerUpdate.setValue(Type, type );
		// The long is stored as its decimal text, so 1500 becomes "1500".
		lastServerUpdate.setValue(LastServerUpdateTimestamp, lastServerUpdateTimeStamp+"" );
		// Marks the row active; Map.getAllMap selects rows by the same "qmActive = 1" test.
		lastServerUpdate.setValue("qmActive", "1");
		
		return lastServerUpdate;
	}
	
}
