/*
 * Shows one appointment request, loaded from the long "ID" extra, with its title and time slot,
 * and lets the user answer it. onCreate finds views and wires click handlers in setupActivity,
 * fills the text in bindContents, then styles the views. A tap on a response button calls
 * sendMeetingResponse, which starts a web call through FaceTimeModule and shows a progress dialog.
 * The callback runs on the UI thread and dismisses that dialog, then shows either a confirmation
 * whose OK button finishes the activity or a toast so the user can try again. All dialogs go
 * through the managed showDialog/onCreateDialog ids declared below.
 */
package com.dralatix.conference.facetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.AppointmentRequest;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.FaceTimeModule;

import java.util.ArrayList;

public class FaceTimeResponseDetailsActivity extends QMActivity {

	/**
	 * Ids for the managed dialogs; each is handled in onCreateDialog or onPrepareDialog, so a new
	 * id needs a case there.
	 */
	private static final int DIALOG_DECLINE_WITH_MESSAGE = 3;
	private static final int DIALOG_RESPONSE_SENT_SUCCESSFUL = 4;
	private static final int DIALOG_PROGRESS_SEND = 5;

	/**
	 * Request shown on this screen; the click handlers and sendMeetingResponse read its attendeeId
	 * and requestId.
	 */
	private AppointmentRequest mRequest;
	private Button mAcceptButton, mDeclineButton, mDeclineWithMessageButton,
			mAcknowledgeCancelButton, mViewProfileButton;
	private TextView mMeetingTitleTextView, mLocationTextView, mDayTextView,
			mTimeTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.facetime_response_details);

		// getExtras() must be non-null or this line throws; a missing "ID" key makes getLong
		// return 0.
		mRequest = new AppointmentRequest(getIntent().getExtras().getLong("ID"));

		// Order matters: setupActivity assigns the view fields that bindContents and styleViews
		// then use.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		return super.getMenuItemIsVisible(menuId, header);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mAcceptButton = (Button) findViewById(R.id.acceptButton);
		mDeclineButton = (Button) findViewById(R.id.declineButton);
		mDeclineWithMessageButton = (Button) findViewById(R.id.declineWithMessageButton);
		mAcknowledgeCancelButton = (Button) findViewById(R.id.acknowledgeButton);
		mViewProfileButton = (Button) findViewById(R.id.profileButton);

		mMeetingTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
		mLocationTextView = (TextView) findViewById(R.id.locationTextView);
		mDayTextView = (TextView) findViewById(R.id.dayTextView);
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);

		mViewProfileButton.setText(L.getString(this, L.BUTTON_VIEW_PROFILE, R.string.BUTTON_VIEW_PROFILE));
		mViewProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The profile screen receives the attendee id under the same "ID" key this screen
				// reads.
				bundle.putString("ID", mRequest.getString("attendeeId"));

				launchDetailsActivity(bundle, "FacetimeProfile");
			}
		});
		
		// The button is hidden right after it is wired, so its listener only runs if the button is
		// made visible again.
		TextUtility.setViewVisibility(mViewProfileButton, View.GONE);


		mAcceptButton.setText(L.getString(this,L.BUTTON_ACCEPT,R.string.BUTTON_ACCEPT));
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty message and progress text mean the progress dialog falls back to the
				// default sending text.
				sendMeetingResponse(
						Meeting.MEETING_RESPONSE.Accepted.name(), "", "");
			}
		});

		mDeclineButton.setText(L.getString(this,L.BUTTON_DECLINE,R.string.BUTTON_DECLINE));
		mDeclineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMeetingResponse(
						Meeting.MEETING_RESPONSE.Declined.name(), "", "");
			}
		});

		mDeclineWithMessageButton.setText(L.getString(this,L.BUTTON_DECLINE_MSG,R.string.BUTTON_DECLINE_MSG));
		mDeclineWithMessageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_DECLINE_WITH_MESSAGE);
			}
		});

		mAcknowledgeCancelButton.setText(L.getString(this,L.BUTTON_ACK,R.string.BUTTON_ACK));
		mAcknowledgeCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this response passes its own progress text, which replaces the default in
				// the progress dialog.
				sendMeetingResponse(
						Meeting.MEETING_RESPONSE.Acknowledged.name(), "", L.getString(L.NOTIFICATION_ACKNOWLEDGING,getString(R.string.NOTIFICATION_ACKNOWLEDGING)));
			}
		});

		// Both buttons start hidden; accept and decline are the only response buttons shown at
		// first.
		mDeclineWithMessageButton.setVisibility(View.GONE);
		mAcknowledgeCancelButton.setVisibility(View.GONE);
	}

	/**
	 * Sends a response only when online: Accepted maps to acceptFaceTimeMeeting and Declined to
	 * denyFaceTimeMeeting, both keyed by the request's requestId. It then shows the progress
	 * dialog, carrying progressDialogMessage when that is non-empty.
	 */
	private void sendMeetingResponse(final String responseType,
			final String message, String progressDialogMessage) {
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> data,
					Bundle valueLinks) {
				// Dialog and toast calls must run on the main thread, so the result handling is
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						// launch dialog for confirmation
						dismissDialog(DIALOG_PROGRESS_SEND);
						Bundle bundle = new Bundle();
						bundle.putString(QMBundleKeys.MEETING_RESPONSE,
								responseType);
						// The success dialog's OK button finishes the activity; the response type
						// in the bundle is not read by that dialog.
						showDialog(DIALOG_RESPONSE_SENT_SUCCESSFUL, bundle);
					}
				});
			}


			@Override
			public void webServiceFail(final String errorMsg, Bundle valueLinks) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Show error message and allow the user to try again.
						ActivityUtility.showShortToastMessage(FaceTimeResponseDetailsActivity.this, L.getString(FaceTimeResponseDetailsActivity.this,L.ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE,R.string.QuickMeeting_unableToRespond));
						// Only the progress dialog closes; the screen stays open so the user can
						// tap a response again.
						dismissDialog(DIALOG_PROGRESS_SEND);
					}
				});

			}
			
			
			
		};


		// When offline, only a toast is shown and no progress dialog opens, so nothing needs
		// dismissing later.
		if (ActivityUtility.isOnlineForAction(this)) {
			JSONRPCWebService ws = new JSONRPCWebService(cb);
			if (Meeting.MEETING_RESPONSE.Accepted.name().equals(responseType)) {
				FaceTimeModule.acceptFaceTimeMeeting(ws,
						mRequest.getString("requestId"), "");
			} else if (Meeting.MEETING_RESPONSE.Declined.name().equals(responseType)) {
				FaceTimeModule.denyFaceTimeMeeting(ws,
						mRequest.getString("requestId"), "");
			}

			// A bundle is always passed, even when empty, because onCreateDialog and
			// onPrepareDialog call args.getString without a null check.
			Bundle dialogBundle = new Bundle();
			if(!TextUtils.isEmpty(progressDialogMessage)){
				dialogBundle.putString(QMBundleKeys.DIALOG_MESSAGE, progressDialogMessage);
			}
			// The callback dismisses this same id, so the progress dialog stays up until the call
			// succeeds or fails.
			showDialog(DIALOG_PROGRESS_SEND, dialogBundle);
		} else {
			// Notify the user to check their internet connection
			ActivityUtility.showMissingInternetToast(this);
		}
	}

	/**
	 * Binds the contents of the screen.
	 * Called during onCreate.
	 */
	@Override
	protected void bindContents() {

		// The prefix is added only to a non-empty name; a null or empty name is set as it is.
		String name = mRequest.getString("name");
		if (!TextUtils.isEmpty(name)) {
			name = "Meeting with: " + name;
		}
		TextUtility.setText(mMeetingTitleTextView, name);

		TextUtility.setTextVisibility(mLocationTextView, View.GONE);

		// The time slot is loaded as a Meeting keyed by the request's slotId; its meetingDate is
		// formatted as full weekday, full month name and day number.
		Meeting timeSlot = new Meeting("slotId",
				mRequest.getString("slotId"));

		TextUtility
				.setText(
						mDayTextView,
						DateTimeExtensions.formatDateString(
								timeSlot.getString("meetingDate"),
								"EEEE MMMM d"));

		// Start and end are stored as longs, formatted separately and joined as "start - end".
		String startTime = DateTimeExtensions.formatTime(timeSlot
				.getLong("startTime"));
		String endTime = DateTimeExtensions.formatTime(timeSlot
				.getLong("endTime"));

		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);

	}

	/**
	 * Builds only the decline-with-message prompt and passes every other id to the superclass. A
	 * managed dialog is created once per id and then reused, so the EditText captured here stays
	 * the one the OK button reads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		// If there is no dialog matching the ID, assume it's handled
		// elsewhere.
		switch (id) {
		case DIALOG_DECLINE_WITH_MESSAGE:
			LayoutInflater factory = getLayoutInflater();
			final View declineMeetingWithMessageView = factory.inflate(
					R.layout.meeting_decline_message, null);

			final EditText input = (EditText) declineMeetingWithMessageView
					.findViewById(R.id.meetingReseponseMessageEditText);
			TextView meetingResponseTitleTextView = (TextView) declineMeetingWithMessageView
					.findViewById(R.id.meetingResponseTitleTextView);
			meetingResponseTitleTextView.setText(L.getString(this, L.LABEL_ENTER_DECLINE_MESSAGE,R.string.LABEL_ENTER_DECLINE_MESSAGE));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				meetingResponseTitleTextView.setTextColor(Color.WHITE);
			}

			AlertDialog.Builder alert = ActivityUtility
					.getAlertDialogBuilder(FaceTimeResponseDetailsActivity.this);

			alert.setTitle(L.getString(this,L.LABEL_DECLINE_MEETING_TITLE,R.string.QuickMeeting_dialogueToDecline));
			alert.setView(declineMeetingWithMessageView);

			alert.setPositiveButton(L.getString(this,L.BUTTON_OK,R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK sends Declined with the typed text and an empty progress message,
							// so the default sending text is shown.
							sendMeetingResponse(
									Meeting.MEETING_RESPONSE.Declined.name(), input
											.getText().toString(), "");
						}
					});

			alert.setNegativeButton(L.getString(this,L.BUTTON_CANCEL,R.string.BUTTON_CANCEL),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
							dialog.cancel();
						}
					});

			dialog = alert.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Handles the dialogs that are shown with a bundle. The success alert cannot be cancelled, so
	 * its OK button, which finishes the activity, is the only way out of it.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The bundle is guaranteed to be non-null

		Dialog dialog;
		// If there is no dialog matching the ID, assume it's handled
		// elsewhere.
		switch (id) {
		case DIALOG_RESPONSE_SENT_SUCCESSFUL:

			AlertDialog.Builder builder = ActivityUtility
					.getAlertDialogBuilder(this);
			builder.setMessage(
					L.getString(this,L.ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE,R.string.QuickMeeting_dialogueConfirmRespond))
					.setCancelable(false)
					.setPositiveButton(L.getString(this,L.BUTTON_OK,R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog,
										int id) {

									finish();

								}

							});

			dialog = builder.create();

			break;

		case DIALOG_PROGRESS_SEND:
			// The caller's message is used when present; otherwise the localized sending text is
			// shown with " ..." appended.
			String message = args.getString(QMBundleKeys.DIALOG_MESSAGE);

			if(TextUtils.isEmpty(message)){
				message = L.getString(this,L.ALERT_SENDING_RESPONSE_MESSAGE,R.string.QuickMeeting_sending)+" ...";
			}
			
			dialog = ActivityUtility.getProgressDialog(this, true, message);

			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;

	}

	/**
	 * Managed dialogs are reused after the first show, so a new message has to be set here or a
	 * later show keeps the old text. An empty message leaves the previous text in place.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		switch (id) {
		case DIALOG_PROGRESS_SEND:
			String message = args.getString(QMBundleKeys.DIALOG_MESSAGE);
			if(!TextUtils.isEmpty(message)){
				ProgressDialog pd = (ProgressDialog) dialog;
				pd.setMessage(message);
			}
			
			break;

		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * This method will be also used to handle additional styling that may be
	 * required after creation
	 */
	@Override
	protected void styleViews() {

		// Title is one point larger than the default size, in the primary color and bold; the
		// other three lines use the default size in the secondary color.
		TextUtility
				.setTextStyle(mMeetingTitleTextView, QMDefaultStyleSheet
						.getDefaultTextSize() + 1.0F,
						QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility
				.setTextStyle(mLocationTextView, QMDefaultStyleSheet
						.getDefaultTextSize(),
						QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility
				.setTextStyle(mDayTextView, QMDefaultStyleSheet
						.getDefaultTextSize(),
						QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility
				.setTextStyle(mTimeTextView, QMDefaultStyleSheet
						.getDefaultTextSize(),
						QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
}
