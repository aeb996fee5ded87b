/*
 * Reads rows of the Literals table and turns a literal key into display text. Unlike
 * LastServerUpdate, the constructors pass no database name to ActiveRecord or QueryBuilder.
 * getLiteralByKey queries by key and wraps the first matching row in a Literal.
 * getLiteralStringByKey builds on it: it reads DefaultStr, falls back to AndroidStr and
 * invalidates the record once it has read the text.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Literal extends ActiveRecord {

	public static final String TAG = Literal.class.getSimpleName();
	
	public static final String LITERAL_KEY_INTERACTIVE_MAP = "interactiveMapId";

    public  static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Literals.toString();

    public static final String LiteralId = "literalId";
    public static final String LiteralKey = "literalKey";
    public static final String DefaultStr = "DefaultStr";
    public static final String WebSiteStr = "WebSiteStr";
    public static final String iPhoneStr = "iPhoneStr";
    public static final String AndroidStr = "AndroidStr";
    public static final String BlackBerryStr = "BlackBerryStr";
    public static final String WP7Str = "WP7Str";

    public Literal(Cursor c){
        super(TABLE_NAME,c);
    }

    public Literal(Cursor cursor, int position){
    	super(TABLE_NAME, cursor, position);
    }
    
    public Literal(String literalId) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(LiteralId, literalId)
                .execute();
    }

    public Literal(long _id) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

    public static Literal getLiteralByKey(String literalKey) {
    	Literal literal = null;
    	// A null key returns null without running a query.
    	if(literalKey != null) {
    		Cursor cursor = new QueryBuilder()
    				.setSelect("*")
    				.setFrom(TABLE_NAME)
    				.setWhereClause(LiteralKey, literalKey)
    				.execute();
    		
    		// When rows match, the cursor stays open and belongs to the returned Literal. When
    		// none match, it is closed here and null is returned. If there are duplicates, the key
    		// is logged and the first row wins.
    		if(cursor.getCount() > 0) {
    			if(cursor.getCount() > 1) {
    				Log.e(TAG, "Duplicate key found in table: " + literalKey);
    			}
    			cursor.moveToFirst();
    			literal = new Literal(cursor);
    		} else {
    			cursor.close();
    		}
    	}
    	return literal;
    }
	
    /**
     * Use the param key to find the record in the literal table and get the DefaultStr,
     * falling back to the AndroidStr when it is empty
     * @param key
     * @return literal string
     */
	public static String getLiteralStringByKey(String key) {
		/*
		 * Use Literal to fetch literal
		 */
		Literal qLiteral = getLiteralByKey(key);
		// Stays empty when the key is null or has no row, so callers get "" and never null.
		String literalStr = "";
		if(qLiteral != null) {
			literalStr = qLiteral.getString(DefaultStr);
			if(TextUtils.isEmpty(literalStr)) {
				literalStr = qLiteral.getString(AndroidStr);
			}
			// Called only after both columns have been read, so the text is taken before the
			// record is invalidated.
			qLiteral.invalidate();
		}
		return literalStr;
	}
}
