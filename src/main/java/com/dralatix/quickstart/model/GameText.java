/*
 * Looks up texts for the game screens in the GameTexts table by key. Only active rows are read,
 * and a missing or null text becomes an empty string.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Texts of the game screens, looked up by key like Literals.
 */
public class GameText extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.GameTexts.toString();
	public static final String TextKey = "textKey";
	public static final String Text = "text";

	/**
	 * Returns "" when no active text has the key, so callers never get null.
	 */
	public static String getGameTextStringByKey(String key) {
		// Both where clauses apply together: the row must be active and its key must match
		// exactly.
		Cursor cursor = new QueryBuilder()
				.setSelect(Text)
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(TextKey, key)
				.execute();
		String text = "";
		if (cursor.getCount() > 0 && !cursor.isNull(0)) {
			text = cursor.getString(0);
		}
		cursor.close();
		return text;
	}
}
