/*
 * The contract StickyListView relies on: getHeaderId groups the rows, and getHeaderView builds the
 * header shown where the id changes.
 */
package com.dralatix.conference.view.listview.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped under headers: rows with equal header ids share one
 * header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * A null return adds no header. convertView is the header from a recycled column, or null.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

}
