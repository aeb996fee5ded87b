/*
 * Loads ArrayList results into a QMArrayAdapter by clearing its rows and adding each item. Each
 * method does nothing or reports zero until an adapter is set.
 */
package com.dralatix.generic.loader;

import com.dralatix.adapter.QMArrayAdapter;

import java.util.ArrayList;

public class ArrayLoaderHelperImpl<T> extends LoaderAdapterHelper<QMArrayAdapter<T>, ArrayList<T>> {

    @Override
    public void resetAdapter() {
        if (mAdapter != null) {
            mAdapter.invalidateContents();
            mAdapter.getList().clear();
        }
    }

    @Override
    public void updateAdapterData(ArrayList<T> data) {
        if (mAdapter != null) {
            // Clears first so the new data replaces the old rows. Subclasses that override
            // resetAdapter make this append instead.
            resetAdapter();
            for (T dataItem : data) {
                mAdapter.add(dataItem);
            }
        }
    }

    @Override
    public int getSize(ArrayList<T> data) {
        int size = 0;
        if (mAdapter != null) {
            // The count comes from the adapter, not from the data argument, so it reflects the
            // rows currently shown.
            size = mAdapter.getCount();
        }
        return size;
    }

}
