/*
 * Stand-in for the swipey tabs of the ViewPager tab widget library, which no package registry
 * serves: a small replacement written from this app's callers.
 * Gives FixedTabsView the view of the tab at each position.
 */
package com.viewpagerindicator.swipey;

import android.view.View;

public interface TabsAdapter {

	View getView(int position);

}
