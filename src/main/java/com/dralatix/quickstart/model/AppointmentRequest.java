/*
 * Active-record wrapper for the AppointmentRequests table, kept in the separate "UserInfoDB.db"
 * database rather than the default one the other models use, so every constructor, query and
 * delete passes that name. Records come from a cursor row, a JSON object, or a lookup by
 * appointmentRequestId, _id, or a request and attendee pair. Static helpers list all rows, convert
 * a cursor into objects and delete rows.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppointmentRequest extends ActiveRecord {
    public static final String TAG = AppointmentRequest.class.getSimpleName();

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AppointmentRequests.toString();

    public static final String AppointmentRequestId = "appointmentRequestId";
    public static final String AttendeeId = "attendeeId";
    public static final String RequestId = "requestId";
    public static final String SlotId = "slotId";
	public static final String TimeSlot = "timeSlot";	
	
	
    public static final String Name = "name";
    public static final String Company = "company";
    public static final String Email = "email";

    public AppointmentRequest() {
        super(TABLE_NAME, "UserInfoDB.db");
    }

    public AppointmentRequest(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }

    public AppointmentRequest(Cursor cursor, int cursorPosition) {
        super(TABLE_NAME, cursor, cursorPosition, "UserInfoDB.db");
    }

    /**
     * Builds the record from a JSON row rather than from a query.
     */
    public AppointmentRequest(JSONObject jRow) {
        super(jRow, TABLE_NAME, "UserInfoDB.db");

    }

    public AppointmentRequest(String appointmentRequestId) {
        super(TABLE_NAME, "UserInfoDB.db");

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause(AppointmentRequestId, appointmentRequestId);

        mCursor = qb.execute();
    }

    public AppointmentRequest(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");

        // The _id goes through setWhereClause as a string instead of being concatenated into
        // setWhere as the other models do.
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause("_id", String.valueOf(_id));

        mCursor = qb.execute();
    }
    
    // Constructor for requestId and attendeeId
    public AppointmentRequest(String requestId, String attendeeId) {
        // Filters on both attendeeId and requestId to find one attendee's request.
        super(TABLE_NAME, "UserInfoDB.db");

        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause(AttendeeId, attendeeId).setWhereClause(RequestId, requestId);
        mCursor = qb.execute();
    }

    /**
     * Deletes rows whose columnType column holds objectType; any exception is printed and
     * swallowed, so the caller gets no sign of failure.
     */
    public static void deleteAppointmentRequests(String columnType, String objectType) {

        Database userDatabase = Database.getInstance(Globals.context, "UserInfoDB.db");
        try {
            userDatabase.delete(AppointmentRequest.TABLE_NAME, columnType, objectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes every row in the table, with exceptions likewise printed and swallowed.
     */
    public static void deleteAppointmentRequests() {
    Database userDatabase = Database.getInstance(Globals.context, "UserInfoDB.db");
        try {
            userDatabase.delete(AppointmentRequest.TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns every row, unfiltered and unordered; the caller must close the cursor.
     */
    public static Cursor getMyAppointments(){
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME);
        
    	return qb.execute();
    }

	
    /**
     * Each object is bound to its own cursor position; an empty cursor gives an empty list and the
     * cursor is left open.
     */
    public static ArrayList<AppointmentRequest> toArrayList(Cursor cursor) {
        ArrayList<AppointmentRequest> links = new ArrayList<AppointmentRequest>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                AppointmentRequest link = new AppointmentRequest(cursor, i);
                links.add(link);
                cursor.moveToNext();
            }
        }
        return links;
    }
    /**
     * No header text is shown for appointment requests.
     */
    @Override
    public String getHeaderText() {
        return "";
    }

}
