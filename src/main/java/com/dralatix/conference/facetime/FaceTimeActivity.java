/*
 * Hosts the FaceTime pager screen: basic list layout, base setup, then a FaceTimePagerFragment
 * placed in R.id.content.
 */
package com.dralatix.conference.facetime;

import android.os.Bundle;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class FaceTimeActivity extends QMActionBarFragmentActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		
		setupActivity();
		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			bindContents();
		}
		styleViews();
	}
	
	protected void styleViews() {
	}
	
	protected void bindContents() {
		FaceTimePagerFragment frag = FaceTimePagerFragment.newInstance(null);
		
		getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
		
	}
	
}
