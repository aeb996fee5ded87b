/*
 * Wraps rows of the Videos table as ActiveRecord objects. The lookup constructors query by videoId
 * or _id and keep the cursor in mCursor. getVideosListByTitle returns a cursor of playable
 * entries, and getVideos turns any such cursor into a list with one Video per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Video extends ActiveRecord {

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Videos.toString();

    public static final String VideoId = "videoId";
    public static final String Title = "title";
    public static final String Description = "description";
    /**
     * Only this platform URL column is checked by the list query. The other URL columns are just
     * names for their columns.
     */
    public static final String AndroidUrl = "AndroidUrl";
    public static final String BlackBerryUrl = "BlackBerryUrl";
    public static final String iPhoneUrl = "iPhoneUrl";
    public static final String WP7Url = "WP7Url";
    public static final String WebSiteUrl = "websiteUrl";
    public static final String SortOrder = "sortOrder";
    public static final String ImageUrl = "imageUrl";
    public static final String Duration = "duration";
    public static final String CategoryType = "categoryType";
    public static final String CategoryOrder = "categoryOrder";
    
    public Video() {
        super(TABLE_NAME);
    }
    public Video(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    
    public Video(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }
    public Video(String videoId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(VideoId, videoId)
                .execute();
    }
    public Video(long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

    /**
     * Filters on qmActive = 1 and on AndroidUrl being neither NULL nor empty, so rows without an
     * AndroidUrl are left out. Results are ordered by sortOrder, then by title as stored, without
     * lowerFunction.
     */
    public static Cursor getVideosListByTitle() {
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhere("AndroidUrl IS NOT NULL", "AndroidUrl <> ''")
                .setOrderBy(SortOrder, Title)
                .execute();
    }

    /**
     * Rewinds with moveToFirst and wraps each row with its index. An empty cursor gives an empty
     * list. The caller still owns the cursor, because it is not closed here.
     */
    public static ArrayList<Video> getVideos(Cursor cursor) {
        Video qVideo;
        ArrayList<Video> qVideos = new ArrayList<Video>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                qVideo = new Video(cursor, i);
                qVideos.add(qVideo);
                cursor.moveToNext();
            }
        }
        return qVideos;
    }
}
