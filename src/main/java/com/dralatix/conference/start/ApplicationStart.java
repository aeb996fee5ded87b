/*
 * At each start, isLoginMode decides whether this activity is the launcher or the login form, from
 * the SHOW_LOGIN extra or the login detail key. In launcher mode, onCreate reads the configuration
 * and launchEvent opens the next screen; onActivityResult and onRestart then decide when this
 * activity finishes. In login mode, bindContents shows the form and performLogin sends the
 * credentials through LoginModule. onLoginFinished stores the user and either returns to the
 * caller or opens the main event. mIsChoosingEvent is the one piece of state that launchEvent and
 * onRestart share.
 */
package com.dralatix.conference.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.push.MyGCM;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

/**
 * The launcher and the login screen. Launched, it reads the configuration, has the single event
 * chosen (or the events listed in a SnapApp) and opens the main event, staying below it. Opened
 * with getShowLoginIntentBundle or as the "LoginDetails" type, it logs the user in: a caller
 * waiting for a result gets RESULT_OK with the extras it sent, otherwise the main event opens.
 */
public class ApplicationStart extends QMActionBarFragmentActivity {

	/**
	 * Extra set by getShowLoginIntentBundle and read by isLoginMode.
	 */
	private static final String SHOW_LOGIN = "com.dralatix.applicationstart.showLogin";
	/**
	 * When this extra is true in the login intent, the settings screen also opens after a
	 * successful login.
	 */
	private static final String LAUNCH_SETTING = "com.dralatix.applicationstart.launchSetting";
	/**
	 * Request code for the single-event chooser, matched in onActivityResult.
	 */
	private static final int REQUEST_SINGLE_EVENT = 1;

	/**
	 * Made visible by bindContents in login mode only.
	 */
	private View mLoginLayout;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;

	/**
	 * Set while the single event is being chosen, so that coming back from it does not leave.
	 */
	private boolean mIsChoosingEvent = false;

	/**
	 * Extras that open this screen as the login; the index comes back in the login result.
	 */
	public static Bundle getShowLoginIntentBundle(int componentIndex) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(SHOW_LOGIN, true);
		bundle.putInt("component_index", componentIndex);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Strings, preferences and databases read Globals.context, so it is set first.
		Globals.setContext(getApplicationContext());
		Database.loadSQLCipherLibs(this);
		// A login opened from the running app finds the configuration already read.
		if (!isLoginMode() || QMComponent.checkForNullQMComponentValue(this)) {
			// These three calls run in launcher mode, and in login mode only when
			// checkForNullQMComponentValue reports it, so they are not repeated for each login.
			QMGlobalsXMLParser.start(this);
			QuickAnalytics.startSession(this, "");
			MyGCM.register(this);
		}
		setContentView(R.layout.application_start);
		// Order matters: setupActivity finds the views that bindContents then fills.
		setupActivity();
		bindContents();
		styleViews();

		// A non-null savedInstanceState means the activity is being recreated and the next screen
		// was already launched, so it is not launched twice.
		if (!isLoginMode() && savedInstanceState == null) {
			launchEvent();
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mLoginLayout = findViewById(R.id.loginLayout);
		mUsernameEditText = (EditText) findViewById(R.id.loginUsernameEditText);
		mPasswordEditText = (EditText) findViewById(R.id.loginPasswordEditText);
		mLoginButton = (Button) findViewById(R.id.loginButton);
	}

