/*
 * Hosts a WhatsOnNowListFragment in the generic fragment container and sends the search action to
 * the EventSearch component.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class WhatsOnNowFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_fragment);
		setupActivity();
		// On recreation the FragmentManager restores the fragment that was already added, so
		// adding it here again would stack a second copy in the container.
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
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();

		WhatsOnNowListFragment whatsOnNowFragment = new WhatsOnNowListFragment();

		fTransaction.add(R.id.genericListFragment,whatsOnNowFragment);
		fTransaction.commit();
		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	 protected void launchSearchView() {
        Bundle b = new Bundle();
        // Passes Search as the analytics component-name override for the screen that opens, and
        // the screen opens without a transition animation.
        b.putString("component_name_analytics_override", "Search");
        launchDetailsActivity(b,"EventSearch",Intent.FLAG_ACTIVITY_NO_ANIMATION);
           
	}

}
