/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.AbstractCursor (see the header of
 * net.sqlcipher.database.SQLiteDatabase): the cursor base that Database's EmptyCursor extends,
 * here simply android.database.AbstractCursor.
 */
package net.sqlcipher;

public abstract class AbstractCursor extends android.database.AbstractCursor {
}
