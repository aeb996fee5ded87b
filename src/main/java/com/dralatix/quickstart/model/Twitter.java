/*
 * Maps rows of the Twitter table to ActiveRecord objects and turns them into search strings. The
 * lookup constructors run a query and keep its cursor in mCursor, while the cursor constructors
 * wrap an existing row. getListTwitterTags gets its rows from the joined query in
 * getAllTwitterTags, wraps each one, and passes it to createTag, which adds a prefix based on the
 * row's type column.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

import org.json.JSONObject;

public class Twitter extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Twitter.toString();

    public static final String TwitterId = "twitterId";
    public static final String Tag = "tag";
    public static final String Type = "type";
    public static final String DateAdded = "dateAdded";

    /**
     * Added before a tag whose type equals USERNAME, ignoring case.
     */
    private static final String USERNAME_IDENTIFIER = "from:";
    private static final String USERNAME = "username";

    /**
     * Added before a tag whose type equals HASHTAG, ignoring case.
     */
    private static final String HASHTAG_IDENTIFIER = "#";
    private static final String HASHTAG = "hashtag";

    public Twitter() {
        super(TABLE_NAME);
    }

    public Twitter(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Twitter(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * The twitterId lookup keeps the query's cursor in mCursor instead of passing a cursor to the
     * parent constructor.
     */
    public Twitter(String twitterId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(TwitterId, twitterId)
                .execute();
    }

    public Twitter(long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

    public Twitter(JSONObject o) {
        super(o, TABLE_NAME);
    }

    /**
     * Returns only rows where both the Twitter row and the joined ActivityFeed row have qmActive =
     * 1. The join condition compares the feed's entityTableName with this table's name and its
     * entityId with twitterId.
     */
    public static Cursor getAllTwitterTags() {
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME)
                        + " and " + QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, Twitter.TwitterId), true)
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
                .execute();
    }

    public static ArrayList<String> getListTwitterTags() {
        Cursor twitterTagsCursor = getAllTwitterTags();
        Twitter twitterTag;
        ArrayList<String> twitterTagList = new ArrayList<String>();
        // moveToFirst runs only when there are rows, so an empty result gives an empty list. Each
        // record gets the row index i, and the cursor is moved along with it.
        if (twitterTagsCursor.getCount() > 0) {
            twitterTagsCursor.moveToFirst();
            for (int i = 0; i < twitterTagsCursor.getCount(); i++) {
                twitterTag = new Twitter(twitterTagsCursor, i);
                twitterTagList.add(createTag(twitterTag));
                twitterTagsCursor.moveToNext();
            }
        }
        // The cursor is created in this method, so it is closed here once every row has been
        // wrapped.
        twitterTagsCursor.close();
        return twitterTagList;
    }

    /**
     * For example, type "Hashtag" with tag "android" gives "#android", and type "username" with
     * tag "dev" gives "from:dev". Any other type returns the bare tag.
     */
    private static String createTag(Twitter twitterTag) {
        String toReturn = "";
        String typeOfTag = twitterTag.getString(Twitter.Type);
        if (typeOfTag.equalsIgnoreCase(USERNAME)) {
            toReturn += USERNAME_IDENTIFIER;

        } else if (typeOfTag.equalsIgnoreCase(HASHTAG)) {
            toReturn += HASHTAG_IDENTIFIER;
        }
        toReturn += twitterTag.getString(Twitter.Tag);
        return toReturn;
    }
}
