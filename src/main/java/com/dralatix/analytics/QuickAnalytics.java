/*
 * Records analytics calls as JSON-RPC requests in a local SQLite cache and later uploads them in
 * bulk, one session at a time, from a background thread. Every report method builds a parameter
 * list that starts with the app id, a Unix-seconds timestamp, the session id (or a placeholder)
 * and the device id. report then starts a session if none is open and caches the request, tagged
 * with the current session id and upload URL. stopSession clears the session and launches the
 * worker, which uploads and deletes the cached rows of sessions that are no longer open. All state
 * is static and shared with the worker thread, and the cache database is opened only through
 * startSession's init.
 */
package com.dralatix.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.User;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickAnalytics {
	
	
	/**
	 * Re-read on every init; it becomes the first request parameter and the appId column of each
	 * cached row.
	 */
	private static String ANALYTICS_ID;
	private static String ANALYTICS_URL;
	private static final String TAG = QuickAnalytics.class.getSimpleName();
	
	/* JSON RPC Methods */
	private static final String ANALYTICS_METHOD_START_SESSION = "startSession";
	private static final String ANALYTICS_METHOD_STOP_SESSION = "stopSession";
	private static final String ANALYTICS_METHOD_LOCATION_UPDATE = "locationUpdate";
	private static final String ANALYTICS_METHOD_MARK_EVENT = "markEvent";
	private static final String ANALYTICS_METHOD_MARK_EXCEPTION = "markExcept";
	private static final String ANALYTICS_METHOD_MARK_BULK = "markBulk";
		
	
	/**
	 * Stands in for the session id when none is open, so report can find that slot and overwrite
	 * it.
	 */
	private static final String SESSIONID_HOLDER = "sessionidholder";
	
	private static SQLiteDatabase myDatabase = null;
	
	private static final String SYSTEM_NAME = "Android";
	/**
	 * Manufacturer and model are joined by "/" and then every slash and backslash is removed, so
	 * "Maker/M1" becomes "MakerM1".
	 */
	private static final String SYSTEM_MODEL = (Build.MANUFACTURER + "/" + Build.MODEL).replace("\\", "").replace("/", "");
	private static final String SYSTEM_LOCALE = Locale.getSystemLocale();
	private static String APP_VERSION = "";
	private static String SYSTEM_VERSION = android.os.Build.VERSION.RELEASE;
	/**
	 * Stored with every cached row; the worker posts each session's bulk upload to the URL of that
	 * session's first row.
	 */
	private static String URL = "";
	
	/**
	 * Unix seconds at session start; empty after stopSession and null before the first session,
	 * and both count as no open session.
	 */
	private static String SESSION_ID;
	private static String UDID;
	
	private static Context CONTEXT;
	
	/**
	 * Supplies the JSON-RPC id of each cached request and keeps increasing across sessions.
	 */
	private static int counter = 0;
	/**
	 * Holds at most one upload worker; a new one is created only after the previous one has
	 * terminated.
	 */
	private static Thread thread = null;
	
	
	/**
	 * Missing id or URL is only logged, so caching still goes ahead with empty values.
	 */
	private static final void init() {
		
		ANALYTICS_ID = QMSnapBase.getAppId();
		
		if (TextUtils.isEmpty(ANALYTICS_ID)) {
			Log.e(TAG, "ANALYTICS KEY NOT SET!!! Failed to start Analytics.");
		}
		
		ANALYTICS_URL = QMSnapEvent.APPLICATION.ANALYTICS_URL; 
		
		if (TextUtils.isEmpty(ANALYTICS_URL)) {
			Log.e(TAG, "ANALYTICS URL NOT SET!!! Failed to start Analytics");
		}
		
		URL = QMSnapBase.getQSAnalyticsUrl();
		
		initializeCache();
		
	}
	
	/**
	 * Opens the cache once per process and creates the table; the column order (_id, cmd, ...) is
	 * what makes column 1 the cmd column in the worker.
	 */
	private static void initializeCache(){
		if (myDatabase == null){
			myDatabase = SQLiteDatabase.openDatabase(Globals.CUSTOM.DB_LOCATION + "QAcachedb.sql", null, SQLiteDatabase.CREATE_IF_NECESSARY);
			try{
				String stmt = "CREATE TABLE IF NOT EXISTS cache (_id integer NOT NULL PRIMARY KEY  AUTOINCREMENT DEFAULT 1," +
						"cmd VARCHAR(512)," +
						"appId Varchar(100)," +
						"sessionId Varchar(100)," +
						"url Varchar(512));";
					myDatabase.execSQL(stmt);
		    } catch(SQLException ex){
		        Log.e(TAG,ex.getMessage());
		    }  
		}
		
	}
	
	/**
	 * A null context does nothing. The app version and device id are computed once and then kept
	 * for the whole process.
	 */
	public static void startSession(Context context, String extra) {
		if (context != null) {
			init();
			CONTEXT = context;
			if (TextUtils.isEmpty(APP_VERSION)) {
				APP_VERSION = getAppVersion(context);
			}
			if (TextUtils.isEmpty(UDID)) {
				UDID = Installation.id(context).replace("-", "");
			}
			//making sure there is no open session
			if (!TextUtils.isEmpty(SESSION_ID)) {
				// Stopping first caches the stop event under the old id and hands that session to
				// the upload worker.
				stopSession("");
			}
			// Two sessions started within the same second get the same id.
			SESSION_ID = getCurTime();
			LinkedList<Object> params = prepareParams();
			params.add(APP_VERSION);
			params.add(SYSTEM_NAME);
			params.add(SYSTEM_VERSION);
			params.add(SYSTEM_MODEL);
			params.add(SYSTEM_LOCALE);
			// After the four common values, the order sent is version, system name, system
			// version, model, locale, "0", "0", "default", attendee id and extra.
			params.add("0");
			params.add("0");
			params.add("default");
			params.add(User.getUserAttendeeId());
			params.add(extra);
			report(ANALYTICS_METHOD_START_SESSION, params);
		}
	}
	
	/**
	 * The stop event is cached before SESSION_ID is cleared; otherwise report would open a new
	 * session for it. If no session is open, report starts one first, and that new session is
	 * closed here right away.
	 */
	public static void stopSession(String extra) {
		LinkedList<Object> params = prepareParams();
		params.add(extra);
		report(ANALYTICS_METHOD_STOP_SESSION, params);
		SESSION_ID = "";
		clearCachedEvents();
	}
	
	/**
	 * Unlike the other reporters this is an instance method; the longs are sent as quoted strings
	 * because toString quotes every element.
	 */
	public void updateLocation(long curLat, long curLong, String state) {
		LinkedList<Object> params = prepareParams();
		params.add(curLat);
		params.add(curLong);
		params.add(state);
		report(ANALYTICS_METHOD_LOCATION_UPDATE, params);
	}
	
	/**
	 * Falls back to "Version" when the package lookup fails.
	 */
	private static String getAppVersion(Context context) {
	    PackageManager packageManager = context.getPackageManager();
	    String version = "Version";
	    try {
	        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(),0);
	        version = info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return version;
	}
	
	/**
	 * Each data string follows the label, but a null element ends the list in toString, so it and
	 * every later element are dropped.
	 */
	public static void reportEvent(String eventLabel, String ...eventData) {
		LinkedList<Object> params = prepareParams();
		params.add(eventLabel);
		if (eventData != null) {
			for (String data: eventData) {
				params.add(data);
			}
		}
		report(ANALYTICS_METHOD_MARK_EVENT, params);
	}
	
	public void reportException(String type, String stackTrace) {
		LinkedList<Object> params = prepareParams();
		params.add(type);
		params.add(stackTrace);
		report(ANALYTICS_METHOD_MARK_EXCEPTION, params);
	}
	
	/**
	 * report depends on this fixed order: the placeholder at index 2, the app id two slots before
	 * it and the device id one slot after it.
	 */
	private static LinkedList<Object> prepareParams() {
		LinkedList<Object> params = new LinkedList<Object>();
		params.add(ANALYTICS_ID);
		params.add(getCurTime());
		if (TextUtils.isEmpty(SESSION_ID)) {
			params.add(SESSIONID_HOLDER);
		} else {
			params.add(SESSION_ID);
		}
		params.add(UDID);
		return params;
	}
	
	/**
	 * Every element is quoted and escaped as a JSON string. The first null ends the list and drops
	 * the rest. For example, {"a", 5} gives ["a", "5"].
	 */
	private static String toString(Object[] params) {
		String p = "[";
		for (int i=0; i<params.length; i++) {
			Object obj = params[i];
			if (obj == null) {
				break;
			}
			if (i > 0) {
				p = p + ", ";
			}
			p = p + JSONObject.quote(obj.toString());
		}
		p = p + "]";
		return p;
	}
	
	/**
	 * Whole seconds since the epoch, as a decimal string.
	 */
	private static String getCurTime() {
		return new Long(System.currentTimeMillis()/1000).toString();
	}
	
	/**
	 * With no open session it falls back to Globals.context, starts a session and patches the
	 * prefix; if there is no context at all, the event is dropped.
	 */
	private static void report(String method, LinkedList<Object> params) {

		if (TextUtils.isEmpty(SESSION_ID)) {
			if (CONTEXT == null) {
				CONTEXT = Globals.context;
			}
			if (CONTEXT != null) {
				startSession(CONTEXT, "");
				// The prefix puts the placeholder at index 2, ahead of all user data, so indexOf
				// finds it there: index 0 gets the app id, 2 the session id and 3 the device id.
				int index = params.indexOf(SESSIONID_HOLDER);
				if (index != -1) {
					// appId and UDID were read before the session started, when they may not be set.
					params.set(index - 2, ANALYTICS_ID);
					params.set(index, SESSION_ID);
					params.set(index + 1, UDID);
				}
			} else {
				// a session cannot be started without a context
				return;
			}
		}
		
		// Events are only stored here; nothing is sent until a worker runs after a session stops.
		cacheEvent(method, params.toArray());
		
	}
	
	//uploads the cached events of finished sessions and removes them from the DB
	private static void clearCachedEvents() {
		// A Thread cannot be restarted, so a finished worker is replaced by a new one.
		if (thread == null || thread.getState() == Thread.State.TERMINATED) {
			thread = (new QuickAnalytics()).new JSONRPCWorker();
		}
		//start the worker unless it is already running
		if(thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}
	
	/**
	 * An inner class, so clearCachedEvents needs a throwaway QuickAnalytics instance to create it.
	 */
	public class JSONRPCWorker extends Thread {

		@Override
		public void run() {
			Cursor cursor;
			while(true){
				// Selects every row of one cached session.
				String sql = "select * from cache where sessionId in (select distinct sessionId from cache limit 1)";
				cursor = myDatabase.rawQuery(sql, null);
				if (cursor.getCount() != 0){
					cursor.moveToFirst();
					// Reaching the open session ends the pass, and its rows stay cached until a
					// later stop.
					if (cursor.getString(cursor.getColumnIndex("sessionId")).equals(SESSION_ID)){
						cursor.close();
						break;
					}
					ConnectivityManager conn = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conn != null){
						boolean wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null;
						// && binds tighter than ||, so this reads as (Wi-Fi present and connected)
						// or (mobile present and connected); with neither, the cache is left for
						// later.
						if (wifi && (conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)||
									 (conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)){
							
							// The payload is the session's app id, the current device id, "SILENT"
							// and then each cached request object; rows whose cmd does not parse
							// are skipped.
							JSONArray params = new JSONArray();
							params.put(cursor.getString(cursor.getColumnIndex("appId")));
							params.put(UDID);
							params.put("SILENT");
							for (int i = 0; i < cursor.getCount(); i++){
								String jsonString = cursor.getString(1);
								try {
									JSONObject obj = new JSONObject(jsonString);
									params.put(obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								cursor.moveToNext();
							}
							cursor.moveToFirst();
							
							JSONRPCClient client = JSONRPCClient.create(cursor.getString(cursor.getColumnIndex("url")));
							try {
								JSONObject result = (JSONObject) client.call(ANALYTICS_METHOD_MARK_BULK, "1234", params);
								Log.i(TAG, "Bulk upload: " + result.toString());
							} catch (JSONRPCException e) {
								e.printStackTrace();
								Log.e(TAG, "Failed to report cached events - " + e.getMessage());
							} catch (SQLException e){
								e.printStackTrace();
								Log.e(TAG, "Failed to delete contents from Cache - " + e.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, "Failed to report cached events - " + e.getMessage());
							} finally{
								// Runs whether or not the upload succeeded, so the session's rows
								// are removed either way and the loop moves on to another session.
								String delsql = "DELETE from cache where sessionId in (select distinct sessionId from cache limit 1)";
								myDatabase.execSQL(delsql);
							}
						}else{
							break;
						}
					}else{
						break;
					}
				} else {
					break;
				}
				cursor.close();
			}
			cursor.close();
		}
	}
	
	/**
	 * The parameters are quoted by toString and then parsed back, so every value in the stored
	 * request is a string. An insert or JSON failure is only logged, and the event is lost.
	 */
	private static void cacheEvent(String method, Object[] params) {
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("id", String.valueOf(counter++));
			jsonRequest.put("method", method);
			String jsonString = toString(params);
			jsonRequest.put("params", new JSONArray(jsonString));
			
			ContentValues values = new ContentValues();
			values.put("cmd", jsonRequest.toString());
			values.put("appId", ANALYTICS_ID);
			values.put("sessionId", SESSION_ID);
			values.put("url", URL);
			
			if(myDatabase.insert("cache", null, values) == -1){
				Log.e(TAG, "Failed to cache analytics data - " + values.toString());
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "Failed to cache analytics data - " + e.getMessage(),e);
		}
	}
	
	public static String getSessionId(){
		return SESSION_ID;
	}
	
	public static String getUDID(){
		return UDID;
	}
}
