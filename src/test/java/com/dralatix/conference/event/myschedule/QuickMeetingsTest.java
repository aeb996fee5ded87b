package com.dralatix.conference.event.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;

import java.util.List;

public class QuickMeetingsTest extends AppTestCase {

	@Test
	public void theDrawerOpensMyScheduleAndMyMeetingsAsTwoTabs() {
		MainDrawerActivity drawer = startToDrawer();
		assertTrue(tapInDrawer(drawer, "Quick Meetings") instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		Fragment pager = content(drawer);
		assertTrue(pager instanceof MyScheduleAndMeetingsPagerFragment);

		ViewGroup strip = (ViewGroup) pager.getView().findViewById(R.id.fixed_tabs);
		assertEquals("My Schedule", text(strip.getChildAt(0)));
		assertEquals("Meetings", text(strip.getChildAt(1)));
		List<Fragment> tabs = pager.getChildFragmentManager().getFragments();
		assertTrue(tabs.get(0) instanceof MyScheduleListFragment);
		assertTrue(tabs.get(1) instanceof MyMeetingsListFragment);
		// Neither list has rows yet: My Schedule is kept on the device and no meeting is linked to Anna.
		for (Fragment tab : tabs) {
			assertEquals(0, list(tab).getAdapter().getCount());
		}
	}
}
