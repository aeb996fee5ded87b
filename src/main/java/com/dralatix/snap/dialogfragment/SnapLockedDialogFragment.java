/*
 * Shows a dialog that asks for the password of a snap event whose app id arrives in the fragment
 * arguments. onCreate builds the SnapEvent, and onCreateView sets up localized texts and the two
 * buttons. Unlock sends the password to SnapModule through a JSONRPCWebService and shows a
 * progress dialog. On success the callback closes both dialogs and asks the host
 * SnapMainFragmentActivity to download the event with that password. On failure it shows a toast
 * and leaves the dialog open for another try.
 */
package com.dralatix.snap.dialogfragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

public class SnapLockedDialogFragment extends QMDialogFragment {

	private static final String TAG = "SnapLockedDialogFragment";
	private SnapEvent mEvent;
	private Button mCancelButton;
	private Button mUnlockButton;
	private EditText mPasswordEditText;
	private TextView mPasswordHintTextView;
	private ProgressDialog dialog;

	/**
	 * Stores the app id under "ID", which onCreate reads back; a fragment built without these
	 * arguments has none for onCreate to read.
	 */
	public static SnapLockedDialogFragment newInstance(String appId) {
		SnapLockedDialogFragment fragment= new SnapLockedDialogFragment();
		Bundle args = new Bundle();
		args.putString("ID", appId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getArguments().getString("ID");
		mEvent = new SnapEvent(appId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.snap_lock_dialog_fragment, container, false);
		setDefaultBackground(v);
		setTitle(v, L.getString(getActivity(), L.SNAP_PWD_REQUIRED, R.string.SNAP_PWD_REQUIRED));

		mCancelButton = (Button) v.findViewById(R.id.cancelButton);
		mUnlockButton = (Button) v.findViewById(R.id.unlockButton);
		
		mUnlockButton.setText(L.getString(mContext, L.BUTTON_UNLOCK, R.string.BUTTON_UNLOCK));
		mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
		mPasswordEditText = (EditText) v.findViewById(R.id.passwordEditText);
		mPasswordEditText.setHint(L.getString(mContext, L.LABEL_PASSWORD, R.string.LABEL_PASSWORD));
		mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);
		mPasswordHintTextView.setText(L.getString(mContext, L.ALERT_PSW_MISSING_MESSAGE, R.string.ALERT_PSW_MISSING_MESSAGE));
		// Before Honeycomb the typed text colour is forced to black.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			mPasswordEditText.setTextColor(Color.BLACK);
		}
		mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		mUnlockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If isOnlineForAction returns false, the click does nothing further here.
				if (ActivityUtility.isOnlineForAction(mContext)) {

					String pwd = mPasswordEditText.getText().toString();
					// A blank or whitespace-only password shows a toast and sends no request. A
					// password that has text is sent untrimmed, so "  ab " goes out with its
					// spaces.
					if (pwd == null || TextUtils.isEmpty(pwd.trim())) {
						TextUtility.showToast(getActivity(), "Enter password");
						return;
					}

					SnapModule.verifySnapEventPassword(getVerifyPasswordWebService(), mEvent.getAppId(), pwd);

					// The progress dialog is kept in a field so that both web service callbacks
					// can dismiss it.
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage(L.getString(mContext, L.SNAP_UNLOCKING_EVENT_MSG, R.string.SNAP_UNLOCKING_EVENT_MSG));
					dialog.setIndeterminate(true);
					dialog.show();
				}
			}
		});
		// Opens the soft keyboard on the password field as soon as the view is built.
		TextUtility.showKeyboardFrom(getDialog().getWindow(), mPasswordEditText);
		return v;
	}

	/**
	 * Builds a new web service and callback for each unlock attempt.
	 */
	private WebService getVerifyPasswordWebService() {
		WebServiceCallbackAdapter callback = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> lists, Bundle returnData) {
				// Success carries no data this code reads. The UI work is posted to the main
				// thread because it dismisses dialogs and reads the edit text.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismiss();
						dialog.dismiss();
						((SnapMainFragmentActivity) getActivity()).downloadSnapEvent(mEvent.getAppId(), mPasswordEditText.getText().toString());
					}
				});
			}

			@Override
			public void webServiceFail(String message, Bundle returnData) {
				Log.d(TAG, "WebServiceFailed " + message);
				// Shows the invalid-password text and keeps this dialog open, so the user can
				// retry.
				TextUtility.showToast(Globals.context, L.getString(getActivity(), L.ALERT_PSW_INVALID_TITLE, R.string.ALERT_PSW_INVALID_TITLE));
				dialog.dismiss();
			}
		};

		return new JSONRPCWebService(callback);
	}
	
	@Override
	public void onDestroy() {
		// Invalidates the SnapEvent created in onCreate.
		if (mEvent != null) {
			mEvent.invalidate();
		}
		super.onDestroy();
	}

}
