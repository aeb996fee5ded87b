/*
 * Reads from the UiStrings key–value table. getValue selects the value column for a key and
 * returns the value or an empty string.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;

public class UiString extends ActiveRecord {

  public static final String TABLE_NAME = "UiStrings";
  public static final String UiStringId = "uiStringId";
  public static final String Key = "key";
  public static final String Value = "value";

  public UiString() {
    super(TABLE_NAME);
  }

  public static String getValue(String key) {
    Cursor cursor = new QueryBuilder()
      .setSelect(Value)
      .setFrom(TABLE_NAME)
      .setWhereClause(Key, key)
      .execute();

    String value = "";
    // If no row matches, value stays "". If a key appears more than once, only the first row is
    // read.
    if (cursor != null && cursor.moveToFirst()) {
      value = cursor.getString(cursor.getColumnIndex(Value));
    }
    cursor.close();

    return value;
  }
}
