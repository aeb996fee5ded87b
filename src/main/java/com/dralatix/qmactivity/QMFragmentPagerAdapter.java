/*
 * Contract for pager adapters that can drop their pages and return a position's created fragment.
 */
package com.dralatix.qmactivity;

import android.support.v4.app.Fragment;

/**
 * A pager adapter whose pages can be cleared and whose created fragments can be looked up.
 */
public interface QMFragmentPagerAdapter {

	public void clearContents();

	public Fragment getFragmentAtPosition(int position);

}
