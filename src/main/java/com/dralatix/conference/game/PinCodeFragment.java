/*
 * Lets the user check in to the game by typing a PIN or, from the options menu, by scanning a
 * code; both routes end in submitCheckIn. A submit disables the input and both buttons, shows a
 * progress dialog, and sends the code through GameSubmitUtility with the checkIn action code. The
 * result listener then calls setLoadingProgressBarVisible(false), which re-enables the controls
 * and clears the field whether the submit succeeded or failed. mContext is assigned only in
 * newInstance and is used for toasts, connectivity checks and system services.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

public class PinCodeFragment extends QMFragment {

	private Button submitButton;
	private Button cancelButton;
	private EditText inputEditText;
	private WebView noteWebView;
	private TextView headerTextView;
	private QMProgressDialogFragment mProgressDialog;
	private String tag;


	public interface PinCodeActionListener {
		public void onSubmitPinCode(String pinCode);
	}

	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;

	/**
	 * args must not be null, because onCreate reads the fragment tag from it without a check.
	 */
	public static PinCodeFragment newInstance(Context context, Bundle args) {
		PinCodeFragment frag = new PinCodeFragment();
		frag.mContext = context;
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
		// A missing or empty FRAGMENT_NAME_TAG falls back to "else".
		if(TextUtils.isEmpty(tag)){
			tag = "else";
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.game_check_in;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = super.onCreateView(inflater, container, savedInstanceState);
		submitButton = ((Button)mView.findViewById(R.id.checkInButton));
		cancelButton = ((Button)mView.findViewById(R.id.checkInCancelButton));
		noteWebView = ((WebView)mView.findViewById(R.id.checkInNoteText));
		headerTextView = ((TextView)mView.findViewById(R.id.checkInHeadingText));
		inputEditText = ((EditText)mView.findViewById(R.id.checkInEditText));
		styleViews();
		bindContents();
		return mView;
	}


	@Override
	protected void styleViews() {
		// The header text is one size step above the stylesheet's default text size and uses its
		// primary color.
		TextUtility.setTextStyle(headerTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1, QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
		// A transparent background lets the layout behind show through the note web view.
		noteWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void bindContents() {
		submitButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
		cancelButton.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		headerTextView.setText(L.getString(L.LABEL_GAME_CHECKIN_PIN_INSTRUCTION, getString(R.string.LABEL_GAME_CHECKIN_PIN_INSTRUCTION)));
		inputEditText.setHint(L.getString(L.LABEL_GAME_ENTER_PIN, getString(R.string.LABEL_GAME_ENTER_PIN)));

		submitButton.setOnClickListener(getSubmitButtonListener());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel only clears the typed PIN.
				inputEditText.setText("");
			}
		});
	}

	private View.OnClickListener getSubmitButtonListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitClick();
			}
		};
	}

	private void submitClick() {
		// Empty input shows the field-missing toast and sends nothing. Otherwise the PIN is
		// submitted, the keyboard is hidden and the field is cleared, even when submitCheckIn
		// declined to send because the device is offline.
		if(TextUtils.isEmpty(inputEditText.getText().toString())){
			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_FIELD_MISSING_TITLE, getString(R.string.ALERT_FIELD_MISSING_TITLE)));
		}else{
			submitCheckIn(inputEditText.getText().toString());
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			inputEditText.setText("");
		}

	}

	private void submitCheckIn(String contents) {
		// When offline, only a toast is shown, and the controls stay enabled so the user can try
		// again.
		if(!Globals.isOnline(mContext)){
			ActivityUtility.showMissingInternetToast(mContext);
		}else{
			// The controls stay disabled until the result listener calls
			// setLoadingProgressBarVisible(false), so a second submit can't start while one is
			// pending.
			inputEditText.setEnabled(false);
			submitButton.setEnabled(false);
			cancelButton.setEnabled(false);

			mProgressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING)));
			// The dialog is kept in mProgressDialog so that the result listener can dismiss it
			// later.
			mProgressDialog.show(getFragmentManager(), ActivityUtility.getObjectTag(this));

			setLoadingProgressBarVisible(true);

			// The handler passes the service result to the listener below; the action code sent is
			// the enum constant's name, the string "checkIn".
			Handler handler = GameSubmitUtility.getHandler(mContext, getPinCodeSubmitResultListener());
			GameSubmitUtility.submitGamePoint(handler, mContext, GameModule.GAME_ACTIVITY_ACTION_CODE.checkIn.name(), contents);
		}
	}

	private GameSubmitUtility.GameSubmitCustomResultListener getPinCodeSubmitResultListener(){
		return new GameSubmitUtility.GameSubmitCustomResultListener() {

			@Override
			public void onGameSubmitSuccess() {
				setLoadingProgressBarVisible(false);
				if (mProgressDialog != null) mProgressDialog.dismiss();
			}

			@Override
			public void onGameSubmitFail() {
				setLoadingProgressBarVisible(false);
				if (mProgressDialog != null) mProgressDialog.dismiss();
			}
		};
	}

	@Override
	public void setLoadingProgressBarVisible(boolean visibility) {
		super.setLoadingProgressBarVisible(visibility);
		// Only hiding restores the form: the field is emptied and the input and both buttons are
		// enabled again, while showing leaves the disabled state set by submitCheckIn.
		if(visibility==false){
			inputEditText.setText("");
			inputEditText.setEnabled(true);
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_contact_exchange, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.scan:
			// Without a camera, a toast points the user to PIN entry instead of launching the
			// scanner; either way the menu item counts as handled.
			if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false){
				ActivityUtility.showSmartToastMessage(mContext, "No camera detected. Please use the PIN code feature");
			}
			else{
				// The scanner's result is read in onActivityResult below.
				IntentIntegrator.initiateScan(getActivity(),this);
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);

		}

		return handled;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result whose request code is not 10914 is parsed as a scan. A null parse is
		// ignored; otherwise the contents go through the same check-in path as a typed PIN,
		// without the empty-field check.
		if (requestCode != 10914 && resultCode == Activity.RESULT_OK) {
			// Handle scan intent
			IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(scan!=null){
				submitCheckIn(scan.getContents());
			}
		}
	}


}
