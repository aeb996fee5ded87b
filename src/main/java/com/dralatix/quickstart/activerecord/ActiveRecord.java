/*
 * Gives models typed reads over one table row and a way to write changes back. Reads check the
 * in-memory values map first and fall back to the bound cursor row, repositioning the cursor each
 * time. Writes only touch the map until save turns the known columns into ContentValues and
 * updates or inserts. The nested QueryBuilder assembles SELECT text plus a list of bound arguments
 * and runs it through Database. Both pick the database by file name, and use the per-app instance
 * when an app id is given.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the models: one record of a table, bound to a row of a cursor, or to no row yet.
 * <p/>
 * A record keeps the cursor and the row position it was built on, and moves the cursor back to that
 * row before each read, so records built in a loop over one cursor each read their own row. Values
 * given to setValue win over the row's values and are written by save. Records of tables outside
 * ConferenceDB.db name their database file.
 */
public abstract class ActiveRecord {

	private final static String TAG = ActiveRecord.class.getSimpleName();

	/**
	 * May be shared with other records built on the same cursor; closing it through invalidate
	 * affects all of them.
	 */
	protected Cursor mCursor;

	private String mTableName;
	/**
	 * Default file; the constructors that take a database name replace it.
	 */
	private String mDatabaseName = Database.CONFERENCE_DB_NAME;
	/**
	 * Null means the current app's database; see getDatabase.
	 */
	private String mAppId;
	/**
	 * Row index in mCursor, fixed at construction; moveToRow seeks to it before each cursor read.
	 */
	private int mPosition;
	/**
	 * Values set locally or from JSON. They shadow cursor columns of the same name, and save
	 * writes only these. A key present with a null value still shadows the cursor and reads as
	 * null.
	 */
	private HashMap<String, Object> mValues = new HashMap<String, Object>();

	protected ActiveRecord() {
	}

	protected ActiveRecord(String tableName) {
		mTableName = tableName;
	}

	protected ActiveRecord(String tableName, String databaseName) {
		this(tableName);
		mDatabaseName = databaseName;
	}

	/**
	 * The record reads and writes the database of the given app id instead of the current one.
	 */
	protected ActiveRecord(String tableName, String databaseName, String appId) {
		this(tableName, databaseName);
		mAppId = appId;
	}

	/**
	 * Binds the record to the cursor's current row.
	 */
	protected ActiveRecord(String tableName, Cursor cursor) {
		// Captures the position now, so later moves of the shared cursor do not change which row
		// this record reads.
		this(tableName, cursor, cursor.getPosition());
	}

	protected ActiveRecord(String tableName, Cursor cursor, String databaseName) {
		this(tableName, cursor, cursor.getPosition(), databaseName);
	}

	/**
	 * Binds the record to row position of the cursor, wherever the cursor points now.
	 */
	protected ActiveRecord(String tableName, Cursor cursor, int position) {
		this(tableName);
		mCursor = cursor;
		mPosition = position;
	}

	protected ActiveRecord(String tableName, Cursor cursor, int position, String databaseName) {
		this(tableName, cursor, position);
		mDatabaseName = databaseName;
	}

