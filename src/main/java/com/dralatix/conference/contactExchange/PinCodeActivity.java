/*
 * Hosts a PinCodeFragment from the game package in the content container. The fragment gets a
 * bundle whose QMBundleKeys.FRAGMENT_NAME_TAG entry holds that fragment class's simple name, and
 * it is added only on first creation.
 */
package com.dralatix.conference.contactExchange;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.game.PinCodeFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class PinCodeActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		if (savedInstanceState == null) {
			bindContents();
		}
		styleViews();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.FRAGMENT_NAME_TAG, PinCodeFragment.class.getSimpleName());
		// newInstance receives this activity together with the bundle.
		PinCodeFragment frag = PinCodeFragment.newInstance(this, bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
	}
}
