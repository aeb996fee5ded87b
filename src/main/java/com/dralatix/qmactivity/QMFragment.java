/*
 * Base fragment that keeps a context and the component it shows, and tells the host activity about
 * loading state and menu changes. The component is read from the arguments in onCreate unless
 * something set it earlier. onStart then reports an analytics event for it under
 * getAnalyticsViewKey. The helper methods reach the host through getActivity at call time. While
 * detached, the UI-thread and menu helpers do nothing, and the details launchers pass along
 * whatever getActivity returns.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * Base of every content fragment. onCreateView only inflates getFragmentLayout into mView;
 * subclasses call setupFragment, styleViews and bindContents themselves.
 */
public abstract class QMFragment extends Fragment {

	/**
	 * Declared here because the support Fragment's own field is not visible to subclasses.
	 */
	protected View mView;
	/**
	 * Filled by onAttach only when still null, so a context assigned earlier is kept;
	 * QMListLoaderFragment builds its loader with it.
	 */
	protected Context mContext;
	/**
	 * Unless already set, resolved in onCreate from the "component_index" (and "list_item_index")
	 * arguments. Null when the fragment has no component.
	 */
	protected QMComponent qComponent;

	/**
	 * Holds the last requested state even when no QMActionBarFragmentActivity host was there to
	 * show it, so isLoadingProgressBarVisible answers from the fragment alone.
	 */
	private boolean mIsLoadingProgressBarVisible = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context handed in before attaching is kept.
		if (mContext == null) {
			mContext = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (qComponent == null) {
			qComponent = QMActionBarFragmentActivity.getComponentFromBundle(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would attach it a second time.
		mView = inflater.inflate(getFragmentLayout(), container, false);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start of a component's fragment is reported under its analytics view key.
		if (qComponent != null && !TextUtils.isEmpty(qComponent.getAnalyticsName())) {
			// Example: a component with analytics name N and the default key LISTING_PRIMARY
			// reports getAnalyticsEventName(N, LISTING_PRIMARY), while a component with a null or
			// empty name reports nothing.
			QuickAnalytics.reportEvent(QMAnalytics.getAnalyticsEventName(qComponent.getAnalyticsName(), getAnalyticsViewKey()));
		}
	}

	protected abstract int getFragmentLayout();

	protected abstract void styleViews();

	protected void setupFragment(View view) {
	}

	protected void bindContents() {
	}

	/**
	 * No-op by default; QMListLoaderFragment overrides it to restart its loader.
	 */
	public void refresh() {
	}

	/**
	 * Whether the component title replaces the reset title when the drawer shows this fragment.
	 */
	public boolean setTitleInActionBar() {
		return true;
	}

	/**
	 * Remembers the state and shows it on the host's indicator. May be called from any thread.
	 */
	public void setLoadingProgressBarVisible(boolean visible) {
		// Stored before the host check, so the value survives while detached.
		mIsLoadingProgressBarVisible = visible;
		Activity activity = getActivity();
		if (activity instanceof QMActionBarFragmentActivity) {
			((QMActionBarFragmentActivity) activity).setLoadingProgressBarVisible(visible);
		}
	}

	public boolean isLoadingProgressBarVisible() {
		return mIsLoadingProgressBarVisible;
	}

	/**
	 * Default shows every menu item; subclasses override it to answer false for the ids they hide.
	 */
	protected boolean getMenuItemIsVisible(int menuItemId) {
		return true;
	}

	/**
	 * Rebuilds the host's options menu on the UI thread; does nothing while detached.
	 */
	public void invalidateOptionsMenu() {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Posted to the UI thread so background code, such as loader callbacks, may call it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.supportInvalidateOptionsMenu();
				}
			});
		}
	}

	/**
	 * Runs on the host's UI thread; does nothing while detached.
	 */
	public void runOnUiThread(Runnable runnable) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	public void launchDetailsActivity(Bundle data, String detailsType) {
		Intent intent = QMActionBarFragmentActivity.getDetailsIntent(getActivity(), data, detailsType);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Started from this fragment, so the result comes back to its onActivityResult.
	 */
	public void launchDetailsActivityForResult(Activity activity, Bundle data, String detailsType, int requestCode) {
		// Unlike launchDetailsActivity, the intent is built from the passed activity rather than
		// from getActivity.
		Intent intent = QMActionBarFragmentActivity.getDetailsIntent(activity, data, detailsType);
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Default key used by onStart; override to report under another view key.
	 */
	protected String getAnalyticsViewKey() {
		return QMAnalytics.KEYS.LISTING_PRIMARY;
	}

}
