package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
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
	 * Without a title view in the layout, the title goes on the dialog window.
	 */
	protected void setTitle(View root, String title) {
		TextView titleView = (TextView) root.findViewById(R.id.dialogTitle);
		if (titleView != null) {
			titleView.setText(title);
		} else if (getDialog() != null) {
			getDialog().setTitle(title);
		}
	}

}
