/*
 * Stand-in for the swipey tabs of the ViewPager tab widget library, which no package registry
 * serves: a small replacement written from this app's callers.
 * A tab of FixedTabsView: a button that shows its title and is selected while its page shows.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
