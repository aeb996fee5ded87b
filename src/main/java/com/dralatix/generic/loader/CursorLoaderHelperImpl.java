/*
 * Gives a loaded Cursor to a QMCursorAdapter through changeCursor. Reset passes null instead.
 */
package com.dralatix.generic.loader;

import android.database.Cursor;

import com.dralatix.adapter.QMCursorAdapter;

public class CursorLoaderHelperImpl extends LoaderAdapterHelper<QMCursorAdapter, Cursor> {

    @Override
    public void resetAdapter() {
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void updateAdapterData(Cursor data) {
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public int getSize(Cursor data) {
        // Counts the cursor's rows, so the cursor must be non-null.
        return data.getCount();
    }
}
