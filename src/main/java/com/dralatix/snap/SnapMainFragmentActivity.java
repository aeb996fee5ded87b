/*
 * Drives one screen through loading, list, network error and downloading states, which share the
 * title, progress bar, confirm button and list; each show method sets one state. refresh asks
 * SnapFactory for the events, and its callbacks fill mEvents and the adapter on the UI thread. A
 * tap goes through openEvent to a launch, the password dialog or downloadSnapEvent. Download
 * progress, success, failure and cancel arrive through the registered receiver. isDownloading
 * stops list answers and refreshes from replacing the download screen.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.snap.dialogfragment.SnapLockedDialogFragment;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

/**
 * The event chooser of the multi-event app: lists the server's snap events, downloads the one
 * tapped (a locked one after SnapLockedDialogFragment accepted its password) and opens it. It
 * stays below the event, which comes back here when it is left.
 */
public class SnapMainFragmentActivity extends QMActionBarFragmentActivity
		implements SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {

	private TextView mMsgTitle;
	private ProgressBar mProgressBar;
	private Button mConfirmBtn;
	private ListView mEventList;

	/**
	 * Built in setupActivity, and its callbacks come back to this activity.
	 */
	private SnapFactory mFactory;

	/**
	 * Registered in onCreate and unregistered in onDestroy. It passes download events to the
	 * OnDownloadReceiver methods below.
	 */
	private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;

	/**
	 * Events of the last list, in the order shown.
	 */
	private ArrayList<SnapEvent> mEvents = new ArrayList<SnapEvent>();

	/**
	 * True from showDownloading until a show method resets it. While it is true, refresh does
	 * nothing and list answers don't change what is shown.
	 */
	private boolean isDownloading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_main);

		mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
		mSnapDownloadReceiverHelper.register(this);

		// setupActivity finds the views and builds mFactory, and it must run before bindContents
		// uses mEventList.
		setupActivity();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mMsgTitle = (TextView) findViewById(R.id.msgTitle);
		mProgressBar = (ProgressBar) findViewById(R.id.downloadingProgress);
		mConfirmBtn = (Button) findViewById(R.id.confirmBtn);
		mEventList = (ListView) findViewById(R.id.snapEventList);

		mFactory = new SnapFactory(this, this, null, null);
	}

	@Override
	protected void bindContents() {
		mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match mEvents because the adapter's names were added in the same
				// order.
				openEvent(mEvents.get(position));
			}
		});
	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The events are asked for each time the screen comes back, including after the user
		// leaves an event.
		refresh();
	}

	/**
	 * Asks the server for the events again, unless a download is running.
	 */
	@Override
	public void refresh() {
		if (!isDownloading) {
			if (Globals.isOnline(this)) {
				TextUtility.setText(mMsgTitle, "Loading");
				// The list is left as it is while loading. showEvents or showNetworkError settles
				// the screen when the answer comes.
				mProgressBar.setVisibility(View.GONE);
				mConfirmBtn.setVisibility(View.GONE);
				SnapModule.getSnapEvents(mFactory.getSnapEventsWebService());
			} else {
				showNetworkError();
			}
		}
	}

	/**
	 * A downloaded event opens at once; a locked one asks for its password first.
	 */
	private void openEvent(SnapEvent event) {
		String appId = event.getAppId();
		MySnapEvent myEvent = new MySnapEvent(appId);
		// An event counts as downloaded only when both its MySnapEvent row and its own database
		// exist. A row without a database is downloaded again.
		boolean downloaded = myEvent.exists() && Database.isDatabaseAvailable(appId);
		// The probe is only read, so it is invalidated at once.
		myEvent.invalidate();

		if (downloaded) {
			launchSnapEvent(appId);
		} else if (event.getBoolean("isLocked")) {
			// Only the app id goes to the dialog, and the accepted password comes back through
			// downloadSnapEvent.
			launchDialog(SnapLockedDialogFragment.newInstance(appId), "locked");
		} else {
			downloadSnapEvent(appId, "");
		}
	}

	/**
	 * Downloads the event in the language it has selected, else the one matching the device.
	 * @param password the password SnapLockedDialogFragment had accepted, "" for an open event
	 */
	public void downloadSnapEvent(String appId, String password) {
		if (!Globals.isOnline(this)) {
			showNetworkError();
		} else if (MySnapEvent.saveToMySnapEvent(appId)) {
			MySnapEvent event = new MySnapEvent(appId);
			if (TextUtils.isEmpty(event.getSelectedLocale())) {
				// With no language chosen yet, the event's language that matches the device locale
				// is saved. When none matches (null), no language is set and the download still
				// starts.
				String locale = event.getSnapEventAvailableLocale(Locale.getSystemLocale());
				if (locale != null) {
					MySnapEvent.setCurrentSelectedLocale(locale, appId);
				}
			}
			// The screen switches before the service starts, so isDownloading already holds when
			// progress or a list answer arrives.
			showDownloading();
			SnapEventDownloadService.startDownload(this, event, password);
			// Invalidated only after startDownload has been handed the event.
			event.invalidate();
		}
	}

	/**
	 * Makes the event current, reads its configuration and opens its home screen on top of this
	 * one. Its language was chosen when it was downloaded.
	 */
	private void launchSnapEvent(String appId) {
		MySnapEvent.setCurrentAppId(appId);
		QMGlobalsXMLParser.start(this);

		// The screen is reset to the list first, so coming back from the event shows the list and
		// not the download screen. This also clears isDownloading.
		showEvents();
		Bundle qBundle = new Bundle();
		qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		launchDetailsActivity(qBundle, QMComponentKeys.getMainEventQMComponentKey(this));
	}

	private void showEvents() {
		isDownloading = false;
		// An empty answer shows "No events" over an empty list.
		TextUtility.setText(mMsgTitle, mEvents.isEmpty() ? "No events" : "Choose an event");
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setVisibility(View.GONE);
		mEventList.setVisibility(View.VISIBLE);
	}

	private void showNetworkError() {
		isDownloading = false;
		TextUtility.setText(mMsgTitle, "Network Error");
		mProgressBar.setVisibility(View.GONE);
		mEventList.setVisibility(View.GONE);
		// Retry runs refresh again. The list stays hidden until an answer arrives and showEvents
		// shows it.
		mConfirmBtn.setVisibility(View.VISIBLE);
		mConfirmBtn.setEnabled(true);
		TextUtility.setText(mConfirmBtn, "Retry");
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
	}

	private void showDownloading() {
		isDownloading = true;
		TextUtility.setText(mMsgTitle, "Downloading");
		mEventList.setVisibility(View.GONE);
		// Reset so that a new download doesn't start at the last one's progress.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setVisibility(View.VISIBLE);
		mConfirmBtn.setEnabled(true);
		TextUtility.setText(mConfirmBtn, "Cancel");
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only asks the service to stop, and the screen then waits for
				// onDownloadCanceled. The disabled button prevents a second request.
				SnapEventDownloadService.cancelDownload(SnapMainFragmentActivity.this);
				TextUtility.setText(mMsgTitle, "Cancelling...");
				mConfirmBtn.setEnabled(false);
			}
		});
	}

	/**
	 * Shows a message with an Ok that leads back to the list.
	 */
	private void showDownloadEnded(String title) {
		// The list and button stay as showDownloading left them: the list is hidden and the button
		// is shown, now as Ok.
		isDownloading = false;
		TextUtility.setText(mMsgTitle, title);
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setEnabled(true);
		TextUtility.setText(mConfirmBtn, "Ok");
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEvents();
			}
		});
	}

	@Override
	public void getEventsDidFinishWithLists(final ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
		// Both list callbacks move to the UI thread before they touch views or mEvents.
		this.runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < mEvents.size(); i++) {
					// Events from the previous answer are invalidated before they are dropped.
					mEvents.get(i).invalidate();
				}
				mEvents.clear();
				ArrayList<String> names = new ArrayList<String>();
				// A null list is shown the same way as an empty one.
				if (lists != null) {
					for (int i = 0; i < lists.size(); i++) {
						SnapEvent event = (SnapEvent) lists.get(i);
						mEvents.add(event);
						names.add(event.getString("name"));
					}
				}
				mEventList.setAdapter(new ArrayAdapter<String>(SnapMainFragmentActivity.this,
						android.R.layout.simple_list_item_1, names));
				// During a download the list is updated out of sight. It appears once the download
				// ends and Ok is pressed, or when the event launches.
				if (!isDownloading) {
					showEvents();
				}
			}
		});
	}

	@Override
	public void getEventsDidFailWithMessage(String error, Bundle bundle) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// A failed list request during a download is ignored, so the download screen
				// stays.
				if (!isDownloading) {
					showNetworkError();
				}
			}
		});
	}

	@Override
	public void onDownloadStarted(Intent intent) {

	}

	@Override
	public void onDownloadProgressChange(final Intent intent) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.setProgress(intent.getExtras().getInt("SnapAppDownloadProgress"));
			}
		});
	}

	@Override
	public void onDownloadFinished(final Intent intent) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				String appId = intent.getExtras().getString("snapAppId");
				// Report the successful download for analytics
				reportAnalytics("success:primary", appId);
				// launchSnapEvent also resets isDownloading through showEvents.
				launchSnapEvent(appId);
			}
		});
	}

	@Override
	public void onDownloadFailed(Intent intent) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				showDownloadEnded("Download Error");
			}
		});
	}

	@Override
	public void onDownloadCanceled(Intent intent) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				showDownloadEnded("Download Canceled");
			}
		});
	}

	@Override
	public void onDestroy() {
		// A download nobody waits for is stopped.
		if (isDownloading) {
			SnapEventDownloadService.cancelDownload(this);
		}
		if (mSnapDownloadReceiverHelper != null) {
			mSnapDownloadReceiverHelper.unregisterReceiver();
		}
		// The last answer's events are invalidated, the same as when a new answer replaces them.
		for (int i = 0; i < mEvents.size(); i++) {
			mEvents.get(i).invalidate();
		}
		super.onDestroy();
	}
}
