/*
 * Backs a sticky-header list with an ArrayList that both this class and ArrayAdapter hold. getView
 * reuses or inflates the row layout and leaves all binding to the subclass's bindViews.
 * getHeaderView fills a platform one-line layout with getHeaderViewText. getHeaderId groups the
 * rows into headers.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Array adapter over the very list given at construction. getView inflates the row layout and
 * hands the row to bindViews. Header views are single lines showing getHeaderViewText, as in
 * QMCursorAdapter.
 */
public abstract class QMArrayAdapter<T> extends ArrayAdapter<T> implements StickyListHeadersAdapter {

    /**
     * The same object handed to the superclass, so items added or removed through getList are what
     * the adapter shows once notified.
     */
    protected ArrayList<T> qList;
    private int mRowResourceId;

    public QMArrayAdapter(Context context, int rowResourceId, ArrayList<T> list) {
        super(context, rowResourceId, list);
        qList = list;
        mRowResourceId = rowResourceId;
    }

    public ArrayList<T> getList() {
        return qList;
    }

    /**
     * Invalidates the records held in the list; the list itself is left as it is.
     */
    public void invalidateContents() {
        // Items that are not ActiveRecords are skipped, and an empty list does nothing.
        for (T item : qList) {
            if (item instanceof ActiveRecord) {
                ((ActiveRecord) item).invalidate();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that may still show another position's values,
        // so only a missing view is inflated.
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent only
            // supplies layout params.
            view = LayoutInflater.from(getContext()).inflate(mRowResourceId, parent, false);
        }
        bindViews(view, position);
        return view;
    }

    /**
     * Must set every part of the row it uses, since the view may be recycled from another
     * position.
     */
    protected abstract void bindViews(View view, int position);

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView = convertView;
        if (headerView == null) {
            // The platform layout has one TextView with id android.R.id.text1, which the next line
            // fills.
            headerView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) headerView.findViewById(android.R.id.text1)).setText(getHeaderViewText(position));
        return headerView;
    }

    /**
     * All rows share header id 0 unless a subclass groups them.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Empty by default, so headers show no text unless a subclass overrides this.
     */
    protected String getHeaderViewText(int position) {
        return "";
    }

}
