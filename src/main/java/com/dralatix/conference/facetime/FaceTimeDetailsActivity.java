/*
 * Shows one meeting, loaded from the launching intent's "ID" extra, and lets the user cancel it.
 * onCreate loads the record, then setupActivity finds views, bindContents fills them and wires
 * buttons, and styleViews colours text. Cancelling runs through managed dialogs: the button opens
 * a confirmation, Yes sends the request and shows progress, and the web service callback swaps
 * progress for a success dialog whose OK finishes the activity, or shows the error on failure.
 */
package com.dralatix.conference.facetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.FaceTimeModule;

import java.util.ArrayList;

public class FaceTimeDetailsActivity extends QMActivity {
	/**
	 * Managed-dialog ids picked out in onCreateDialog's switch; any other id goes to the
	 * superclass.
	 */
	private static final int DIALOG_CANCEL_CONFIRM = 55;
	private static final int DIALOG_CANCEL_SUCCESS = 56;
	private static final int DIALOG_CANCEL_PROGRESS = 57;

	/**
	 * Static, so every instance shares one record, replaced on each onCreate; click and dialog
	 * handlers read it when they fire, not when they are created.
	 */
	private static Meeting mMeeting;

	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private Button mViewProfileButton;
	private Button mCancelButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facetime_details);
		// The intent must carry extras, or getExtras() returns null; a missing "ID" key reads as
		// 0.
		mMeeting = new Meeting(getIntent().getExtras().getLong("ID"));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		return super.getMenuItemIsVisible(menuId, header);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
		mLocationTextView = (TextView) findViewById(R.id.meetingLocationTextView);
		mDateTextView = (TextView) findViewById(R.id.meetingDateTextView);
		mTimeTextView = (TextView) findViewById(R.id.meetingTimeTextView);
		mCancelButton = (Button) findViewById(R.id.cancelButton);

		mViewProfileButton = (Button) findViewById(R.id.profileButton);

	}

	protected void bindContents() {
		mViewProfileButton.setText(L.getString(this,
				L.BUTTON_VIEW_PROFILE,
				R.string.BUTTON_VIEW_PROFILE));
		mViewProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the meeting's userId under "ID" to the "FacetimeProfile" screen; the
				// button is hidden just below, so this runs only if it is shown again.
				Bundle bundle = new Bundle();
				bundle.putString("ID",
						mMeeting.getString("userId"));
				launchDetailsActivity(bundle, "FacetimeProfile");
			}
		});
		TextUtility.setViewVisibility(mViewProfileButton, View.GONE);
		mCancelButton.setText(L.getString(this,
				L.BUTTON_CANCEL_MEETING,
				R.string.BUTTON_CANCEL_MEETING));

		String fname = mMeeting.getString("name");
		// The prefix goes only on a non-empty name, e.g. "Ann" becomes "Meeting with: Ann"; an
		// empty name leaves the title empty.
		if (!TextUtils.isEmpty(fname)) {
			fname = "Meeting with: " + fname;
		}
		TextUtility.setText(mTitleTextView, fname);

		String location = mMeeting.getString("location");
		TextUtility.setText(mLocationTextView, location);

		String date = mMeeting.getString("meetingDate");
		// Only non-empty dates are converted, so an empty date reaches the view unchanged.
		if (!TextUtils.isEmpty(date)) {
			date = DateTimeExtensions.convertDateStringFormat(date,
					"yyyy-MM-dd", "EEEE MMMM d");
		}
		TextUtility.setText(mDateTextView, date);
		final String DEFAULT_TIME_FORMAT = "h:mm a";
		// Start and end are stored as longs and formatted with the 12-hour pattern, giving a label
		// such as "9:00 AM - 9:30 AM".
		String startTime = DateTimeExtensions.formatTime(mMeeting.getLong("startTime"), DEFAULT_TIME_FORMAT);
		String endTime = DateTimeExtensions.formatTime(mMeeting.getLong("endTime"), DEFAULT_TIME_FORMAT);
		TextUtility.setText(mTimeTextView,
				startTime + " - " + endTime);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, the confirmation is not shown, so no request is attempted.
				if(ActivityUtility.isOnlineForAction(FaceTimeDetailsActivity.this)) {
					showDialog(DIALOG_CANCEL_CONFIRM);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CANCEL_CONFIRM:
			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
			confirmBuilder.setMessage(
					L.getString(this,
							L.ALERT_QUESTION_CANCEL_MEETING_MESSAGE,
							R.string.QuickMeeting_dialogueToCancelMessage))
					.setCancelable(false)
					.setTitle(
							L.getString(this,
									L.BUTTON_CANCEL,
									R.string.BUTTON_CANCEL))
					.setPositiveButton(
							L.getString(this,
									L.ALERT_YES,
									R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									// Each confirmation sends a fresh request for the meeting's
									// meetingId with an empty second argument; the answer arrives
									// through cancelWebserviceCallback, and progress shows once
									// the request is under way.
									JSONRPCWebService ws = new JSONRPCWebService(
											cancelWebserviceCallback);
									FaceTimeModule.cancelFaceTimeMeeting(ws,
											mMeeting.getString("meetingId"), "");

									dialog.cancel();
									showDialog(DIALOG_CANCEL_PROGRESS);
								}
							})
					.setNegativeButton(
							L.getString(this,
									L.ALERT_NO,
									R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			dialog = confirmBuilder.create();
			break;

		case DIALOG_CANCEL_SUCCESS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					L.getString(this,
							L.ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE,
							R.string.QuickMeeting_dialogueConfirmCancel))
					.setCancelable(false)
					.setPositiveButton(
							L.getString(this,
									L.BUTTON_OK,
									R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dismissDialog(DIALOG_CANCEL_PROGRESS);
									// OK closes this screen now that the meeting is cancelled.
									finish();
								}
							});
			dialog = builder.create();
			break;

		case DIALOG_CANCEL_PROGRESS:
			dialog = ActivityUtility
					.getProgressDialog(
							this,
							true,
							L.getString(this,
									L.ALERT_CANCELLING,
									R.string.QuickMeeting_cancelling)
									+ " ...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The response records are not read; any successful reply counts as a completed cancellation.
	 * Both outcomes post their work through runOnUiThread because dialogs and toasts must be
	 * touched on the main thread.
	 */
	private WebServiceCallbackAdapter cancelWebserviceCallback = new WebServiceCallbackAdapter() {
		@Override
		public void webServiceCallback(
				final ArrayList<? extends ActiveRecord> responses,
				final Bundle bundle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Progress is removed before the success dialog appears, so the two never
					// stack.
					dismissDialog(DIALOG_CANCEL_PROGRESS);
					showDialog(DIALOG_CANCEL_SUCCESS);
				}
			});
		}

		@Override
		public void webServiceFail(final String errorMessage,
				final Bundle bundle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityUtility.showSmartToastMessage(
							FaceTimeDetailsActivity.this, errorMessage);
					// On failure the activity stays open, so the user can press cancel again.
					dismissDialog(DIALOG_CANCEL_PROGRESS);
				}
			});
		}
	};

	/**
	 * The title takes the primary colour; location, date and time take the secondary one.
	 */
	protected void styleViews() {
		TextUtility.setTextColor(mTitleTextView,
				QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mLocationTextView,
				QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mDateTextView,
				QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mTimeTextView,
				QMDefaultStyleSheet.getSecondaryColor());
	}

}
