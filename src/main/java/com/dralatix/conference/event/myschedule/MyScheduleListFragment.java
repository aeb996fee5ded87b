/*
 * My Schedule list loaded from two sources merged into one list with day headers.
 * getLoaderContents gathers the meetings and one MySchedule record per event row, sorts them by
 * time of day, and lets Meeting.getMeetingAndMyScheduleAndHeaders group them under their days.
 * onLoaderFinish attaches the adapter and the click handler. The fragment is on the bus only
 * between onResume and onPause, and it refreshes on each resume and on each OTTO_REFRESH post.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleArrayAdapter;
import com.dralatix.generic.loader.ArrayLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.utility.DateTimeExtensions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The My Schedule component: the user's MySchedules rows, the events added from their details and
 * the accepted FaceTime meetings mirrored there, under a header for each day. The drawer asks for
 * a login first (QMComponent.isLoginRequired). A tap opens the event's or the meeting's details.
 */
public class MyScheduleListFragment extends QMListLoaderFragment<QMArrayAdapter<Object>, ArrayList<Object>> {

	@Override
	public void onResume() {
		super.onResume();
		// An event taken out on its details screen leaves the list on the way back, and a FaceTime
		// fetch (a bus refresh) brings the meetings it mirrored here.
		QPOttoBus.getInstance().register(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the register call in onResume, so no post reaches a paused fragment.
		QPOttoBus.getInstance().unregister(this);
	}

	@Subscribe
	public void ottoMessage(Bundle extras) {
		// Bundles without OTTO_REFRESH, or with it set to false, are ignored.
		if (extras.getBoolean(QMBundleKeys.OTTO_REFRESH, false)) {
			refresh();
		}
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<Object>, ArrayList<Object>> getLoaderHelper() {
		return new ArrayLoaderHelperImpl<Object>();
	}

	@Override
	public ArrayList<Object> getLoaderContents() {
		// Meetings come first, then one MySchedule record built from row i of the events cursor
		// for each i.
		ArrayList<ActiveRecord> records = new ArrayList<ActiveRecord>(Meeting.toArrayList(Meeting.getMyScheduleMeetings()));
		Cursor events = Event.getMyScheduleEvents();
		for (int i = 0; i < events.getCount(); i++) {
			records.add(new MySchedule(events, i));
		}
		// In start time order here, the records keep that order within each day when the helper
		// below sorts them by date.
		Collections.sort(records, new Comparator<ActiveRecord>() {
			@Override
			public int compare(ActiveRecord lhs, ActiveRecord rhs) {
				// Zero-padded "HH:mm" values sort correctly as text, for example "09:30" before
				// "14:00". Dates play no part in this comparison.
				return getStartTime(lhs).compareTo(getStartTime(rhs));
			}
		});
		try {
			return Meeting.getMeetingAndMyScheduleAndHeaders(records);
		} catch (NoSuchFieldException e) {
			return new ArrayList<Object>();
		}
	}

	/**
	 * "HH:mm": events keep it so, meetings keep seconds since 1970.
	 */
	private static String getStartTime(ActiveRecord record) {
		// A meeting's start time is formatted with the same pattern, so both kinds compare as
		// equal-length strings.
		return record instanceof Meeting ? DateTimeExtensions.formatTime(record.getLong(Meeting.StartTime), "HH:mm")
				: record.getString(Event.StartTime);
	}

	@Override
	protected void onLoaderFinish(ArrayList<Object> data) {
		String title = L.getString(mContext, L.LABEL_EMPTY_MY_SCHEDULE_TITLE, R.string.LABEL_EMPTY_MY_SCHEDULE_TITLE);
		String subtext = L.getString(mContext, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE);
		// The empty state shows the My Schedule background with a localised title and message.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_my_schedule, title, subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMArrayAdapter<Object> createListAdapter(ArrayList<Object> data) {
		// The adapter gets a list of its own: the loader helper empties it before each new result.
		return new MyScheduleArrayAdapter(mContext, getRowLayout(), new ArrayList<Object>(data));
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Headers are disabled in the adapter, so the item clicked is always a record, and
				// the cast below holds.
				Object item = parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", ((ActiveRecord) item).getId());
				// Meetings open "FaceTimeDetails" and everything else opens "EventDetails", both
				// with the record's id under "ID".
				launchDetailsActivity(bundle, item instanceof Meeting ? "FaceTimeDetails" : "EventDetails");
			}
		};
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected int getRowLayout() {
		// MyScheduleArrayAdapter binds the row ids found in this layout.
		return R.layout.events_row;
	}

	@Override
	protected int getFragmentLayout() {
		// The day headers are rows of the list.
		return R.layout.list_view;
	}
}
