/*
 * Hosts the contact exchange screen by inflating a basic layout and adding a
 * ContactExchangeFragment, with no arguments, into its content container.
 */
package com.dralatix.conference.contactExchange;

import android.os.Bundle;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ContactExchangeActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		// The fragment is added only on first creation, because on recreation the fragment manager
		// restores the one already added.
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
		ContactExchangeFragment frag = ContactExchangeFragment.newInstance(null);
		getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
	}
}
