/*
 * Calls LoginModule.login through a real JSONRPCWebService against the stub server. A recording
 * callback checks that the raw JSON reply arrives before the stored attendee list, and the test
 * checks that the token and the schedule rows reach the user database.
 */
package com.dralatix.webservice;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.AppTestCase;
import com.dralatix.webservice.module.LoginModule;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

/**
 * A module's call through JSONRPCWebService to the local server: the reply reaches the module,
 * which writes the database, and then the callback on the main thread. (ApplicationStartTest and
 * FaceTimeTest take the failing calls and the FaceTime schedule through the screens.)
 */
public class JSONRPCWebServiceTest extends AppTestCase {

	/**
	 * Each callback appends its mark, so one string comparison checks both the order and the
	 * number of calls.
	 */
	private final StringBuilder mCalls = new StringBuilder();
	private JSONObject mJson;
	private ArrayList<? extends ActiveRecord> mList;

	private final WebServiceCallback mCallback = new WebServiceCallbackAdapter() {
		@Override
		public void webServiceCalbackWithJson(JSONObject json, Bundle bundle) {
			mCalls.append("json;");
			mJson = json;
		}

		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle) {
			mCalls.append("list;");
			mList = list;
		}
	};

	@Test
	public void loginWithTheScheduleIsStoredFromTheServer() throws Exception {
		// Runs the configuration parser directly, because no screen starts the app in this test.
		QMGlobalsXMLParser.start(Globals.context);
		LoginModule.login(new JSONRPCWebService(mCallback), "anna", "anna2014", true);
		// The reply is handled in the background, so settle waits for it and for the callbacks
		// posted to the main looper.
		settle();
		assertEquals("json;list;", mCalls.toString());
		Attendee anna = (Attendee) mList.get(0);
		assertEquals("A1", anna.getString("attendeeId"));
		assertEquals(mJson.getString("token"), User.getUserAuthenticationToken());
		// Only rows for A1 not added by the user are counted, which should equal the reply's
		// schedule entries.
		assertEquals(mJson.getJSONArray("MySchedules").length(), count("MySchedules", "attendeeId = 'A1' AND userAdded = '0'"));
	}

	private static int count(String table, String where) {
		Cursor cursor = Database.getInstance(Globals.context, Database.USER_DB_NAME).runQuery("SELECT * FROM " + table + " WHERE " + where);
		int count = cursor.getCount();
		// The cursor is closed before returning, so no handle outlives the test.
		cursor.close();
		return count;
	}
}
