package com.dralatix.quickstart.activerecord;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Reads the tables of a database and their columns from SQLite's own catalogue.
 */
public class DatabaseParser {

	private final static String TAG = DatabaseParser.class.getSimpleName();

	/**
	 * Key: table name. Value: the table's columns, as parseTable gives them.
	 */
	public static Hashtable<String, Hashtable<String, String>> parseTables(SQLiteDatabase db) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();

		Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
		for (String name : names) {
			tables.put(name, parseTable(db, name));
		}
		return tables;
	}

	/**
	 * Key: column name. Value: its declared type (ex. INTEGER, TEXT). Empty when the table does not
	 * exist.
	 */
	public static Hashtable<String, String> parseTable(SQLiteDatabase db, String table) {
		Hashtable<String, String> columns = new Hashtable<String, String>();
		try {
			// The name is wrapped in double quotes with each inner quote doubled, so a name such
			// as a"b becomes "a""b" and is read as one identifier.
			Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
			// The column indexes are looked up once, because every row of table_info has the same
			// layout.
			int name = cursor.getColumnIndex("name");
			int type = cursor.getColumnIndex("type");
			while (cursor.moveToNext()) {
				columns.put(cursor.getString(name), cursor.getString(type));
			}
			cursor.close();
		} catch (SQLiteException e) {
			// The failure is logged, not thrown, so the caller gets whatever columns were
			// collected before it, usually none.
			Log.e(TAG, "Unable to read the columns of " + table + ": " + e.getMessage());
		}
		return columns;
	}
}
