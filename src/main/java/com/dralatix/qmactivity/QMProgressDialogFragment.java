/*
 * Dialog fragment whose message travels in its arguments, so the fragment manager can rebuild the
 * dialog with the same text after a recreation.
 */
package com.dralatix.qmactivity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralatix.utility.ActivityUtility;

/**
 * An indeterminate progress dialog with a message.
 */
public class QMProgressDialogFragment extends DialogFragment {

	/**
	 * Equal to ActivityUtility.getObjectTag of an instance, so a dialog shown under that tag is
	 * found again by this one.
	 */
	public static final String TAG = QMProgressDialogFragment.class.getSimpleName();

	/**
	 * Use this factory rather than the constructor: onCreateDialog reads the "message" argument
	 * and expects arguments to be set.
	 */
	public static QMProgressDialogFragment newInstance(String message) {
		QMProgressDialogFragment fragment = new QMProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return ActivityUtility.getProgressDialog(getActivity(), true, getArguments().getString("message"));
	}

}
