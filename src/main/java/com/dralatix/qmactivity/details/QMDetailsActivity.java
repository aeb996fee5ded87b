/*
 * Base for detail screens built on one record: onStart closes the screen when a record is set but
 * no longer exists, onDestroy invalidates it before parent teardown, and analytics params carry
 * its object id.
 */
package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

public abstract class QMDetailsActivity extends QMActionBarFragmentActivity {

	protected ActiveRecord mDetailObject;

	@Override
	public void onStart() {
		super.onStart();
		if(mDetailObject != null && !mDetailObject.exists()){
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if(mDetailObject != null) {
			mDetailObject.invalidate(); 
		}
		super.onDestroy();
	}

	@Override
	public String[] getAnalyticsParams(){
		return mDetailObject != null ? new String[]{mDetailObject.getObjectId()} : super.getAnalyticsParams();
	}

}
