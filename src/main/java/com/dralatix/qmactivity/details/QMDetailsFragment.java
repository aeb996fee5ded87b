/*
 * Base fragment for one record's details: subclasses must assign mDetailObject before onStart,
 * which otherwise throws IllegalArgumentException naming the subclass; onDestroy invalidates the
 * record before parent teardown, and styleViews does nothing.
 */
package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;

public abstract class QMDetailsFragment extends QMFragment {

    protected ActiveRecord mDetailObject;

    @Override
    public void onStart() {
        super.onStart();
        if(mDetailObject == null){
            throw new IllegalArgumentException(getClass().getSimpleName() + " must initialize detail object");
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
    protected void styleViews() {
    }

}
