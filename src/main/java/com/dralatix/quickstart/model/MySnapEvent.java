/*
 * Keeps the user's downloaded events in the MySnapEvents table and tracks in shared preferences
 * which one is current and which locale each one uses. saveToMySnapEvent and
 * updateMyEventFromSnapEvent both go through copy, which reads the SnapEvents row column by column
 * into a MySnapEvent and saves it. Static helpers that build a record always invalidate it before
 * they return. getCurrentMySnapEvent instead hands its open record to the caller, who invalidates
 * it when done, as getSelectedLocaleName does. Selected-locale keys are built per app id, so each
 * event remembers its own language, while the current-locale key is one backup shared by all
 * events.
 */
package com.dralatix.quickstart.model;

import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the user has downloaded, copied from SnapEvents into the MySnapEvents table of
 * SnapAppDB.db. The current event's app id, each event's selected locale and the backup of the
 * previous locale are kept in shared preferences, so reading them never opens a database.
 */
public class MySnapEvent extends SnapEvent {

	private static final String TAG = MySnapEvent.class.getSimpleName();

	public static final String TABLE_NAME = "MySnapEvents";
	public static final String PushRegistered = "pushRegistered";

	private static final String k_CURRENT_APP_ID = "mySnapEvent_currentAppId";
	/**
	 * Completed by the app id, e.g. app id "A1" gives the key mySnapEvent_selectedLocale_A1.
	 */
	private static final String k_SELECTED_LOCALE = "mySnapEvent_selectedLocale_";
	private static final String k_CURRENT_LOCALE = "mySnapEvent_currentLocale";

	public MySnapEvent(String appId) {
		super(TABLE_NAME, appId);
	}

	/**
	 * Returns null when no event is current or it is not downloaded.
	 */
	public static MySnapEvent getCurrentMySnapEvent() {
		if (!hasCurrentMySnapEvent()) {
			return null;
		}
		// A current id whose row is gone from MySnapEvents yields null rather than an empty
		// record; the stored current id itself stays set.
		MySnapEvent event = new MySnapEvent(getCurrentSnapEventId());
		if (!event.exists()) {
			event.invalidate();
			return null;
		}
		return event;
	}

	/**
	 * "" when no event is current.
	 */
	public static String getCurrentSnapEventId() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, k_CURRENT_APP_ID, "");
	}

	public static boolean hasCurrentMySnapEvent() {
		// Both null and "" count as no current event, since TextUtils.isEmpty treats them alike.
		return !TextUtils.isEmpty(getCurrentSnapEventId());
	}

	public static void setCurrentAppId(String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, k_CURRENT_APP_ID, appId);
	}

	public static void resetCurrentSnapEvent() {
		// Afterwards getCurrentSnapEventId returns "" and getCurrentMySnapEvent returns null.
		QMSharedPreferenceUtility.removeKey(Globals.context, k_CURRENT_APP_ID);
	}

	private static String getSelectedLocaleOf(String appId) {
		// A missing key gives "", which callers treat as no selection.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, k_SELECTED_LOCALE + appId, "");
	}

	public static String getCurrentSnapEventSelectedLocale() {
		return getSelectedLocaleOf(getCurrentSnapEventId());
	}

	public static void setCurrentSelectedLocale(String locale) {
		// The key comes from the id that is current at call time, so for a newly chosen event
		// setCurrentAppId must run first.
		setCurrentSelectedLocale(locale, getCurrentSnapEventId());
	}

	public static void setCurrentSelectedLocale(String locale, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, k_SELECTED_LOCALE + appId, locale);
	}

	/**
	 * The locale that was selected before the last change, to go back to when a download fails.
	 */
	public static String getCurrentLocale() {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, k_CURRENT_LOCALE, "");
	}

	public static void setCurrentLocale(String locale) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, k_CURRENT_LOCALE, locale);
	}

	/**
	 * The name of the current event's selected language, or its code when the event does not name
	 * it.
	 */
	public static String getSelectedLocaleName() {
		// Falls back to the raw code, e.g. "de_DE", when there is no current event or no language
		// entry with that code.
		String selected = getCurrentSnapEventSelectedLocale();
		String name = selected;
		MySnapEvent event = getCurrentMySnapEvent();
		if (event != null) {
			// There is no break, so if two entries share the code, the later one's name wins.
			for (Locale locale : event.getAvailableLanguages()) {
				if (locale.getLocale().equals(selected)) {
					name = locale.getName();
				}
			}
			// getCurrentMySnapEvent returned an open record, so it is released here.
			event.invalidate();
		}
		return name;
	}

	/**
	 * Copies the SnapEvents row of the app id into MySnapEvents; false when there is no such row or
	 * the copy fails.
	 */
	public static boolean saveToMySnapEvent(String appId) {
		SnapEvent event = new SnapEvent(appId);
		// Short-circuit: copy runs only when the SnapEvents row exists, and the lookup record is
		// invalidated either way.
		boolean saved = event.exists() && copy(event);
		event.invalidate();
		return saved;
	}

	public static void updateMyEventFromSnapEvent(SnapEvent event) {
		// The result of copy is dropped here, so a failure only shows in the log.
		copy(event);
	}

	/**
	 * Writes the event's values into the MySnapEvent of the same app id, creating it if needed.
	 * Columns the event does not have (pushRegistered) keep their value.
	 */
	private static boolean copy(SnapEvent event) {
		boolean saved = false;
		MySnapEvent myEvent = new MySnapEvent(event.getAppId());
		try {
			// Walks the MySnapEvents column names, so only columns that both tables have are
			// copied, each as a string from getString.
			for (String column : Database.getInstance(Globals.context, DATABASE_NAME).getTable(TABLE_NAME).keySet()) {
				// _id is skipped so the MySnapEvents row keeps its own row id.
				if (!column.equals("_id") && event.containsField(column)) {
					myEvent.setValue(column, event.getString(column));
				}
			}
			myEvent.save();
			saved = true;
		} catch (Exception e) {
			Log.e(TAG, "Unable to save " + event.getAppId() + " to " + TABLE_NAME, e);
		}
		// Runs after the try, so the record is released on success and failure alike.
		myEvent.invalidate();
		return saved;
	}

	public static boolean isMySnapEvent(String appId) {
		MySnapEvent event = new MySnapEvent(appId);
		boolean exists = event.exists();
		event.invalidate();
		return exists;
	}

	/**
	 * "" when no locale was selected for this event.
	 */
	public String getSelectedLocale() {
		return getSelectedLocaleOf(getAppId());
	}

	public void setAsCurrentSnapEvent() {
		setCurrentAppId(getAppId());
	}

	/**
	 * A failure to store the flag is only logged.
	 */
	public void setPushRegistered() {
		// Stored as 1. The value is set on the record even if the save below then fails.
		setValue(PushRegistered, 1);
		try {
			save();
		} catch (Exception e) {
			Log.e(TAG, "Unable to mark push registered for " + getAppId(), e);
		}
	}

	/**
	 * The event's directory, ending in "/".
	 */
	public String getSnapPath() {
		return getEventFolder();
	}

	/**
	 * Language name to locale code; more than one entry means the user has a choice.
	 */
	public JSONObject getLocaleLanguages() {
		JSONObject languages = new JSONObject();
		// Names become JSON keys, so two languages with the same name keep only the last code put.
		// The object is empty when the event has no readable languages.
		for (Locale locale : getAvailableLanguages()) {
			try {
				languages.put(locale.getName(), locale.getLocale());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return languages;
	}
}