	/**
	 * A new record holding every key of the object as a value to save. Keys that are not columns of
	 * the table are left out when it is saved.
	 */
	protected ActiveRecord(JSONObject json, String tableName) {
		this(tableName);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps JSONObject.NULL for JSON nulls, and getString and putValue both treat it
			// as null.
			mValues.put(key, json.opt(key));
		}
	}

	protected ActiveRecord(JSONObject json, String tableName, String databaseName) {
		this(json, tableName);
		mDatabaseName = databaseName;
	}

	/**
	 * Moves the cursor to this record's row and returns the column's index there, or -1 when there is
	 * no such row or column.
	 */
	private int moveToRow(String column) {
		// moveToPosition fails for a position outside 0 to count-1, e.g. position 5 on a 3-row
		// cursor, and that reads like a missing column.
		if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(mPosition)) {
			return -1;
		}
		return mCursor.getColumnIndex(column);
	}

	/**
	 * Returns null for SQL NULL and for a column the record does not have.
	 */
	public String getString(String column) {
		if (mValues.containsKey(column)) {
			Object value = mValues.get(column);
			// Map values become text through toString, so a Number 42 reads as "42"; JSON null and
			// Java null both give null.
			return value == null || value == JSONObject.NULL ? null : value.toString();
		}
		int index = moveToRow(column);
		return index < 0 || mCursor.isNull(index) ? null : mCursor.getString(index);
	}

	/**
	 * Returns 0 for SQL NULL and for a column the record does not have.
	 */
	public long getLong(String column) {
		if (mValues.containsKey(column)) {
			Object value = mValues.get(column);
			// Numbers from JSON convert directly, and a Double is truncated, e.g. 3.9 gives 3.
			if (value instanceof Number) {
				return ((Number) value).longValue();
			}
			// Any other value goes through its text: " 12 " parses to 12, an empty string gives 0,
			// and non-numeric text throws NumberFormatException.
			String text = getString(column);
			return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text.trim());
		}
		int index = moveToRow(column);
		return index < 0 ? 0 : mCursor.getLong(index);
	}

	public int getInt(String column) {
		// Narrowing cast: values outside the int range wrap, e.g. 4294967297 becomes 1.
		return (int) getLong(column);
	}

	/**
	 * Flags are stored as 1 or 0, so 1 and "true" count as true.
	 */
	public boolean getBoolean(String column) {
		String value = getString(column);
		// Any other text, including "0", "false" and null, is false; "TRUE" matches because the
		// comparison ignores case.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public long getId() {
		// Gives 0 when neither the map nor the row has _id, which exists and save treat as a
		// record never stored.
		return getLong("_id");
	}

	/**
	 * The value of the object's id column, named after the table: Attendees gives attendeeId and
	 * Gallerys galleryId.
	 */
	public String getObjectId() {
		String object = Database.getObjectNameFrom(mTableName);
		// The first letter of the object name is lower-cased and "Id" appended, then read like any
		// other column.
		return getString(object.substring(0, 1).toLowerCase() + object.substring(1) + "Id");
	}

	public boolean containsField(String column) {
		// The check itself moves the shared cursor to this record's row, as every cursor read
		// does.
		return mValues.containsKey(column) || moveToRow(column) >= 0;
	}

	public void setValue(String column, Object value) {
		mValues.put(column, value);
	}

	public String getHeaderText() {
		return "";
	}

	public String getDisplayName() {
		return "";
	}

	/**
	 * Checks the database again, so a row deleted since the record was read no longer exists. A
	 * record that was never read or saved does not exist.
	 */
	public boolean exists() {
		long id = getId();
		// Ids of 0 or less, as on a new unsaved record, skip the query.
		if (id <= 0) {
			return false;
		}
		Cursor cursor = getDatabase(Globals.context, mDatabaseName, mAppId)
				.runQuery("SELECT _id FROM " + mTableName + " WHERE _id = ?", new String[]{String.valueOf(id)});
		boolean exists = cursor.getCount() > 0;
		// Only this local cursor is closed; the record's own cursor is untouched.
		cursor.close();
		return exists;
	}

	/**
	 * Writes the values given to setValue that are columns of the table: a record read from a row
	 * updates that row, a new record is inserted and is bound to the new row's _id.
	 *
	 * @throws Exception when nothing could be written.
	 */
	public void save() throws Exception {
		Database database = getDatabase(Globals.context, mDatabaseName, mAppId);
		// Only map entries whose keys appear among the table's columns are written, e.g. a JSON
		// key with no matching column is dropped.
		Hashtable<String, String> columns = database.getTable(mTableName);
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> entry : mValues.entrySet()) {
			if (columns.containsKey(entry.getKey())) {
				putValue(values, entry.getKey(), entry.getValue());
			}
		}
		long id = getId();
		// A positive id, from the row or from an earlier save, means the row exists and is
		// updated; otherwise a row is added.
		if (id > 0) {
			// Fewer than one changed row means no row with that id is left, and that is reported
			// as an exception rather than inserting it again.
			if (database.update(mTableName, values, "_id = ?", new String[]{String.valueOf(id)}) < 1) {
				throw new Exception("Error trying to update row " + id + " of " + mTableName);
			}
		} else {
			// The returned id is stored in the map, so getId and later saves see it: a first save
			// returning 17 makes the next save an update of row 17.
			mValues.put("_id", database.replace(mTableName, null, values));
		}
	}

	private static void putValue(ContentValues values, String column, Object value) {
		// Integers and longs are stored as long, other numbers as double and booleans as Boolean.
		// Anything else is stored as its toString text, e.g. a JSONArray becomes its JSON text.
		if (value == null || value == JSONObject.NULL) {
			values.putNull(column);
		} else if (value instanceof Integer || value instanceof Long) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value);
		} else {
			values.put(column, value.toString());
		}
	}

	/**
	 * Closes the record's cursor. Safe to call more than once.
	 */
	public void invalidate() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	/**
	 * Saves every record into its own table. A record that fails is logged and the others are still
	 * saved.
	 */
	public static void save(ArrayList<? extends ActiveRecord> objects) {
		for (ActiveRecord object : objects) {
			try {
				object.save();
			} catch (Exception e) {
				Log.e(TAG, "Failed to save into " + object.mTableName, e);
			}
		}
	}

	/**
	 * For ORDER BY: names are compared lower-cased.
	 */
	protected static String lowerFunction(String column) {
		// e.g. lowerFunction("lastName") gives lower(lastName), for use in setOrderBy.
		return "lower(" + column + ")";
	}

	private static Database getDatabase(Context ctx, String databaseName, String appId) {
		// A null app id uses the current app's instance; otherwise the per-app instance for that
		// id is used.
		return appId == null ? Database.getInstance(ctx, databaseName) : Database.getInstance(ctx, databaseName, appId);
	}

	/**
	 * Builds one SELECT statement and runs it on a database of the current app (ConferenceDB.db
	 * unless named). Conditions are AND-ed, each in parentheses; the conditions given to setWhereOr
	 * form one OR group AND-ed with the rest. Values are bound as parameters when it runs.
	 */
	public static class QueryBuilder {

		public enum JOIN_TYPE {
			INNER_JOIN("INNER JOIN"),
			LEFT_OUTER_JOIN("LEFT OUTER JOIN");

			private final String sql;

			private JOIN_TYPE(String sql) {
				this.sql = sql;
			}

			public String toString() {
				return sql;
			}
		}

		private Context mContext;
		private String mDatabaseName;
		private String mAppId;

		private boolean mDistinct = false;
		/**
		 * Selects every column until setSelect replaces it.
		 */
		private String mSelect = "*";
		private String mFrom = "";
		private StringBuilder mJoins = new StringBuilder();
		private ArrayList<String> mWheres = new ArrayList<String>();
		private ArrayList<String> mWhereOrs = new ArrayList<String>();
		/**
		 * Values for the ?s, in the order they were added. setWhere and setWhereOr add none, so
		 * their conditions must be complete SQL.
		 */
		private ArrayList<String> mArgs = new ArrayList<String>();
		private String mOrderBy;
		private String mLimit;

		public QueryBuilder() {
			// Uses the application-wide context and the conference database.
			this(Globals.context, Database.CONFERENCE_DB_NAME);
		}

		/**
		 * The database is not attached to another one here: callers attach it first with
		 * Database.getInstanceWithAttachedDB when a query reaches into the other file.
		 */
		public QueryBuilder(Context ctx, String databaseName) {
			mContext = ctx;
			mDatabaseName = databaseName;
		}

		/**
		 * Runs on the database of the given app id instead of the current one.
		 */
		public QueryBuilder(String databaseName, String appId) {
			this(Globals.context, databaseName);
			mAppId = appId;
		}

		public QueryBuilder setSelect(String... columns) {
			// e.g. setSelect("_id", "name") gives "_id, name"; a later call replaces the earlier
			// list.
			mSelect = TextUtils.join(", ", columns);
			return this;
		}

		public QueryBuilder addDistinct() {
			mDistinct = true;
			return this;
		}

		public QueryBuilder setFrom(String table) {
			mFrom = table;
			return this;
		}

		/**
		 * FROM (query1 UNION query2) AS alias
		 */
		public QueryBuilder setFromUnion(String query1, String query2, String alias) {
			// e.g. ("SELECT a FROM x", "SELECT a FROM y", "u") gives (SELECT a FROM x UNION SELECT
			// a FROM y) AS u; UNION drops duplicate rows.
			mFrom = "(" + query1 + " UNION " + query2 + ") AS " + alias;
			return this;
		}

		/**
		 * Joins table on the column of the same name in the FROM table.
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column) {
			return setJoinClause(type, table, column, column);
		}

		/**
		 * Joins table ON table.tableColumn = fromTable.fromColumn; setFrom must come first.
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String tableColumn, String fromColumn) {
			// e.g. setFrom("Sessions") then (INNER_JOIN, "Rooms", "roomId", "roomId") appends
			// INNER JOIN Rooms ON Rooms.roomId = Sessions.roomId.
			return setJoinClause(type, table, table + "." + tableColumn + " = " + mFrom + "." + fromColumn, true);
		}

		/**
		 * Joins table ON the given condition.
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String onClause, boolean rawOn) {
			// Each call appends with a leading space, so joins come out in call order right after
			// the FROM text.
			mJoins.append(" ").append(type).append(" ").append(table).append(" ON ").append(onClause);
			return this;
		}

		/**
		 * table.column = 'value', for a join's ON clause (the callers give names of the schema).
		 */
		public static String createParameter(String table, String column, String value) {
			// sqlEscapeString quotes the value and doubles its single quotes, e.g. O'Neil becomes
			// 'O''Neil'.
			return table + "." + column + " = " + DatabaseUtils.sqlEscapeString(value);
		}

		/**
		 * table1.column1 = table2.column2
		 */
		public static String createParameter(String table1, String column1, String table2, String column2) {
			return table1 + "." + column1 + " = " + table2 + "." + column2;
		}

		/**
		 * Each condition is raw SQL, AND-ed with the others.
		 */
		public QueryBuilder setWhere(String... conditions) {
			for (String condition : conditions) {
				mWheres.add("(" + condition + ")");
			}
			return this;
		}

		/**
		 * One raw condition whose ?s take the values, AND-ed with the others.
		 */
		public QueryBuilder setWhereWithArgs(String condition, String... values) {
			mWheres.add("(" + condition + ")");
			// The values must match the condition's ?s in number and order.
			mArgs.addAll(Arrays.asList(values));
			return this;
		}

		public QueryBuilder setWhereClause(String column, String value) {
			mWheres.add("(" + column + " = ?)");
			mArgs.add(String.valueOf(value));
			return this;
		}

		public QueryBuilder setWhereClause(String table, String column, String value) {
			return setWhereClause(table + "." + column, value);
		}

		/**
		 * Equality ignoring case.
		 */
		public QueryBuilder setWhereLowerClause(String column, String value) {
			// lower is applied to both sides, so "Smith" matches a stored "SMITH"; SQLite's
			// built-in lower folds only ASCII letters.
			mWheres.add("(lower(" + column + ") = lower(?))");
			mArgs.add(String.valueOf(value));
			return this;
		}

		public QueryBuilder setWhereOr(String condition) {
			// Adds no arguments, so the condition cannot use ?.
			mWhereOrs.add("(" + condition + ")");
			return this;
		}

		public QueryBuilder setOrderBy(String... columns) {
			mOrderBy = TextUtils.join(", ", columns);
			return this;
		}

		public QueryBuilder setLimit(int offset, int limit) {
			// e.g. setLimit(20, 10) gives LIMIT 10 OFFSET 20, rows 21 to 30; a later call replaces
			// the earlier one.
			mLimit = " LIMIT " + limit + " OFFSET " + offset;
			return this;
		}

		/**
		 * The statement without a trailing ';', with a ? for each value of setWhereClause and
		 * setWhereLowerClause (a null value is matched as the text 'null').
		 */
		public String buildQueryString() {
			StringBuilder sql = new StringBuilder("SELECT ");
			if (mDistinct) {
				sql.append("DISTINCT ");
			}
			sql.append(mSelect).append(" FROM ").append(mFrom).append(mJoins);
			ArrayList<String> conditions = new ArrayList<String>(mWheres);
			if (!mWhereOrs.isEmpty()) {
				// e.g. a where (a = ?) and OR conditions (b) and (c) give WHERE (a = ?) AND ((b)
				// OR (c)).
				conditions.add("(" + TextUtils.join(" OR ", mWhereOrs) + ")");
			}
			if (!conditions.isEmpty()) {
				sql.append(" WHERE ").append(TextUtils.join(" AND ", conditions));
			}
			if (mOrderBy != null) {
				sql.append(" ORDER BY ").append(mOrderBy);
			}
			if (mLimit != null) {
				sql.append(mLimit);
			}
			return sql.toString();
		}

		/**
		 * Never null: a failing query gives an empty cursor. A non-empty result is on its first row.
		 */
		public Cursor execute() {
			// The arguments go in insertion order, which matches the order of the ?s in the built
			// text.
			return getDatabase(mContext, mDatabaseName, mAppId).runQuery(buildQueryString(), mArgs.toArray(new String[mArgs.size()]));
		}
	}
}
