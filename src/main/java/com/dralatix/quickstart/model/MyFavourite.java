/*
 * Reads and writes the user's favourites in the user database. Every constructor binds the record
 * to that database, and the lookup constructors load their row into mCursor right away. create
 * builds an unsaved record from any ActiveRecord. getFavourites attaches the user database to the
 * conference one and inner-joins the favourites with the object's table, so only favourites whose
 * object still exists come back.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * The user's favourites, in UserInfoDB.db, so they survive a swap of the conference database. A row
 * holds the favourite's object name (objectType, e.g. "Attendee"), its id (objectId) and the owner's
 * attendeeId.
 */
public class MyFavourite extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyFavourites.toString();
	public static final String ObjectId = "objectId";
	public static final String AttendeeId = "attendeeId";
	public static final String ObjectType = "objectType";

	private static final String DATABASE_NAME = Database.USER_DB_NAME;

	public MyFavourite() {
		super(TABLE_NAME, DATABASE_NAME);
	}

	public MyFavourite(Cursor cursor) {
		super(TABLE_NAME, cursor, DATABASE_NAME);
	}

	public MyFavourite(long _id) {
		super(TABLE_NAME, DATABASE_NAME);
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("_id", String.valueOf(_id))
				.execute();
	}

	public MyFavourite(String objectId, String attendeeId, String objectType) {
		super(TABLE_NAME, DATABASE_NAME);
		// All three where clauses must match, so the same object favourited by another attendee,
		// or stored under another type, is not found.
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(ObjectId, objectId)
				.setWhereClause(AttendeeId, attendeeId)
				.setWhereClause(ObjectType, objectType)
				.execute();
	}

	/**
	 * A new, unsaved favourite of the object for the given owner.
	 */
	public static MyFavourite create(ActiveRecord object, String attendeeId) {
		MyFavourite favourite = new MyFavourite();
		favourite.setValue(ObjectId, object.getObjectId());
		favourite.setValue(AttendeeId, attendeeId);
		// The stored type is the Java class's simple name, for example "Event" for an Event
		// record, and getFavourites must be given that same text.
		favourite.setValue(ObjectType, object.getClass().getSimpleName());
		return favourite;
	}

	/**
	 * The current user's favourites of one object type, sorted by columns of the object's table.
	 * Rows hold the MyFavourites columns (_id is the favourite's); favourites whose object is gone
	 * from the conference database are left out.
	 */
	public static Cursor getFavourites(String objectType, String... orderBy) {
		// The table is first guessed by adding "s", for example "Event" gives "Events", and is
		// then replaced by any TABLES entry whose object name matches; with several matches, the
		// last one wins.
		String objectTable = objectType + "s";
		for (Database.TABLES_INFO.TABLES table : Database.TABLES_INFO.TABLES.values()) {
			if (table.getObjectName().equals(objectType)) {
				objectTable = table.toString();
			}
		}
		// The join column is the type with its first letter lowercased plus "Id", for example
		// "Event" gives "eventId"; an empty objectType throws here, since substring(0, 1) needs
		// one character.
		String objectIdColumn = objectType.substring(0, 1).toLowerCase() + objectType.substring(1) + "Id";
		// The conference database is opened first, so its file is copied from the assets before
		// the attach would create an empty one.
		Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME);
		Database.getInstanceWithAttachedDB(Globals.context, DATABASE_NAME);
		// The query runs on the user database, where MyFavourites is the main table and the object
		// table is reached through CONFERENCE_DB_ALIAS.
		return new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect(TABLE_NAME + ".*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.CONFERENCE_DB_ALIAS + "." + objectTable, objectIdColumn, ObjectId)
				.setWhereClause(TABLE_NAME, AttendeeId, User.getUserAttendeeId())
				.setWhereClause(TABLE_NAME, ObjectType, objectType)
				.setOrderBy(orderBy)
				.execute();
	}
}
