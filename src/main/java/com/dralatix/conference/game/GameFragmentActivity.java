/*
 * Hosts the game screen by inflating a basic layout with a content container and placing one
 * GamePagerFragment in it.
 */
package com.dralatix.conference.game;

import android.os.Bundle;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class GameFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_fragment_activity_basic);

		setupActivity();
		// The pager is added only on first creation, because on recreation the fragment manager
		// restores the pager added before, and adding again would stack a duplicate.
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
		GamePagerFragment frag = GamePagerFragment.newInstance(null);
		getSupportFragmentManager().beginTransaction()
		.add(R.id.content, frag)
		.commit();
	}

}
