/*
 * Wraps rows of the Venues table as ActiveRecord objects and provides list queries over them. The
 * lookup constructors run a query and keep its cursor in mCursor. The static query methods return
 * cursors that the caller owns, and getVenues turns such a cursor into a list with one Venue per
 * row. getHeaderText reads a venue's type as text that is never null.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Venue extends ActiveRecord {

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Venues.toString();

    public static final String VenueId = "venueId";
    public static final String Name = "name";
    public static final String City = "city";
    public static final String Description = "description";
    public static final String Country = "country";
    public static final String State = "state";
    public static final String Latitude = "latitude";
    public static final String Longitude = "longitude";
    public static final String Address = "address";
    public static final String MapFileUrl = "mapFileUrl";
    public static final String Publish = "publish";
    public static final String SortOrder = "sortOrder";
    public static final String VenueOrder = "venueOrder";
    public static final String Website = "website";
    public static final String Phone = "phone";
    public static final String VenueType = "venueType";
    public static final String Zip = "zip";

    public Venue() {
        super(TABLE_NAME);
    }

    public Venue(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Venue(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    public Venue(String venueId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(VenueId, venueId)
                .execute();
    }

    /**
     * Because _id is a long, it is added to the SQL without quotes.
     */
    public Venue(long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }
    /**
     * Starts from EventVenueLinks and joins Venues on venueId and Events on eventId. Only venues
     * linked to the given event come back, and only those with qmActive = 1. Unlike the list
     * queries, this one does not check publish. The select returns only the Venues columns.
     */
    public static Cursor getVenueByEventId(String eventId){
        return new QueryBuilder()
                .setSelect(TABLE_NAME + ".*")
                .setFrom(Database.TABLES_INFO.TABLES.EventVenueLinks.toString())
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,TABLE_NAME, "venueId")
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,Database.TABLES_INFO.TABLES.Events.toString(),"eventId")
                .setWhereClause(Event.TABLE_NAME, "eventId", eventId)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .execute();
    }

    /**
     * Returns venues with qmActive = 1 and publish = 1, ordered by sortOrder first and then by the
     * city column wrapped in lowerFunction.
     */
    public static Cursor getVenuesListOrderByCity() {
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", "publish = 1")
                .setOrderBy(SortOrder, lowerFunction(City))
                .execute();
    }

    /**
     * Uses the same filter as the city list, but the tie-breaker after sortOrder is the name
     * column wrapped in lowerFunction.
     */
    public static Cursor getVenuesListOrderByName() {
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", "publish = 1")
                .setOrderBy(SortOrder, lowerFunction(Name))
                .execute();
    }

    /**
     * In String.format, %% is a literal %, so the pattern is %text%. That matches the filter
     * anywhere in the name: "Hall" matches "Main Hall East". A null filter is formatted as the
     * text "null". The results are ordered by name only, not by sortOrder.
     */
    public static Cursor getVenuesFilterByTitle(String titleFilter) {
        // quotes in the filter are doubled so they stay inside the SQL string literal
        String escapedFilter = titleFilter == null ? null : titleFilter.replace("'", "''");
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", "publish = 1", String.format("name like  '%%%s%%'", escapedFilter))
                .setOrderBy(lowerFunction(Name))
                .execute();
    }

    /**
     * moveToFirst resets the position, so a cursor that has already been read can be passed in. An
     * empty cursor gives an empty list. Each Venue gets the shared cursor and its own row index.
     * The cursor is not closed here.
     */
    public static ArrayList<Venue> getVenues(Cursor cursor) {
        Venue qVenue;
        ArrayList<Venue> qVenues = new ArrayList<Venue>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                qVenue = new Venue(cursor, i);
                qVenues.add(qVenue);
                cursor.moveToNext();
            }
        }
        return qVenues;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing venueType comes back as "".
     */
    public static String getHeaderText(Venue qVenue) {
        String headerText = qVenue.getString(VenueType);
        if(TextUtils.isEmpty(headerText)){
            headerText = "";
        }
        return headerText;
    }
}
