/*
 * Dialog fragments keep their host activity as mContext from onAttach on, so mContext is null
 * before attachment. Helpers paint a root view with the stylesheet background and put a title on
 * the dialog window.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

/**
 * Base of the app's dialog fragments: the host as context, the default background and the
 * title.
 */
public abstract class QMDialogFragment extends DialogFragment {

	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	protected void setDefaultBackground(View root) {
		root.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
	}

	/**
	 * The title goes on the dialog window.
	 */
	protected void setTitle(View root, String title) {
		// getDialog is null when the fragment is not shown as a dialog, and the title is then
		// dropped.
		if (getDialog() != null) {
			getDialog().setTitle(title);
		}
	}

}
