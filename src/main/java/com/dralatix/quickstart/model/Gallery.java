package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Gallery extends ActiveRecord {

	public static final String GalleryId = "galleryId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String ModifiedTime = "modified"; 
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
    public static final String SmallImageUrl = "smallImageUrl";

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Galleries.toString();

    public Gallery() {
       super(TABLE_NAME);
    }

    /**
     * Creates an Gallery from a cursor with the cursor's current position.
     * @param cursor
     */
    public Gallery(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    /**
     * Creates an Gallery from a cursor at the given row position
     * @param cursor
     * @param position
     */
    public Gallery(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * Creates an Gallery using a galleryId
     * @param galleryId The galleryId of the Gallery in the database
     */
    public Gallery(String galleryId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("galleryId='" + escapeSqlString(galleryId) + "'").
                execute();
    }
    /**
     * Creates an Gallery using a dbid
     * @param _id The dbid of the Gallery in the database
     */
    public Gallery(long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("_id=" + _id).
                execute();
    }

    public static Cursor getGalleriesList(){

        return new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereClause(Publish, "1").
                setOrderBy(SortOrder, Title).
                execute();
    }

    public static ArrayList<Gallery> getGallerys(Cursor cursor){
        ArrayList<Gallery> gallerys = new ArrayList<Gallery>();
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
            	// An empty cursor gives an empty list. The cursor is not closed and is left past
            	// the last row.
            	Gallery gallery = new Gallery(cursor, i);
            	gallerys.add(gallery);
                cursor.moveToNext();
            }
        }
        return gallerys;
    }
    
    /**
     * Returns published Galleries that have active Photos with approved status and an active activity feed entry.
     * @param hasLimit
     * @param offset
     * @param limit
     * @return
     */
    public static Cursor getGalleriesOrderbyTimeThatHavePhoto(boolean hasLimit, int offset, int limit) {
    	
    	QueryBuilder qb = new QueryBuilder();
    	
    	// DISTINCT over the gallery columns alone turns the one row per matching photo and feed
    	// entry back into one row per gallery.
    	qb.setSelect("DISTINCT " + TABLE_NAME +".*").setFrom(TABLE_NAME).
    	setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, 
    			QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityTableName", TABLE_NAME) + " and " + 
    			QueryBuilder.createParameter(ActivityFeed.TABLE_NAME, "entityId", TABLE_NAME, GalleryId), true).
    	setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Photo.TABLE_NAME, GalleryId).
    			setWhereClause(TABLE_NAME+"."+Publish, "1").
    	        setWhereClause(Photo.TABLE_NAME, "status", "Approved").
    	        setWhereClause(Photo.TABLE_NAME, "qmActive", "1").
    	        setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1").
    	        setWhereClause(TABLE_NAME, "qmActive", "1");

        // only add limit in the case of the use of pagination
    	if(hasLimit){
            qb.setLimit(offset, limit);
    	}
    	
    	return qb.execute();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
