/*
 * List-screen base for one record's details: onStart reads mDetailObject with no null check, so it
 * must be assigned by then, and finishes the activity once the record no longer exists; onDestroy
 * invalidates it; analytics use "details:primary".
 */
package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMAnalytics;

public abstract class QMDetailsListActivity extends QMListActivity {

        protected ActiveRecord mDetailObject;

        @Override
        public void onStart() {
            super.onStart();
            if(!mDetailObject.exists()){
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
    protected String getAnalyticsViewKey() {
        return QMAnalytics.KEYS.DETAILS_PRIMARY;
    }

}
