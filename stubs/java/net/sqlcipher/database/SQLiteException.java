/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException (see the header of
 * SQLiteDatabase). Like SQLCipher's, it is an android.database.SQLException but not an
 * android.database.sqlite.SQLiteException.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

	public SQLiteException(String error) {
		super(error);
	}
}
