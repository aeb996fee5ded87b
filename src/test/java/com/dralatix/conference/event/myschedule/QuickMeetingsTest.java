package com.dralatix.conference.event.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;

import java.util.List;

public class QuickMeetingsTest extends AppTestCase {

	@Test
	public void theDrawerOpensMyScheduleAndMyMeetingsAsTwoTabs() {
		MainDrawerActivity drawer = startToDrawer();
		ListView items = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if ("Quick Meetings".equals(((DrawerItem) items.getAdapter().getItem(i)).getTitle())) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
			}
		}
		assertTrue(settle() instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		Fragment pager = drawer.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(pager instanceof MyScheduleAndMeetingsPagerFragment);

		ViewGroup strip = (ViewGroup) pager.getView().findViewById(R.id.fixed_tabs);
		assertEquals("My Schedule", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Meetings", ((TextView) strip.getChildAt(1)).getText().toString());
		List<Fragment> tabs = pager.getChildFragmentManager().getFragments();
		assertTrue(tabs.get(0) instanceof MyScheduleListFragment);
		assertTrue(tabs.get(1) instanceof MyMeetingsListFragment);
		// Neither list has rows yet: My Schedule is kept on the device and no meeting is linked to Anna.
		for (Fragment tab : tabs) {
			assertEquals(0, ((ListView) tab.getView().findViewById(R.id.listView)).getAdapter().getCount());
		}
	}
}
