/*
 * Base for cursor-backed lists with sticky headers. CursorAdapter calls newView only when no row
 * can be recycled, then bindView for each shown row, which runs the subclass's bindContents and
 * then styleContents. Headers go through getHeaderView, which reuses or inflates
 * getHeaderViewLayoutResource and fills it with bindHeaderViews. getHeaderId groups the rows by
 * the hash of getHeaderViewText. A single flag set at construction makes either every row enabled
 * or none.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;

/**
 * Cursor adapter that inflates one row layout and binds each row with bindContents, then
 * styleContents. Header views are inflated from getHeaderViewLayoutResource and bound with
 * bindHeaderViews.
 */
public abstract class QMCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    /**
     * One row layout for every position; there is a single view type.
     */
    private int mLayout;
    /**
     * Applies to all rows alike; no position is treated differently.
     */
    private boolean mAllowItemClick;

    public QMCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowItemClick) {
        super(context, c, autoRequery);
        mLayout = layout;
        mAllowItemClick = allowItemClick;
    }

    /**
     * showSelector makes rows clickable and highlighted on selection.
     */
    public QMCursorAdapter(Context context, Cursor c, int layout, boolean showSelector) {
        // Delegates with autoRequery false.
        this(context, c, layout, false, showSelector);
    }

    public Context getContext() {
        // Returns the Context that the superclass stored from the constructor.
        return mContext;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Both this and isEnabled return the same flag, so the two answers always agree.
        return mAllowItemClick;
    }

    @Override
    public boolean isEnabled(int position) {
        return mAllowItemClick;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Reached only when no recycled row is available; the new row then goes through bindView.
        return LayoutInflater.from(context).inflate(mLayout, parent, false);
    }

    /**
     * styleContents runs after bindContents for the same row, so it can style what was bound.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindContents(view, context, cursor);
        styleContents();
    }

    /**
     * The cursor is already positioned on the row being bound.
     */
    protected abstract void bindContents(View view, Context context, Cursor cursor);

    /**
     * Gets no arguments, so it can only work from state the subclass kept in bindContents.
     */
    protected abstract void styleContents();

    protected int getSearchType() {
        return 0;
    }

    /**
     * Nothing listens for the row count of a filter query.
     */
    protected void sendMessageHandle(int resultCount) {
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView = convertView;
        if (headerView == null) {
            // The layout is overridable. A layout without android.R.id.text1 also needs its own
            // bindHeaderViews.
            headerView = LayoutInflater.from(mContext).inflate(getHeaderViewLayoutResource(), parent, false);
        }
        bindHeaderViews(headerView, position);
        return headerView;
    }

    /**
     * Rows with the same header text share a header; with the default empty text, all rows share
     * id 0.
     */
    @Override
    public long getHeaderId(int position) {
        // For example, header text "A" gives id 65 for every row headed "A".
        return getHeaderViewText(position).hashCode();
    }

    /**
     * Feeds both getHeaderId and the default bindHeaderViews, so overriding this alone groups the
     * rows and labels them consistently.
     */
    protected String getHeaderViewText(int position) {
        return "";
    }

    /**
     * By default the header is a single line showing getHeaderViewText.
     */
    protected void bindHeaderViews(View headerView, int position) {
        ((TextView) headerView.findViewById(android.R.id.text1)).setText(getHeaderViewText(position));
    }

    protected int getHeaderViewLayoutResource() {
        // The platform one-line layout, whose TextView id matches the lookup in bindHeaderViews.
        return android.R.layout.simple_list_item_1;
    }

}
