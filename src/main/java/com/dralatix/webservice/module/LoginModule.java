/*
 * Sends login and forgot-password requests, and stores what a login reply returns. login keeps the
 * username, password and get-info flag for getLoginParams, while forgetPassword keeps only the
 * address for getForgetPasswordParams. A login reply saves the new auth token and replaces the
 * stored MySchedules rows. It is then returned as a list holding one attendee.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModule extends WebServiceModule {
	private static final String TAG = LoginModule.class.getSimpleName();
	
	/**
	 * Each instance fills only the fields of its own request, and the others stay null.
	 */
	private String mUsername, mPassword, mEmail;
	private boolean mGetInfo;
	
	public static void login(WebService ws, String un, String pwd, boolean getInfo) {
		LoginModule module = new LoginModule(un, pwd, getInfo);
		ws.requestAsynchronously(METHOD_TYPES.LOGIN, module, false);
	}
	
	public static void forgetPassword(WebService ws, String un){
		// The un argument is stored as mEmail and sent as the only param.
		LoginModule module = new LoginModule(un);
		ws.requestAsynchronously(METHOD_TYPES.FORGET_PASSWORD, module, false);
	}
	
	private LoginModule(String username, String password, boolean getInfo) {
		mUsername = username;
		mPassword = password;
		mGetInfo = getInfo;
	}
	
	private LoginModule(String email){
		mEmail = email;
	}
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int method,	JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> incomingQuickStartObjects = null;
		
		// Only a login reply yields records, and FORGET_PASSWORD returns null.
		switch (method) {
		case METHOD_TYPES.LOGIN:
			incomingQuickStartObjects = handleLoginResponse(response, bundle);
			break;
		default:
			break;
		
		}
		return incomingQuickStartObjects;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		RequestBundle bundle = null;
		switch (method) {
		case METHOD_TYPES.LOGIN:
			bundle = getLoginParams(method);
			break;
		case METHOD_TYPES.FORGET_PASSWORD:
			bundle = getForgetPasswordParams(method);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
		}
		return bundle;
	}
	
	private RequestBundle getLoginParams(int method) {
		// Example: getInfo true sends "1" and false sends "0". The third param is always empty,
		// and the analytics session id and device id close the list.
		Object[] params = new Object[] { mUsername, mPassword, "", mGetInfo ? "1" : "0", QuickAnalytics.getSessionId(), QuickAnalytics.getUDID() };
		return new RequestBundle(METHOD_NAMES.LOGIN, method, "", params);
	}
	
	
	private RequestBundle getForgetPasswordParams(int method){
		Object[] params = {mEmail };
		return new RequestBundle(METHOD_NAMES.FORGET_PASSWORD, method, "", params);
	}

	private ArrayList<? extends ActiveRecord>  handleLoginResponse(JSONObject response, Bundle bundle) throws JSONException {
		 
		 Iterator<?> iter = response.keys();
		 ActiveRecord attendee = null;
		 JSONArray msJSONArray;
		 // Each recognised key is handled on its own, and unknown keys are ignored.
		 while( iter.hasNext() ) {
			 String key = (String) iter.next();
			 if ( key.equals("attendee") ) {
				JSONObject jsonObj = response.getJSONObject(key);
				attendee = new Attendee(jsonObj);  
			 } else if ( key.equals("MySchedules") ) {
				 msJSONArray = response.getJSONArray(key);
				 int size = msJSONArray.length();
				 // The table is cleared only when the reply has "MySchedules", so a reply without
				 // it keeps the stored rows.
				 Database.clearTable(QMSnapBase.getAppId(), "MySchedules","UserInfoDB.db");
				 JSONObject jsonObj;
				 for(int i=0; i<size; i++) {
					 // An entry that is no object throws JSONException out of the method, leaving
					 // the table with only the rows saved so far.
					 jsonObj = msJSONArray.getJSONObject(i);
					MySchedule mySchedule = new MySchedule(jsonObj, Database.TABLES_INFO.TABLES.MySchedules.toString()); 
					// Rows from login are marked userAdded "0". A row that fails to save is
					// skipped.
					mySchedule.setValue("userAdded", "0");
					try {
						mySchedule.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			 } else if ( key.equals("token") ) {
				 // Stored via toString, so a numeric token becomes its string form. Later requests
				 // read it through getUserAuthenticationToken.
				 User.setUserAuthenticationToken(response.get(key).toString());
			 }
		 }
		 ArrayList<ActiveRecord> results = null;
		 // Without an "attendee" key the method returns null rather than an empty list.
		 if( attendee != null ){
			 results = new ArrayList<ActiveRecord>();
			 results.add(attendee);
		 }
		 return results;
	}
	


}
