/*
 * Checks that a meeting requested and accepted over the server's JSON-RPC API, before the app
 * starts, reaches the Quick Meetings pager after Anna logs in. It appears in the My Schedule tab
 * under tomorrow's header, and in the Meetings tab, where the booked slot is titled with Ben's
 * name ahead of two open ones.
 */
package com.dralatix.conference.event.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.dralatix.conference.facetime.FaceTimeDetailsActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class QuickMeetingsTest extends AppTestCase {

	@Test
	public void anAcceptedMeetingShowsInBothTabsWithoutTheFaceTimeScreenOpenedFirst() throws Exception {
		// Anna asks for Ben's first slot, tomorrow at 10:00, and Ben accepts.
		JSONRPCClient rpc = JSONRPCClient.create(mServer.getRpcUrl() + "/pharma2014/1");
		// The arguments name requester A1, owner A2 and slot TS1. The returned requestId is what
		// Ben's accept call needs.
		String requestId = ((JSONObject) rpc.call("requestAppointment", "", "A1", "A2", "TS1")).getString("requestId");
		rpc.call("acceptAppointmentRequest", "", "A2", requestId);

		MainDrawerActivity drawer = startToDrawer();
		assertTrue(tapInDrawer(drawer, "Quick Meetings") instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		Fragment pager = content(drawer);
		assertTrue(pager instanceof MyScheduleAndMeetingsPagerFragment);
		ViewGroup strip = (ViewGroup) pager.getView().findViewById(R.id.fixed_tabs);
		assertEquals("My Schedule", text(strip.getChildAt(0)));
		assertEquals("Meetings", text(strip.getChildAt(1)));

		List<Fragment> tabs = pager.getChildFragmentManager().getFragments();
		// Row 0 is the day header and row 1 the meeting, titled with the other attendee's name.
		assertEquals(Arrays.asList(day(1, "EEEE MMMM d"), "Ben Carter"), texts(list(tabs.get(0)), R.id.eventRowTitle));
		assertEquals("10:00 AM - 10:30 AM", text(row(list(tabs.get(0)), 1).findViewById(R.id.eventRowScheduledTime)));
		// The meeting opens the FaceTime details directly, although the Facetime screen was never
		// opened in this run.
		assertTrue(tapRow(list(tabs.get(0)), 1) instanceof FaceTimeDetailsActivity);
		assertEquals(Arrays.asList("Ben Carter", "Available", "Available"), texts(list(tabs.get(1)), R.id.facetimeRowTitle));
	}
}
