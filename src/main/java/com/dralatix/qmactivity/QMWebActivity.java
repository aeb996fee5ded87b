/*
 * Hosts one web fragment in the generic fragment container. Callers build the intent extras with
 * setBundleForQMWebActivity. bindContents turns those extras into the fragment's arguments and
 * picks the section variant whenever the title key is present.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;

/**
 * Shows a QMWebFragment (with a section header when a title is given) built from this screen's
 * extras. Launched for "WebView" details and for weblink list items.
 */
public class QMWebActivity extends QMActionBarFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		// The layout must be set before setupActivity and bindContents look up views and the
		// fragment container.
		setupActivity();
		bindContents();
		styleViews();
	}

	/**
	 * Builds the arguments QMWebFragment reads. The URL key is left out when url is null, since
	 * the fragment prefers a present URL key over the content.
	 */
	public static Bundle setBundleForQMWebActivity(boolean launchInDefaultBrowser, boolean loadFromWeb, boolean enableZooming, boolean showNavigation, String title, String url, String htmlContent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, showNavigation);
		// Stored even when null; Bundle.containsKey is still true then, so every bundle built here
		// makes bindContents choose QMWebSectionFragment.
		bundle.putString("activity_title", title);
		if (url != null) {
			bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
		}
		if (htmlContent != null) {
			bundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, htmlContent);
		}
		return bundle;
	}

	/**
	 * The fragment is added once; after a recreation the restored one is kept.
	 */
	@Override
	protected void bindContents() {
		if (getSupportFragmentManager().findFragmentById(R.id.genericListFragment) == null) {
			// A launch without extras still gets an empty bundle, which has no title key and so
			// selects the plain QMWebFragment.
			Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
			QMWebFragment fragment = args.containsKey("activity_title") ? QMWebSectionFragment.newInstance(args) : QMWebFragment.newInstance(args);
			getSupportFragmentManager().beginTransaction().add(R.id.genericListFragment, fragment).commit();
		}
	}

	@Override
	protected void styleViews() {
	}

}
