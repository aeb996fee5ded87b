/*
 * A web fragment whose layout adds a section header above the WebView. After the parent's binding
 * has loaded the content, the header is set to the "activity_title" argument. That happens on the
 * same calls that trigger the parent's binding, including each time the fragment becomes
 * menu-visible.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.view.View;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment {
	
	protected View mSectionHeader;

	public static QMWebSectionFragment newInstance(Bundle bundle) {
		QMWebSectionFragment fragment = new QMWebSectionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.qmwebview_info_fragment;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.qmWebViewHeaderSection);
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		Bundle bundle = getArguments();
		String title = bundle.getString("activity_title");
		// The title is drawn in the stylesheet's secondary color, at a size 3 above the default
		// text size.
		TextUtility.setSectionHeaderView(mSectionHeader, title, QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize() + 3, 0, 0);
	}

	@Override
	protected void styleViews() {
	}

}
