/*
 * Maps rows of the exhibitors table as ActiveRecord objects. Each constructor either wraps a row
 * of a caller's cursor or runs its own query by exhibitorId or _id and keeps the result in
 * mCursor. The static list finders build queries with QueryBuilder, all ordered by CategoryOrder,
 * Category, SortOrder and Company, and return the open Cursor for the caller to read and close.
 * The getExhibitors helpers then turn such a cursor into a list. Any text placed inside a quoted
 * SQL literal passes through escapeSqlString first.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Exhibitor extends ActiveRecord {

	/**
	 * Column names used both as keys for getString and inside the where and order clauses below.
	 */
	public static final String ExhibitorId = "exhibitorId";
	public static final String Company = "company";
	public static final String Description = "description";
	public static final String Category = "category";
	public static final String CategoryOrder = "categoryOrder";
	public static final String Address = "address";
	public static final String Phone = "phone";
	public static final String Email = "email";
	public static final String Url = "url";
    public static final String ImageUrl = "imageUrl";
	public static final String Location = "location";
	public static final String BoothNumber = "boothNumber";
	public static final String SortOrder = "sortOrder";
	public static final String MainContactFirstName = "mainContactFirstName";
	public static final String MainContactLastName = "mainContactLastName";
	public static final String MainContactTitle = "mainContactTitle";
	public static final String MainContactPhone = "mainContactPhone";
	public static final String MainContactEmail = "mainContactEmail";
	public static final String City = "city";
	public static final String State = "state";
	public static final String Country = "country";
	public static final String ZipCode = "zipCode";

    /**
     * Used in FROM and as the column qualifier; the landmark joins match tableReference against
     * getObjectName of the same enum entry instead.
     */
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Exhibitors.toString();

    public Exhibitor() {
       super(TABLE_NAME);
    }

    /**
     * Creates an Exhibitor from a cursor with the cursor's current position.
     * @param cursor
     */
    public Exhibitor(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    /**
     * Creates an Exhibitor from a cursor at the given row position
     * @param cursor
     * @param position
     */
    public Exhibitor(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * Creates an Exhibitor using an exhibitorId
     * @param exhibitorId The exhibitorId of the Exhibitor in the database
     */
    public Exhibitor(String exhibitorId) {
        super(TABLE_NAME);
        // The result is kept in mCursor for the record to read from; an id of O'Brien becomes
        // exhibitorId='O''Brien', so the quote cannot end the literal early.
        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("exhibitorId='" + escapeSqlString(exhibitorId) + "'").
                execute();
    }

    
    /**
     * Creates an Exhibitor using a _id
     * @param _id The database _id of the Exhibitor in the database
     */
    public Exhibitor(long _id) {
        super(TABLE_NAME);
        // _id is a long, so it is appended unquoted and needs no escaping.
        mCursor = new QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("_id="+_id).
                execute();
    }
    
    /**
     * Returns the _id of the first matching row, or 0 when nothing matches; the cursor is closed
     * here because only the id leaves this method.
     */
    public static long getIdForExhibitorWithExhibitorId(String exhibitorId){
        Cursor cursor = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME).setWhereLowerClause(Exhibitor.ExhibitorId, exhibitorId)
                .execute();
        // Stays 0 when the query returns no rows.
        long id = 0;
        if(cursor.getCount() > 0){
            // Once positioned on the first row, position 0 reads that row.
            cursor.moveToFirst();
            Exhibitor ex = new Exhibitor(cursor, 0);
            id = ex.getId();
        }
        cursor.close();
        return id;
    }

    /**
     * Only rows with qmActive=1 are returned, in the shared four-part ordering.
     */
    public static Cursor getExhibitorsByType(){

        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("qmActive=1").
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Exhibitor.Company)).
                execute();
    }

    /**
     * Builds the same where clause and ordering as getExhibitorsByType.
     */
    public static Cursor getExhibitorsListSortedByCompany(){

        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("qmActive = 1").
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }

    /**
     * Returns a Cursor for active exhibitors ordered by CategoryOrder, Category, SortOrder and Company
     * @return
     */
    public static Cursor getExhibitorsListSortedByCategoryCompany(){

        // Passes the qmActive condition through setWhereClause as a column and value pair rather
        // than as raw SQL text.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereClause("qmActive", "1").
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }

    public static Cursor getExhibitorsFilterByName(String filter){

        // In the format string %% yields a literal %, so the filter Joe's becomes company like
        // '%Joe''s%' and matches anywhere in the name; a null filter is printed by String.format
        // as the text null.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setWhereOr(String.format(TABLE_NAME + "." + Company + " like '%%%s%%' ", escapeSqlString(filter))).
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }
    
    public static Cursor getExhibitorsFilterByCountry(String filter){
        
        // Unlike the name, location and booth filters this query adds no DISTINCT, and none of
        // these four LIKE filters restricts to qmActive rows.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhereOr(String.format(TABLE_NAME + "." + Country + " like '%%%s%%' ", escapeSqlString(filter))).
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }
    
    public static Cursor getExhibitorsFilterByLocation(String filter){
        // Same substring match as the name filter, applied to the location column.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setWhereOr(String.format(TABLE_NAME + "." + Location + " like '%%%s%%' ", escapeSqlString(filter))).
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();

    }

    public static Cursor getExhibitorsFilterByNumberBooth(String filter){
        // Same substring match as the name filter, applied to the booth number column.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setWhereOr(String.format(TABLE_NAME + "." + BoothNumber + " like '%%%s%%' ", escapeSqlString(filter))).
                setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }

    /**
     * Gets the cursor for the exhibitor with landmark filtered by a search constraint
     * @param constraint
     * @return
     */
    public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint){
        // A null map makes the overload look up the configured interactive map itself.
        return getExhibitorsWithLandmarkFilterByName(constraint, null);
    }

    /**
     * Gets the cursor for the exhibitor with landmark filtered by a search constraint and with a specific map
     * @param constraint
     * @param map
     * @return
     */
    public static Cursor getExhibitorsWithLandmarkFilterByName(String constraint, Map map){

        // With no map given, the map id comes from the literal interactiveMapId; an empty id or a
        // map that does not exist falls back to the plain name filter with no landmark join.
        if(map == null) {
            String mapId = Literal.getLiteralStringByKey("interactiveMapId");
            if (!TextUtils.isEmpty(mapId)) {
                map = new Map(mapId);
                if (!map.exists()) {
                    map = null;
                }
            }

            if(map == null){
                return getExhibitorsFilterByName(constraint);
            }
        }

        // The inner join keeps only exhibitors with a landmark whose tableId pairs with
        // exhibitorId, limited to the chosen map's mapId and to landmarks that reference
        // exhibitors.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, ExhibitorId).
                setWhereClause(TABLE_NAME + ".qmActive", "1").
                setWhereClause(Landmark.TABLE_NAME+ "." + Landmark.MapId, map.getString(Landmark.MapId)).
                setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName()).
                setWhereOr(String.format( Exhibitor.Company + " like '%%%s%%'", escapeSqlString(constraint))).
                setOrderBy(CategoryOrder, lowerFunction(Category), SortOrder, lowerFunction(Company)).
                execute();
    }
    
    public static Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String filter){
        // Unlike the name search, this join has no map restriction, so a landmark on any map
        // qualifies.
        return new ActiveRecord.QueryBuilder().
                setSelect("*").
                addDistinct().
                setFrom(TABLE_NAME).
                setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, ExhibitorId).
                setWhereClause(TABLE_NAME + ".qmActive", "1").
                setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName()).
                setWhere(String.format(BoothNumber+" like '%%%s%%'", escapeSqlString(filter)))
                .setOrderBy(CategoryOrder,lowerFunction(Exhibitor.Category), SortOrder, lowerFunction(Company)).
                execute();
    }
    
    /**
     * Converts an cursor into an arraylist of Exhibitor objects
     * @param cursor
     * @return
     */
    public static ArrayList<Exhibitor> getExhibitors(Cursor cursor){
        // An empty cursor yields an empty list; the cursor is not closed here, so the caller still
        // owns it.
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        if(cursor.getCount() > 0){
            // The cursor is moved to the first row and then advanced with moveToNext while index i
            // reads each row, so entry i of the list is row i.
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
            	Exhibitor exhibitor = new Exhibitor(cursor, i);
            	exhibitors.add(exhibitor);
                cursor.moveToNext();
            }
        }
        return exhibitors;
    }
    
    @Override
    public String getDisplayName(){
        // The company column serves as the display name.
        return this.getString(Company);
    }

    /**
     * Each row's objectId column is read and passed to the exhibitorId constructor, which runs one
     * more query per row.
     */
    public static ArrayList<Exhibitor> getExhibitors(Cursor cursor, String header) {
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                Exhibitor exhibitor = new Exhibitor(cursor.getString(cursor.getColumnIndex("objectId")));
                exhibitors.add(exhibitor);
                cursor.moveToNext();
            }
        }
        return exhibitors;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlString(String value) {
        // Null passes through as null; an input such as a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

}
