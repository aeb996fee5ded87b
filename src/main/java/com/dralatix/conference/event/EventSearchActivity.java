/*
 * Search screen that narrows the events list by title as the user types. bindListViewContents
 * creates the adapter from the title query with an empty term, which is the full list.
 * bindContents sets the hint and attaches a text watcher that hands each edit to the adapter's
 * filter. The watcher reads mEventAdapter only once the text changes, so the adapter must exist by
 * then. A tap opens the "EventDetails" component with the row's id.
 */
package com.dralatix.conference.event;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

/**
 * The "EventSearch" screen: the events whose title contains the typed text, all of them while the
 * field is empty. The adapter's filter runs the title query.
 */
public class EventSearchActivity extends QMListActivity {

	private EditText mSearchEditText;
	private EventRowCursorAdapter mEventAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_search);
		setupActivity();
		// The row layout is given to the list here; bindContents follows.
		setRowContentView(R.layout.events_row);
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH_EVENT_PLACEHOLDER, R.string.LABEL_SEARCH_EVENT_PLACEHOLDER));
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole current text is passed each time, not just the change, so every filter
				// run starts from the full event set.
				mEventAdapter.getFilter().filter(s.toString());
			}
		});
	}

	@Override
	protected void bindListViewContents(int layout) {
		mEventAdapter = new EventRowCursorAdapter(this, Event.getEventsListFilterByTitle(""), layout);
		// The no-results label shows whenever the filtered cursor has no rows.
		setListAdapter(mEventAdapter, 0, L.getString(this, L.LABEL_SEARCH_NO_RESULTS, R.string.LABEL_SEARCH_NO_RESULTS), null);
		// The click listener is attached here, together with the adapter.
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor the adapter holds.
		mEventAdapter.changeCursor(null);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id goes to the "EventDetails" component under the key "ID".
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "EventDetails");
			}
		};
	}

}
