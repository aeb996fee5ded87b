package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class Landmark extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Landmarks.toString();
    public static final String TABLE_EXHIBITOR = Database.TABLES_INFO.TABLES.Exhibitors.getObjectName();
    public static final String TABLE_SPONSOR = Database.TABLES_INFO.TABLES.Sponsors.getObjectName();
    public static final String TABLE_INFOBOOTH = Database.TABLES_INFO.TABLES.InfoBooths.getObjectName();
    public static final String TABLE_EVENT = Database.TABLES_INFO.TABLES.Events.toString();

    public static final String LandmarkId = "landmarkId";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Radius = "radius";
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String Type = "type";
    public static final String TableId = "tableId";
    public static final String TableReference = "tableReference";
    public static final String MapId = "mapId";

    public Landmark() {
        super(TABLE_NAME);
    }

    /**
     * Creates an Landmark from a cursor with the cursor's current position.
     *
     * @param cursor
     */
    public Landmark(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    /**
     * Creates an Landmark from a cursor at the given row position
     *
     * @param cursor
     * @param position
     */
    public Landmark(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * Creates an Landmark using a landmarkId
     *
     * @param landmarkId The landmarkId of the Landmark in the database
     */
    public Landmark(String landmarkId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereClause(LandmarkId, landmarkId).
                execute();
    }

    /**
     * Creates an Landmark using a _dbid
     *
     * @param _id The _dbid of the Landmark in the database
     */
    public Landmark(long _id) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("_id=" + _id).
                execute();
    }

    /**
     * Gets the landmark that is associated with either an Exhibitor of Sponsor object on any map
     *
     * @param tableRef
     * @param tableId
     * @return
     */
    public static Cursor getLandmarkByTableAndId(String tableRef, String tableId) {
        return getLandmarkByTableAndId(tableRef, tableId, null);
    }

    /**
     * Gets the landmark that is associated with either an Exhibitor of Sponsor object,
     * limited to the given map when one is given
     *
     * @param tableRef
     * @param tableId
     * @param map
     * @return
     */
    public static Cursor getLandmarkByTableAndId(String tableRef, String tableId, Map map) {
        Cursor cursor;
        // Without a map, landmarks on every map match, so the cursor may hold several rows for one
        // object.
        if (map == null) {
            cursor = new QueryBuilder().
                    setSelect("*").
                    setFrom(TABLE_NAME).
                    setWhereClause("qmActive", "1").
                    setWhereClause(TableReference, tableRef).
                    setWhereClause(TableId, tableId).
                    execute();
        } else {
            cursor = new QueryBuilder().
                    setSelect("*").
                    setFrom(TABLE_NAME).
                    setWhereClause("qmActive", "1").
                    setWhereClause(MapId, map.getString(MapId)).
                    setWhereClause(TableReference, tableRef).
                    setWhereClause(TableId, tableId).
                    execute();
        }

        return cursor;
    }

    /**
     * This grabs the Landmarks of active Events that are at the given location
     *
     * @param location
     * @return Cursor Landmarks of the Events with the given location
     */
    public static Cursor getLandmarksOfEventsWithSimilarLocations(String location) {
        return new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME, "eventId", Landmark.TableId).
                setWhereClause("location", location).
                setWhereClause(TABLE_NAME, "qmActive", "1").
                setWhereClause(Event.TABLE_NAME, "qmActive", "1").
                execute();
    }

    /**
     * Grabs active Landmarks that lie within the radius of the Landmark given.
     *
     * @param eventLandmark
     * @return Cursor Landmarks close by
     */
    public static Cursor getLandmarksCloseBy(Landmark eventLandmark) {
        // The search area is a square of side 2 * radius around the landmark. For example, x=100,
        // y=50, radius=20 gives x 80..120 and y 30..70. Corners of the square lie farther than the
        // radius and are still included.
        long lowerX = eventLandmark.getLong(X) - eventLandmark.getLong(Radius);
        long lowerY = eventLandmark.getLong(Y) - eventLandmark.getLong(Radius);
        long higherX = eventLandmark.getLong(X) + eventLandmark.getLong(Radius);
        long higherY = eventLandmark.getLong(Y) + eventLandmark.getLong(Radius);

        return new QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setWhereClause(TABLE_NAME, "qmActive", "1").
                setWhere("x >= " + lowerX, "y >= " + lowerY, "x <= " + higherX, "y <= " + higherY).
                setOrderBy(TableReference, TableId).
                execute();
    }

    /**
     * Grabs landmarks that are close by the Landmark given together with the landmarks of events at the given location.
     * When the location is empty only the close by landmarks are returned.
     *
     * @param eventLandmark
     * @param address
     * @return Cursor Landmarks close by and the Landmarks of Events at the location
     */
    public static Cursor getLandmarkdCloseByAndSimilarLocations(Landmark eventLandmark, String address) {

        Cursor cursor;
        // An empty or null address skips the event-location query entirely and returns only the
        // close-by landmarks.
        if (TextUtils.isEmpty(address)) {
            cursor = getLandmarksCloseBy(eventLandmark);
        } else {
            long lowerX = eventLandmark.getLong(X) - eventLandmark.getLong(Radius);
            long lowerY = eventLandmark.getLong(Y) - eventLandmark.getLong(Radius);
            long higherX = eventLandmark.getLong(X) + eventLandmark.getLong(Radius);
            long higherY = eventLandmark.getLong(Y) + eventLandmark.getLong(Radius);

            // The close-by query is only built as a string, without ordering, because the outer
            // query below sorts the combined rows.
            String qbCloseBy = new QueryBuilder().
                    setSelect("*").
                    addDistinct().
                    setFrom(TABLE_NAME).
                    setWhereClause(TABLE_NAME, "qmActive", "1").
                    setWhere("x >= " + lowerX, "y >= " + lowerY, "x <= " + higherX, "y <= " + higherY).
                    buildQueryString();

            QueryBuilder qbSimilar = new QueryBuilder().
                    setSelect(TABLE_NAME + ".*").
                    setFrom(TABLE_NAME).
                    setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, "eventId", Landmark.TableId).
                    setWhereClause("location", address).
                    setWhereClause(TABLE_NAME, "qmActive", "1").
                    setWhereClause(Event.TABLE_NAME, "qmActive", "1");

            String qbSimilarString = qbSimilar.buildQueryString();
            // Both subqueries are merged under the alias unionTable, so the outer select and sort
            // must prefix columns with that alias.
            String qbUnionString = new QueryBuilder().
                    setSelect("unionTable.*").
                    setFromUnion(qbCloseBy, qbSimilarString, "unionTable").
                    setOrderBy("unionTable." + TableReference, "unionTable." + TableId).
                    buildQueryString();
            // The subqueries' values, in the order of their ?s: the close-by qmActive, then the
            // location and the two qmActive of the similar query.
            cursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).
                    runQuery(qbUnionString, new String[]{"1", address, "1", "1"});
        }

        return cursor;
    }


    /**
     * This is intended to get the landmark based on a specific Map
     *
     * @param mapId
     * @return
     */
    public static Cursor getLandmarkByMapId(String mapId) {
        return new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereClause("qmActive", "1").
                setWhereClause(MapId, mapId).
                execute();
    }

    /**
     * A method for grabbing all the active Landmarks
     *
     * @return
     */
    public static Cursor getAllLandmark() {
        return new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereClause("qmActive", "1").
                execute();
    }


    /**
     * An empty cursor gives an empty list. The cursor is not closed and is left past the last row.
     */
    public static ArrayList<Landmark> getLandmarks(Cursor cursor) {
        ArrayList<Landmark> landmarks = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Landmark landmark = new Landmark(cursor, i);
                landmarks.add(landmark);
                cursor.moveToNext();
            }
        }
        return landmarks;
    }

    /**
     * Builds an id of the form objectId-tableReference-tableId.
     *
     * @return
     */
    public String getLandmarkMapReferenceId() {
        // For example, objectId "L1", tableReference "Ref" and tableId "T9" give "L1-Ref-T9".
        // Parts 0, 1 and 2 of that string are read back by getLandmarkReferenceIdParts.
        return this.getObjectId() + "-" + this.getString(TableReference) + "-" + this.getString(TableId);
    }

    /**
     * Returns the landmark id part of the landmarkMapReferenceId.
     *
     * @return
     */
    public static String getLandmarkIdFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
        return getLandmarkReferenceIdParts(landmarkMapReferenceId, 0);
    }

    /**
     * Returns the reference table for the landmarkMapReferenceId.
     *
     * @return
     */
    public static String getLandmarkTableReferenceFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
        return getLandmarkReferenceIdParts(landmarkMapReferenceId, 1);
    }

    /**
     * Returns the tableId for the landmarkMapReferenceId
     *
     * @param landmarkMapReferenceId
     * @return
     */
    public static String getLandmarkTableIdFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
        return getLandmarkReferenceIdParts(landmarkMapReferenceId, 2);
    }

    /**
     * Returns the reference id for the landmark MapRef for the given position.
     *
     * @param landmarkMapReferenceId
     * @param position             - 0 = landmarkId, 1 = table reference, 2 = tableId
     * @return
     */
    public static String getLandmarkReferenceIdParts(String landmarkMapReferenceId, int position) {
        // The id is split on every "-", so none of the three parts may contain a hyphen or the
        // positions shift. A position past the last part throws ArrayIndexOutOfBoundsException.
        String landmarkReferenceIdParts[] = landmarkMapReferenceId.split("-");
        return landmarkReferenceIdParts[position];
    }

}
