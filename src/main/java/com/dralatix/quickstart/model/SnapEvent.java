/*
 * Reads one row of SnapEvents, or of a subclass's table, by app id and turns its locales column
 * into Locale objects for language lookup. The protected constructor runs the query at
 * construction, so every instance starts with a cursor over the matching rows. MySnapEvent reuses
 * that constructor with its own table. getEventFolder and getAvailableLanguages derive their
 * values from the loaded row.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the snap app, as the server lists it, in the SnapEvents table of SnapAppDB.db. The
 * locales column holds the event's languages as a JSON array of {"name", "locale", "default"}.
 */
public class SnapEvent extends ActiveRecord {

	public static final String TABLE_NAME = "SnapEvents";
	public static final String AppId = "appId";
	public static final String Locales = "locales";

	protected static final String DATABASE_NAME = Database.SNAP_APP_DB_NAME;

	public SnapEvent(String appId) {
		this(TABLE_NAME, appId);
	}

	public SnapEvent(JSONObject json) {
		super(json, TABLE_NAME, DATABASE_NAME);
	}

	/**
	 * Looks up the event with the given app id in the given table of SnapAppDB.db.
	 */
	protected SnapEvent(String tableName, String appId) {
		super(tableName, DATABASE_NAME);
		// The query runs now, not lazily; an app id with no row leaves a cursor with no rows.
		mCursor = new QueryBuilder(Globals.context, DATABASE_NAME)
				.setSelect("*")
				.setFrom(tableName)
				.setWhereClause(AppId, appId)
				.execute();
	}

	/**
	 * The name that user settings of the current event or app are stored under: its app id.
	 */
	public static String getCurrentContextName(Context ctx) {
		return QMSnapBase.getAppId();
	}

	public String getAppId() {
		return getString(AppId);
	}

	/**
	 * The event's directory, which holds its application.xml and its db/ folder.
	 */
	public String getEventFolder() {
		// E.g. app id "A1" gives the event path followed by "A1/".
		return QMSnapEvent.getEventPath() + getAppId() + "/";
	}

	/**
	 * The event's languages; empty when it has none or they cannot be read.
	 */
	public ArrayList<Locale> getAvailableLanguages() {
		String locales = getString(Locales);
		if (!TextUtils.isEmpty(locales)) {
			try {
				// A malformed column throws into the catch and ends in the empty list below.
				return Locale.getLocales(new JSONObject().put("locales", new JSONArray(locales)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<Locale>();
	}

	/**
	 * The event's locale code equal to the system locale (e.g. "en_US"), or null when the event
	 * does not offer it.
	 */
	public String getSnapEventAvailableLocale(String systemLocale) {
		for (Locale locale : getAvailableLanguages()) {
			// The match ignores case, so "en_us" matches "en_US", but the event's own spelling is
			// what is returned.
			if (locale.getLocale().equalsIgnoreCase(systemLocale)) {
				return locale.getLocale();
			}
		}
		return null;
	}
}
