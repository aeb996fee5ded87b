/*
 * Shows one event's details and, for a logged-in user where the component allows it, one
 * action-bar item that adds the event to My Schedule or removes it. onCreate builds the Event from
 * the intent's "ID" and then runs setupActivity, bindContents and styleViews in that order.
 * bindContents writes into the TextView fields that setupActivity finds, so it must come after it.
 * The menu is rebuilt from MySchedule's current state each time it is created. A tap on the item
 * toggles that state and then asks for a rebuild, so the item's title changes between add and
 * remove.
 */
package com.dralatix.conference.event;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * The "EventDetails" screen: title, day, times, location with venue and description of the event
 * whose row id comes as the long "ID". Where the component's "AddToMySchedule" argument is true, a
 * logged-in user can add the event to My Schedule or take it out again.
 */
public class EventDetailsActivity extends QMDetailsActivity {

	private TextView mTitleTextView;
	private TextView mDayTextView;
	private TextView mTimeTextView;
	private TextView mLocationTextView;
	private TextView mDescriptionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupActivity calls findViewById, or every view field
		// would be null.
		setContentView(R.layout.event_details);
		// An unknown id loads no row, and onStart then closes the screen.
		mDetailObject = new Event(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.eventTitleTextView);
		mDayTextView = (TextView) findViewById(R.id.eventDayTextView);
		mTimeTextView = (TextView) findViewById(R.id.eventTimeTextView);
		mLocationTextView = (TextView) findViewById(R.id.eventLocationTextView);
		mDescriptionTextView = (TextView) findViewById(R.id.eventDescriptionTextView);
	}

	@Override
	protected void bindContents() {
		Event event = (Event) mDetailObject;
		TextUtility.setText(mTitleTextView, event.getString(Event.Title));
		// The day is formatted as the full weekday, the full month name and the day of the month
		// without a leading zero.
		TextUtility.setText(mDayTextView, DateTimeExtensions.formatDateString(event.getString(Event.EventDate), "EEEE MMMM d"));
		String startTime = DateTimeExtensions.formatTime(event.getString(Event.StartTime));
		String endTime = DateTimeExtensions.formatTime(event.getString(Event.EndTime));
		// The two formatted times are joined as "start - end" and shown on one line.
		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
		TextUtility.setText(mDescriptionTextView, event.getString(Event.Description));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// qComponent may be null, so it is checked first. The item appears only when the
		// component's AddToMySchedule argument is true (false when absent) and a user is logged
		// in.
		if (qComponent != null && qComponent.getArgumentBoolean(QMComponentKeys.EventKeys.ADD_TO_MY_SCHEDULE, false)
				&& User.getUserLoggedIn()) {
			// Both titles use the same item id, R.id.my_schedule, so onOptionsItemSelected needs
			// only one check whichever title is showing.
			MenuItem item = MySchedule.isInMySchedule(mDetailObject.getObjectId())
					? menu.add(Menu.NONE, R.id.my_schedule, Menu.NONE, L.getString(L.BUTTON_REMOVE_FROM_MY_SCHEDULE, getString(R.string.BUTTON_REMOVE_FROM_MY_SCHEDULE)))
					: menu.add(Menu.NONE, R.id.my_schedule, Menu.NONE, L.getString(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE)));
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		// Returning true shows the menu even when no item was added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item, such as the home button, is left to the parent.
		if (item.getItemId() != R.id.my_schedule) {
			return super.onOptionsItemSelected(item);
		}
		try {
			// A failure is only logged, so the screen stays open. The rebuilt menu then shows
			// whatever state MySchedule reports.
			MySchedule.addOrRemoveEvent((Event) mDetailObject);
		} catch (Exception e) {
			Log.e("EventDetailsActivity", "My Schedule not changed", e);
		}
		// The item's title follows the new state.
		supportInvalidateOptionsMenu();
		return true;
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected String getAnalyticsViewKey() {
		// This screen reports under the primary details key.
		return QMAnalytics.KEYS.DETAILS_PRIMARY;
	}

}