	@Override
	protected void bindContents() {
		if (isLoginMode()) {
			setTitle(L.getString(this, L.LABEL_LOGIN, R.string.BUTTON_LOGIN));
			mLoginLayout.setVisibility(View.VISIBLE);
			mUsernameEditText.setHint(L.getString(this, L.LABEL_USERNAME, R.string.LABEL_USERNAME));
			mPasswordEditText.setHint(L.getString(this, L.LABEL_PASSWORD, R.string.LABEL_PASSWORD));
			TextUtility.setText(mLoginButton, L.getString(this, L.BUTTON_LOGIN, R.string.BUTTON_LOGIN));
			mLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performLogin();
				}
			});
		}
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * An intent without extras always means the launcher.
	 */
	private boolean isLoginMode() {
		Bundle extras = getIntent().getExtras();
		return extras != null && (extras.getBoolean(SHOW_LOGIN, false)
				|| QMComponentKeys.DetailsType.LOGIN_TYPE.equals(extras.getString("detail_key")));
	}

	/**
	 * The single event is chosen while none is current; a SnapApp lists its events; otherwise
	 * the main event opens.
	 */
	private void launchEvent() {
		// mIsChoosingEvent is set before the chooser starts, so the onRestart that follows its
		// return does not finish this activity.
		if (!TextUtils.isEmpty(QMSnapApp.getSingleEventAppId()) && !MySnapEvent.hasCurrentMySnapEvent()) {
			mIsChoosingEvent = true;
			launchDetailsActivityForResult(this, new Bundle(), QMComponentKeys.DetailsType.SNAP_SINGLE_EVENT_TYPE, REQUEST_SINGLE_EVENT);
		} else if (QMSnapApp.isEnabled()) {
			launchDetailsActivity(new Bundle(), QMComponentKeys.DetailsType.SNAP_APP_HOME_TYPE);
		} else {
			launchDetailsActivity(new Bundle(), QMComponentKeys.getMainEventQMComponentKey(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to the superclass.
		if (requestCode == REQUEST_SINGLE_EVENT) {
			// Only RESULT_OK with APPLICATION_START_EVENT_CHOSEN true counts as a choice. A back
			// press gives RESULT_CANCELED and null data, and the activity finishes.
			if (resultCode == RESULT_OK && data != null && data.getBooleanExtra(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, false)) {
				launchDetailsActivity(new Bundle(), QMComponentKeys.getMainEventQMComponentKey(this));
			} else {
				finish();
			}
		}
	}

	/**
	 * Back here after the main event was left, the app is left too; a login screen stays until
	 * the user is logged in.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the chooser only clears the flag; onActivityResult decides whether to
		// open the main event or to finish.
		if (mIsChoosingEvent) {
			mIsChoosingEvent = false;
		} else if (!isLoginMode() || User.getUserLoggedIn()) {
			finish();
		}
	}

	/**
	 * Both fields are required; the login itself is refused by the server.
	 */
	private void performLogin() {
		// The username is trimmed but the password is kept as typed, so spaces in it count.
		String username = mUsernameEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString();
		// No request is sent for an empty field; a username made only of spaces is empty after the
		// trim.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ActivityUtility.showShortLocalizedToastMessage(this, L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE, R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE);
		} else if (ActivityUtility.isOnlineForAction(this)) {
			// The button stays disabled until onLoginFinished, so only one login runs at a time.
			mLoginButton.setEnabled(false);
			setLoadingProgressBarVisible(true);
			LoginModule.login(new JSONRPCWebService(new WebServiceCallbackAdapter() {
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle) {
					// Only the first record of the reply is used, cast to Attendee. A null or
					// empty list counts as a refused login.
					onLoginFinished(list != null && !list.isEmpty() ? (Attendee) list.get(0) : null);
				}

				@Override
				public void webServiceFail(String errorMessage, Bundle bundle) {
					// A failed call is handled the same way as wrong credentials.
					onLoginFinished(null);
				}
			}), username, password, User.getUserShouldDownloadMySchedule());
		}
	}

	/**
	 * A null attendee means the login was refused.
	 */
	private void onLoginFinished(Attendee attendee) {
		setLoadingProgressBarVisible(false);
		mLoginButton.setEnabled(true);
		if (attendee == null) {
			// Only the password is cleared, so the user can retype it under the same username.
			mPasswordEditText.setText("");
			ActivityUtility.showShortLocalizedToastMessage(this, L.ALERT_LOGIN_INCORRECT_MESSAGE, R.string.ALERT_LOGIN_INCORRECT_MESSAGE);
		} else {
			User.setUser(attendee);
			User.setUserLoggedIn(true);
			// The login reply carried the user's schedule when it was asked for.
			User.setUserShouldDownloadMySchedule(false);
			attendee.invalidate();
			QMAnalyticsHelper.reportAnalytics(this, "Logon", "success:primary", "");

			// Not null here, because login mode requires extras.
			Bundle extras = getIntent().getExtras();
			// The settings screen is launched before the result is set or the main event opens.
			if (extras.getBoolean(LAUNCH_SETTING, false)) {
				launchDetailsActivity(new Bundle(), QMComponentKeys.DetailsType.SETTING_TYPE);
			}
			// A caller that started this screen for a result gets its own extras back, including
			// component_index, so it can tell which component asked.
			if (getCallingActivity() != null) {
				Intent result = new Intent();
				result.putExtras(extras);
				setResult(RESULT_OK, result);
				finish();
			} else {
				// After a logout this screen is the start again: the main event opens above it.
				launchDetailsActivity(new Bundle(), QMComponentKeys.getMainEventQMComponentKey(this));
			}
		}
	}
}
