/*
 * block commits a new instance into the container under TAG, which serves as both its fragment tag
 * and its back stack name, and unblock pops back to that name. The view is built in code: a
 * translucent layer holding the message and a horizontal bar that the caller fills through
 * updateProgress.
 */
package com.dralatix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a container with a message and a progress bar, and takes every touch on it, while a
 * long task runs. It is added on the back stack, so popping an entry below it removes it too.
 */
public class UiBlockerFragment extends Fragment {

	public static final String TAG = UiBlockerFragment.class.getSimpleName();

	/**
	 * Null until onCreateView runs, which happens after the asynchronous commit in block.
	 */
	private ProgressBar mProgressBar;

	/**
	 * @param cancelable not read: the one caller keeps the blocker until its task ends
	 */
	public static UiBlockerFragment block(FragmentManager fm, int containerId, boolean cancelable, String message) {
		UiBlockerFragment fragment = new UiBlockerFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		// commit is asynchronous, so the returned fragment has no view yet.
		fm.beginTransaction().add(containerId, fragment, TAG).addToBackStack(TAG).commit();
		return fragment;
	}

	public static void unblock(FragmentManager fm) {
		// With no blocker shown, this does nothing, so calling unblock twice or without block has
		// no effect.
		if (fm.findFragmentByTag(TAG) != null) {
			// The inclusive pop removes the TAG entry and every entry added after it.
			fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Alpha 200 of 255 makes the black layer about 78% opaque, so the screen shows through
		// dimly.
		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		layout.setPadding(40, 40, 40, 40);
		// Clickable, so touches never reach the views underneath.
		layout.setClickable(true);

		TextView message = new TextView(getActivity());
		message.setTextColor(Color.WHITE);
		message.setGravity(Gravity.CENTER);
		message.setText(getArguments().getString("message"));
		layout.addView(message);

		mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		// The max is 100, so updateProgress takes percentages: 50 fills half the bar.
		mProgressBar.setMax(100);
		layout.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public void updateProgress(int percent) {
		// Calls made before the view exists are dropped, not queued.
		if (mProgressBar != null) {
			mProgressBar.setProgress(percent);
		}
	}

}
