/*
 * Wraps any StickyListHeadersAdapter handed to setAdapter in the private HeaderAdapter and passes
 * every other adapter through unchanged. HeaderAdapter builds each list item as a vertical
 * LinearLayout holding an optional header and the row, and reuses both from the recycled column.
 * Every other call is forwarded to the wrapped adapter, so the list sees its counts, ids, view
 * types and data changes.
 */
package com.dralatix.conference.view.listview.sticky;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list that a StickyListHeadersAdapter's headers are for: a row shows its header view above it
 * whenever its header id differs from the row before it. Before the first row stands id 0, the id
 * of an empty header, so a list whose rows all have an empty header shows none. The headers scroll
 * with their rows. Positions, ids and taps are the adapter's; the view a tap hands on carries the
 * row's tag.
 */
public class StickyListView extends ListView {

	public StickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list holds the wrapper rather than the adapter passed in.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/**
	 * Hands each row to the list in a column with its header, if it has one.
	 */
	private static class HeaderAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter mAdapter;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views always come from this adapter, so the cast holds.
			LinearLayout column = (LinearLayout) convertView;
			View header = null;
			View row = null;
			if (column == null) {
				column = new LinearLayout(parent.getContext());
				column.setOrientation(LinearLayout.VERTICAL);
			} else {
				// The first child is a header only when the old column had two children.
				header = column.getChildCount() > 1 ? column.getChildAt(0) : null;
				// The row is always the last child.
				row = column.getChildAt(column.getChildCount() - 1);
				// Both children are detached so they can be handed back to the adapter and
				// re-added.
				column.removeAllViews();
			}
			// Compares with the previous row's id, or with 0 for the first row. For example, ids
			// 0, 0, 5, 5, 7 give headers at positions 2 and 4 only.
			if (mAdapter.getHeaderId(position) != (position == 0 ? 0 : mAdapter.getHeaderId(position - 1))) {
				header = mAdapter.getHeaderView(position, header, column);
				if (header != null) {
					column.addView(header);
				}
			}
			row = mAdapter.getView(position, row, column);
			column.addView(row);
			// Set on every call, so a recycled column never keeps the previous row's tag.
			column.setTag(row.getTag());
			return column;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types are the wrapped adapter's, so a recycled column holds a row of the same
			// type, with or without a header.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its data-change notices reach the
			// list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
