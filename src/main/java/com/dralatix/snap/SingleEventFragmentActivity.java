/*
 * Runs the start-up flow for one configured event: it asks the web service for the event's info,
 * saves the returned record, settles a locale and starts a download service. Web-service results
 * come back through the factory callbacks and download progress through the receiver callbacks,
 * and each of these updates the screen. The event record in mSingleSnapEvent, the isRefreshing
 * guard and the single confirm button are shared by all steps. Each show* method swaps the
 * button's click listener, so what the button does depends on the screen shown last. A finished
 * download makes the event current, returns RESULT_OK with a chosen-event flag and finishes the
 * activity.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.LanguageSelectFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

public class SingleEventFragmentActivity extends QMActionBarFragmentActivity
		implements LanguageSelectFragment.OnLanguageSelectedListener,
			SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {

	private static final String TAG = "SnapSingleEventFragmentActivity";

	private TextView mMsgTitle;
	private TextView mMsgBody;

	private ProgressBar mProgressBar;
	private Button mConfirmBtn;

	// factory for getting Pharma Forum app info
	private SnapFactory mFactory;

	// QM App info object for Pharma Forum
	private MySnapEvent mSingleSnapEvent;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it routes download service events to
	 * the OnDownloadReceiver methods below.
	 */
	private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;

	/**
	 * While true, refresh() does nothing, so an onResume during a download does not refetch.
	 * showDownloading and showUpdateComplete set it to true, and the error, retry and cancelling
	 * screens reset it to false.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_event_start);

		mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
		mSnapDownloadReceiverHelper.register(this);

		Intent databaseIntent = new Intent(this, DatabaseUpdateService.class);
		databaseIntent.putExtra("com.dralatix.quickstart.service.databaseupdateservice.start", false);
		startService(databaseIntent);

		// The views are looked up by id, so this must run after setContentView.
		setupActivity();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mMsgTitle = (TextView) findViewById(R.id.msgTitle);
		mMsgBody = (TextView) findViewById(R.id.msgBody);
		mProgressBar = (ProgressBar) findViewById(R.id.downloadingProgress);
		mConfirmBtn = (Button) findViewById(R.id.confirmBtn);

		setLoadingProgressBarVisible(false);

		// This activity is passed as both context and callback, so the fetch started in refresh()
		// reports back to getEventsDidFinishWithLists or getEventsDidFailWithMessage.
		mFactory = new SnapFactory(this, this, null, null);

		setTitle("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the button in case an earlier fetch left it disabled; refresh() disables it
		// again when it starts a fetch.
		mConfirmBtn.setEnabled(true);
		refresh();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void refresh() {
		if (!isRefreshing) {
			if (Globals.isOnline(this)) {
				TextUtility.setText(mMsgTitle, "Launching Pharma Forum...");
				TextUtility.setViewVisibility(View.GONE, new View[]{mMsgBody});
				TextUtility.setText(mConfirmBtn, "Loading");
				mProgressBar.setVisibility(View.GONE);
		
				// Get Pharma Forum app info via web service call
				SnapModule.getSnapEvents(mFactory.getSnapEventsWebService(), QMSnapApp.getSingleEventAppId());
				mConfirmBtn.setEnabled(false);
				
			} else {
				showNetworkError();
			}
			
		}

	}

	/**
	 * Opens language select dialog, or starts the download directly when locales are disabled
	 * @param event the event whose available locales are offered
	 */
	private void popLanguageSelectDialog(SnapEvent event) {
		// This path can be reached from the web-service callback, so the screen changes are posted
		// to the UI thread while the download is started directly.
		if (!QMSnapApp.isLocaleEnabled()) {
			this.runOnUiThread(new Runnable() {
                public void run() {
                	mConfirmBtn.setEnabled(true);
                	showDownloading();
                }
			});
			
			SnapEventDownloadService.startDownload(this, mSingleSnapEvent, "");
		} else {
			// If the system locale matches one of the event's locales, that locale is passed
			// straight to the fragment with this activity as listener; with no match, the dialog
			// lists the event's languages instead.
			String locale = event.getSnapEventAvailableLocale(Locale.getSystemLocale());
			LanguageSelectFragment frag = LanguageSelectFragment.getInstance();
			
			if(locale != null){
				frag.setOnSelected(this);
				frag.selectLocale(locale, event.getAppId());
			}else{
			
				// The dialog offers this event's languages; its view must exist before they are shown.
				frag.setCurrentEvent(event);
				this.launchDialog(frag, "language");
				getSupportFragmentManager().executePendingTransactions();
				frag.refresh(false);
			}
		}
	}

	@Override
	protected boolean shouldShowActionBar() {
		// This start screen runs without an action bar.
		return false;
	}

	@Override
	protected void bindContents() {
		
	}

	/**
	 * Releases the kept event record and the download receiver before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		// Cleanup
		if(mSingleSnapEvent != null){
			mSingleSnapEvent.invalidate();
		}
		
		if(mSnapDownloadReceiverHelper != null){
			this.mSnapDownloadReceiverHelper.unregisterReceiver();
		}
	
		super.onDestroy();
	}

	/**
	 * Launches Pharma Forum
	 * @param appId id of the downloaded app
	 */
	private void launchSingleEvent(String appId) {
		// When the record is missing, this only logs and still returns RESULT_OK and finishes.
		MySnapEvent mySnapEvent = new MySnapEvent(appId);
		// Check if it's downloaded 

		if (!mySnapEvent.exists()) {
			Log.d(TAG, "MySnapEvent with appId " + appId + " doesn't exist");

		} else {
			MySnapEvent.setCurrentAppId(mySnapEvent.getAppId());

			// A saved locale takes priority. Otherwise the system locale is matched against the
			// event's locales, and when nothing matches the current locale is left unset.
			String locale = mySnapEvent.getSelectedLocale();
			if (TextUtils.isEmpty(locale)) {
				locale = mySnapEvent.getSnapEventAvailableLocale(Locale.getSystemLocale());
				if (locale != null) {
					MySnapEvent.setCurrentSelectedLocale(locale, mySnapEvent.getAppId());
				}
			} else {
				MySnapEvent.setCurrentSelectedLocale(locale, mySnapEvent.getAppId());
			}
		}

		// Runs whether or not the record existed.
		mySnapEvent.invalidate();

		Bundle qBundle = new Bundle();
		qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		// The flag is added to the launching intent, which goes back as the result data.
		getIntent().putExtras(qBundle);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Show the network error screen
	 */
	private void showNetworkError() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Network Error");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody, "Unable to connect to the network. Please check your connection.");
		TextUtility.setText(mConfirmBtn, "Retry");
		mProgressBar.setVisibility(View.GONE);
		// Retry reruns the full check, starting with the online test.
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
	}

	/**
	 * Display need to download updates screen
	 */
	private void showDownloadUpdates() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Download Updates");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody, "Please download the updates to use the app.");
		mConfirmBtn.setText("Ok");
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get Pharma Forum app info via web service call
				SnapModule.getSnapEvents(mFactory.getSnapEventsWebService(), QMSnapApp.getSingleEventAppId());
				runOnUiThread(new Runnable() {
                    public void run() {
                    	mConfirmBtn.setEnabled(false);
                    }
				});
			}
		});
	}

	/**
	 * Display downloading screen
	 */
	private void showDownloading() {
		// Blocks refresh() while the download is running.
		isRefreshing = true;
		TextUtility.setText(mMsgTitle, "Downloading");
		mMsgBody.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setText("Cancel");
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only asks the service to cancel; the retry screen appears when
				// onDownloadCanceled arrives.
				SnapEventDownloadService.cancelDownload(SingleEventFragmentActivity.this);
				showCancellingDownloading();
			}
		});
	}
	
	private void showCancellingDownloading(){
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Cancelling...");
		mMsgBody.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setText("Cancel");
		// Disabled so that cancel cannot be requested twice while it is pending.
		mConfirmBtn.setEnabled(false);
	}

	/**
	 * Display error screen
	 */
	private void showDownloadError() {
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Download Error");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody, "Unable to complete this download process. Please try again.");
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setText("Ok");
		mConfirmBtn.setEnabled(true);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a saved event and a connection, the download restarts at once; otherwise
				// refresh() fetches the info again or shows the network error.
				if ( mSingleSnapEvent != null  
						&& Globals.isOnline(SingleEventFragmentActivity.this)) {
					SnapEventDownloadService.startDownload(SingleEventFragmentActivity.this, mSingleSnapEvent, "");
					showDownloading();
				} else {
					refresh();
				}
			}
		});
	}
	
	private void showDownloadRetry(){
		isRefreshing = false;
		TextUtility.setText(mMsgTitle, "Download Canceled");
		mMsgBody.setVisibility(View.VISIBLE);
		TextUtility.setText(mMsgBody, "Please download the updates to use the app.");
		mProgressBar.setVisibility(View.GONE);
		TextUtility.setText(mConfirmBtn, "Retry");
		mConfirmBtn.setEnabled(true);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( mSingleSnapEvent != null  
						&& Globals.isOnline(SingleEventFragmentActivity.this)) {
					SnapEventDownloadService.startDownload(SingleEventFragmentActivity.this, mSingleSnapEvent, "");
					showDownloading();
				} else {
					refresh();
				}
			}
		});
	}

	/**
	 * Display completed update screen
	 */
	private void showUpdateComplete() {
		isRefreshing = true;
		TextUtility.setText(mMsgTitle, "Update Complete");
		TextUtility.setText(mMsgBody, "Your updates have installed successfully. Please proceed.");
		// Clears the bar so a later download starts from zero.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mConfirmBtn.setText("OK");
	}

	@Override
	public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {

		// Only the first event is used. A null or empty list changes nothing, so the button stays
		// disabled from refresh().
		if(lists != null && !lists.isEmpty()){

			SnapEvent event = (SnapEvent)lists.get(0);
			
			// The download starts only when saving the event's app id succeeds.
			if(MySnapEvent.saveToMySnapEvent(event.getAppId())){
				mSingleSnapEvent = new MySnapEvent(event.getAppId());
				popLanguageSelectDialog(mSingleSnapEvent);
			}

			// The fetched record is released once its app id has been used.
			event.invalidate();
		}
	}

	@Override
	public void getEventsDidFailWithMessage(String error,
			Bundle bundle) {
		// The failure can arrive off the UI thread, so the button and error screen are updated
		// through runOnUiThread.
		this.runOnUiThread(new Runnable() {
            public void run() {
            	mConfirmBtn.setEnabled(true);
            	showNetworkError();
            }
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search are consumed, so the user cannot leave this screen with the back key.
		if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onDownloadStarted(Intent intent) {
	
	}

	@Override
	public void onDownloadProgressChange(final Intent intent) {
		this.runOnUiThread(new Runnable() {
            public void run() {
            	// Reads the progress value from the broadcast extras and shows it on the bar.
            	mProgressBar.setProgress(intent.getExtras().getInt("SnapAppDownloadProgress"));
            }
        });
		
	}

	@Override
	public void onDownloadFinished(final Intent intent) {
		this.runOnUiThread(new Runnable() {
            public void run() {
            	// The downloaded app id is checked with exists(); if no record is found, the error
            	// screen is shown instead of launching.
            	String appId = intent.getExtras().getString("snapAppId");
            	SnapEvent event = new SnapEvent(appId);


            	if(event.exists()){
            		// Save information about selected app/user
            		MySnapEvent mySnapEvent = new MySnapEvent(event.getAppId());
            		mySnapEvent.setAsCurrentSnapEvent();
            		mySnapEvent.invalidate();

            		// Report the successful download for analytics
            		reportAnalytics("success:primary", appId);

            		// Reinitialize global properties for the SDK
            		QMGlobalsXMLParser.start(SingleEventFragmentActivity.this);
            		launchSingleEvent(appId);
            	}else{
            		showDownloadError();
            	}

            	event.invalidate();
            }
		});
		
	}

	@Override
	public void onDownloadFailed(Intent intent) {
		// The current event is reset on the calling thread, and only the error screen is posted to
		// the UI thread.
		MySnapEvent.resetCurrentSnapEvent();
		this.runOnUiThread(new Runnable() {
            public void run() {
            	showDownloadError();
            }
		});
		
	}

	@Override
	public void onDownloadCanceled(Intent intent) {
		this.runOnUiThread(new Runnable() {
            public void run() {
            	showDownloadRetry();
            }
		});
	}

	@Override
	public void OnLanguageSelected(Locale locale) {
		this.runOnUiThread(new Runnable() {
            public void run() {
            	mConfirmBtn.setEnabled(true);
            	showDownloading();
            }
		});
		
		// Same download start as the locale-disabled branch of popLanguageSelectDialog.
		SnapEventDownloadService.startDownload(this, mSingleSnapEvent, "");
		
	}

	@Override
	public void OnLanguageListLoaded(ArrayList<Locale> locales) {
		
	}

	@Override
	public void OnLanguageDialogDismissed() {
		this.runOnUiThread(new Runnable() {
            public void run() {
            	// Closing the dialog only re-enables the button; the screen text is not changed.
            	mConfirmBtn.setEnabled(true);
            }
		});
	}
}
