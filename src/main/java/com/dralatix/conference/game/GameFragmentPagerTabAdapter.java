/*
 * Supplies the tab buttons for the game pager's fixed tab strip, inflating one button per page
 * position on request.
 */
package com.dralatix.conference.game;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class GameFragmentPagerTabAdapter implements TabsAdapter {

	private LayoutInflater inflater;
	private ArrayList<QMFragment> mListOfFragment;

	public GameFragmentPagerTabAdapter(LayoutInflater inflater, ArrayList<QMFragment> listOfFragment) {
		this.inflater = inflater;
		mListOfFragment = listOfFragment;
	}

	public View getView(int position) {
		ViewPagerTabButton tab = (ViewPagerTabButton)inflater.inflate(R.layout.tab_fixed, null);
		// The labels follow the page order that GamePagerFragment builds: position 0 is the
		// instruction page, and every other position reads Leaderboard.
		tab.setText(position==0?"Instruction":"Leaderboard");
		return tab;
	}

}
