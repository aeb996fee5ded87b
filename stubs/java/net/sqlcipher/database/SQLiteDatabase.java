/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, with only the
 * members the app calls. The served SQLCipher AAR's native libraries do not load on this JVM, so
 * every call is handed on to android.database.sqlite (plain SQLite, which also runs under
 * Robolectric), and its errors come out as net.sqlcipher.database.SQLiteException, as the app's
 * catch blocks expect.
 *
 * Where it cannot do what SQLCipher does:
 * - Keys: the password of every open call, "PRAGMA key" and the KEY clause of ATTACH are ignored
 *   (plain SQLite accepts and ignores that clause), and "PRAGMA cipher_migrate" does nothing. Every
 *   file stays plain SQLite and opens with any key, so nothing is encrypted.
 * - sqlcipher_export: plain SQLite has no such function. "select sqlcipher_export('alias')" is run
 *   by rawExecSQL as: create each table of the main database in the attached database 'alias' and
 *   copy its rows (tables only; indexes, views and triggers are not copied).
 * - loadLibs has no native library to load.
 * A file that turns out corrupt is left in place rather than deleted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

	private static final Pattern EXPORT = Pattern.compile("(?is)\\s*select\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");

	private static final DatabaseErrorHandler KEEP_FILE = new DatabaseErrorHandler() {
		@Override
		public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
		}
	};

	private final android.database.sqlite.SQLiteDatabase mDatabase;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		mDatabase = database;
	}

	public static void loadLibs(Context context) {
	}

	/**
	 * Database.checkDatabase takes an open that succeeds as proof that the file can be read, so the
	 * file is read here, even read-only: a file that is not a database does not open.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		SQLiteDatabase database;
		try {
			database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, KEEP_FILE));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
		try {
			database.rawQuery("SELECT count(*) FROM sqlite_master", null).close();
		} catch (SQLiteException e) {
			database.close();
			throw e;
		}
		return database;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
		SQLiteDatabase database = openDatabase(file.getPath(), password, factory, android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
		if (hook != null) {
			hook.preKey(database);
			hook.postKey(database);
		}
		return database;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return openOrCreateDatabase(file, password, factory, null);
	}

	/**
	 * The query is run here (getCount), so its errors come out of this call.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, selectionArgs);
			cursor.getCount();
			return cursor;
		} catch (android.database.sqlite.SQLiteException e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new SQLiteException(e.getMessage());
		}
	}

	public void execSQL(String sql) {
		try {
			mDatabase.execSQL(sql);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			mDatabase.execSQL(sql, bindArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public void rawExecSQL(String sql) {
		Matcher export = EXPORT.matcher(sql);
		if (export.matches()) {
			exportTo(export.group(1));
		} else {
			execSQL(sql);
		}
	}

	/**
	 * Copies every table of the main database into the attached database with the given alias.
	 */
	private void exportTo(String alias) {
		ArrayList<String[]> tables = new ArrayList<String[]>();
		Cursor cursor = rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", null);
		while (cursor.moveToNext()) {
			tables.add(new String[]{cursor.getString(0), cursor.getString(1)});
		}
		cursor.close();
		for (String[] table : tables) {
			// "CREATE TABLE Events (...)" becomes "CREATE TABLE alias.Events (...)".
			execSQL(table[1].replaceFirst("(?i)^CREATE TABLE\\s+", "CREATE TABLE " + alias + "."));
			execSQL("INSERT INTO " + alias + ".\"" + table[0] + "\" SELECT * FROM main.\"" + table[0] + "\"");
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDatabase.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		return mDatabase.replace(table, nullColumnHack, initialValues);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDatabase.update(table, values, whereClause, whereArgs);
	}

	public boolean isOpen() {
		return mDatabase.isOpen();
	}

	public void close() {
		mDatabase.close();
	}

	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public boolean inTransaction() {
		return mDatabase.inTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public boolean yieldIfContendedSafely() {
		return mDatabase.yieldIfContendedSafely();
	}

	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		return mDatabase.yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}
}
