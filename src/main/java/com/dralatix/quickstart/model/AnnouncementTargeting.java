/*
 * Active-record wrapper for targeting rules: each row belongs to one announcement and names an
 * attendee field, a condition and value to test it with, and an operation that joins its result to
 * the rules before it. Constructors bind a cursor row or query by announcementTargetingId or _id.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class AnnouncementTargeting extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AnnouncementTargetings.toString();
    public static final String Field = "field";
    public static final String Condition = "condition";
    public static final String Value = "value";
    public static final String Operation = "operation";
    public static final String AnnouncementId = "announcementId";

    public static final String AnnouncementTargetingId = "announcementTargetingId";

    public AnnouncementTargeting() {
        super(TABLE_NAME);
    }

    public AnnouncementTargeting(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public AnnouncementTargeting(Cursor cursor, int cursorPosition) {
        super(TABLE_NAME, cursor, cursorPosition);
    }

    public AnnouncementTargeting(String announcementTargetingId) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(AnnouncementTargetingId, announcementTargetingId);

        mCursor = qb.execute();
    }

    public AnnouncementTargeting(long _id) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id);

        mCursor = qb.execute();
    }

    /**
     * Returns only active rules for the announcement, ordered by announcementTargetingId;
     * Announcement folds them in exactly this order, so reordering changes the outcome.
     */
    public static Cursor getItemsForAnnouncement(String announcementId) {
        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1")
                .setWhereClause(AnnouncementId, announcementId).setOrderBy(AnnouncementTargetingId);

        return qb.execute();
    }

}
