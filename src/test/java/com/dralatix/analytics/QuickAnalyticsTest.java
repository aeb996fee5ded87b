/*
 * Robolectric tests of QuickAnalytics against the stub server. They drive sessions through the app
 * or directly, let background work finish with settle, then read back the JSON-RPC commands the
 * server recorded. sent and describe reduce each command to its method and, for markEvent, the
 * non-empty label and data after the four fixed params, so one string assertion checks both order
 * and content. network switches the shadowed connectivity state, which the offline test uses to
 * hold the cache back. Each test starts the configuration through QMGlobalsXMLParser.start or
 * startToDrawer before it reports events.
 */
package com.dralatix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.stubserver.StubServer;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events are cached per session and reach the server's markBulk when the session
 * stops, while the device is online.
 */
public class QuickAnalyticsTest extends AppTestCase {

	@Test
	public void aSessionsEventsReachTheServerWhenTheEventIsLeft() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		// Each component's events go under the names application.xml gives them.
		tapInDrawer(drawer, "Speakers");
		tapInDrawer(drawer, "Exhibitors");
		QMAnalyticsHelper.reportAnalytics(Globals.context, "Logon", "success:primary", "");
		// Resetting the snap app leaves the event, which stops the session and sends the cached
		// events.
		QMSnapApp.reset();
		settle();
		// sent() is also the failure message, so a failed check shows the whole sequence; contains
		// still allows startSession in front.
		assertTrue(sent(), sent().contains("markEvent:Speakers list, markEvent:Exhibitors list, markEvent:Login success, stopSession"));
		List<JSONObject> sent = mServer.getData().getAnalytics();
		JSONObject start = sent.get(0);
		assertEquals("startSession", start.getString("method"));
		assertEquals("stopSession", sent.get(sent.size() - 1).getString("method"));
		for (JSONObject command : sent) {
			// Each command carries appId, time, session id and the device's id.
			JSONArray params = command.getJSONArray("params");
			assertEquals(start.getString("appId"), params.getString(0));
			assertEquals(start.getJSONArray("params").getString(2), params.getString(2));
			// The device id is sent without its dashes.
			assertEquals(Installation.id(Globals.context).replace("-", ""), params.getString(3));
		}
	}

	@Test
	public void nothingIsSentWhileOfflineAndTheSessionFollowsOnceOnline() throws Exception {
		QMGlobalsXMLParser.start(Globals.context);
		QuickAnalytics.startSession(Globals.context, "");
		QuickAnalytics.reportEvent("Offline");
		// With wifi and mobile both down, the stop finds no connection and nothing leaves the
		// cache.
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		QuickAnalytics.stopSession("");
		settle();
		assertEquals(0, mServer.getData().getAnalytics().size());

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		QuickAnalytics.startSession(Globals.context, "");
		QuickAnalytics.stopSession("");
		settle();
		// The first session's three cached commands go out before the new session's two, in the
		// order they were made.
		assertEquals("[startSession, markEvent:Offline, stopSession, startSession, stopSession]", sent());
	}

	@Test
	public void theFirstEventOfAColdStartQuotesAndBackslashesAndTheEventsAfterAMalformedRowAreSent() throws Exception {
		QMGlobalsXMLParser.start(Globals.context);
		// The first event starts the session itself.
		QuickAnalytics.reportEvent("First", "cold");
		// Quotes and a backslash must reach the server unchanged, as the expected string below
		// shows.
		QuickAnalytics.reportEvent("Quote", "say \"hi\" in C:\\talks");
		// A cached row that is no JSON, as an earlier version of the app could leave, is skipped.
		SQLiteDatabase cache = SQLiteDatabase.openDatabase(Globals.CUSTOM.DB_LOCATION + "QAcachedb.sql", null, 0);
		// Copying appId, sessionId and url from an existing row ties the bad row to this session,
		// so it is read along with the real ones.
		cache.execSQL("INSERT INTO cache (cmd, appId, sessionId, url) SELECT 'not json', appId, sessionId, url FROM cache LIMIT 1");
		cache.close();
		QuickAnalytics.reportEvent("After");
		QuickAnalytics.stopSession("");
		settle();
		assertEquals("[startSession, markEvent:First:cold, markEvent:Quote:say \"hi\" in C:\\talks, markEvent:After, stopSession]", sent());
		// Index 1 is the first markEvent; it has to carry the session id that startSession got,
		// and the device id.
		JSONArray first = mServer.getData().getAnalytics().get(1).getJSONArray("params");
		assertEquals(mServer.getData().getAnalytics().get(0).getJSONArray("params").getString(2), first.getString(2));
		assertEquals(Installation.id(Globals.context).replace("-", ""), first.getString(3));
	}

	/**
	 * An analyticsURL in application.xml, with no rpcurl for analytics, is where the session goes.
	 */
	@Test
	public void theConfiguredAnalyticsUrlReceivesTheSession() throws Exception {
		StubServer analyticsServer = StubServer.start(0);
		try {
			// The analytics url is spliced in right after rpcVersion in the shipped
			// application.xml.
			installApplicationXml(shippedApplicationXml().replace("rpcVersion=\"1\"", "rpcVersion=\"1\" analyticsURL=\""
			        + analyticsServer.getBaseUrl() + "/rpc\""));
			QMGlobalsXMLParser.start(Globals.context);
			QuickAnalytics.startSession(Globals.context, "");
			QuickAnalytics.reportEvent("Configured");
			QuickAnalytics.stopSession("");
			settle();
			// The main stub server gets nothing; the configured server receives the start, the
			// event and the stop.
			assertEquals("[]", sent());
			assertEquals(3, analyticsServer.getData().getAnalytics().size());
		} finally {
			analyticsServer.stop();
			// The next start's application.xml names no analytics url.
			QMSnapEvent.APPLICATION.ANALYTICS_URL = "";
		}
	}

	private String sent() throws Exception {
		List<String> sent = new ArrayList<String>();
		for (JSONObject command : mServer.getData().getAnalytics()) {
			sent.add(describe(command));
		}
		return sent.toString();
	}

	/** The method, and for an event its label and data. */
	private static String describe(JSONObject command) throws Exception {
		String text = command.getString("method");
		if ("markEvent".equals(text)) {
			JSONArray params = command.getJSONArray("params");
			// Params from index 4 on are the event's label and data, and empty ones are left out:
			// reportEvent("First", "cold") reads markEvent:First:cold, reportEvent("After") reads
			// markEvent:After.
			for (int i = 4; i < params.length(); i++) {
				text += params.getString(i).length() > 0 ? ":" + params.getString(i) : "";
			}
		}
		return text;
	}

	private static void network(int type, NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) Globals.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}
}
