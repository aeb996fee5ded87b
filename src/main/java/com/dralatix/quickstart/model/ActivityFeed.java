/*
 * Active-record wrapper over the ActivityFeed table, whose rows point at an entity through a table
 * name and an entity id; Announcement joins on these two columns. Each constructor either binds an
 * existing cursor row or runs a query and keeps its cursor in mCursor.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class ActivityFeed extends ActiveRecord {
        
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.ActivityFeed.toString();
    
    public static final String EntityTableName = "entityTableName";
    public static final String EntityId = "entityId";

    public ActivityFeed() {
        super(TABLE_NAME);
    }

    public ActivityFeed(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public ActivityFeed(Cursor cursor, int cursorPosition) {
        super(TABLE_NAME, cursor, cursorPosition);
    }
    
    /**
     * Looks up rows by the entityId column, not by the primary key.
     */
    public ActivityFeed(String entityId) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(EntityId, entityId);
        
        mCursor = qb.execute();
    }
    
    /**
     * Looks up by primary key, with the number concatenated straight into the WHERE text.
     */
    public ActivityFeed(long _id) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id=" + _id);
        
        mCursor = qb.execute();
    }
}
