/*
 * Gives the fixed tab strip one inflated tab button per position, labeled with that position's
 * date string reformatted as abbreviated weekday, month and day.
 */
package com.dralatix.conference.event.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class EventFixedTabsAdapter implements TabsAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<String> eventDates = null;
	public EventFixedTabsAdapter(LayoutInflater inflater,  ArrayList<String> eventDates){
		this.inflater = inflater;
		this.eventDates = eventDates;
	}
	
	@Override
	public View getView(int position) {
		ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
		// A position past the end of eventDates still gets a tab, but the tab has no text.
		if(position < eventDates.size())
			tab.setText(DateTimeExtensions.formatDateString(eventDates.get(position),"EEE, MMM d"));
		return tab;
	}
}
