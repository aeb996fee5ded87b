/*
 * Binds each row by finding its two text views, joining the non-empty title columns, and showing
 * or hiding the subtitle. styleContents then styles the same views. Whether rows respond to clicks
 * is passed straight to the base adapter.
 */
package com.dralatix.generic;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.utility.TextUtility;

/**
 * Plain row of a table list: the title columns joined by a space, and under them the subtitle
 * column, which is left out when it is null or empty.
 */
public class TableRowCursorAdapter extends QMCursorAdapter {

	private String[] mTitleColumns;
	private String mSubtitleColumn;

	/**
	 * The view fields hold the row bound last. styleContents reads them, so bindContents must set
	 * them first.
	 */
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

	public TableRowCursorAdapter(Context context, Cursor c, int layout, boolean allowItemClick,
			String subtitleColumn, String... titleColumns) {
		super(context, c, layout, true, allowItemClick);
		// The column names must exist in the cursor, because bindContents looks them up with
		// getColumnIndexOrThrow, which throws IllegalArgumentException for a missing column.
		mSubtitleColumn = subtitleColumn;
		mTitleColumns = titleColumns;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		mTitleTextView = (TextView) view.findViewById(R.id.tableRowTitle);
		mSubtitleTextView = (TextView) view.findViewById(R.id.tableRowSubtitle);

		// For example "firstName", "lastName" give "Ann Lee".
		StringBuilder title = new StringBuilder();
		for (String column : mTitleColumns) {
			// Column indexes are looked up again for every row.
			String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
			if (!TextUtils.isEmpty(value)) {
				// Empty values are skipped, so there are no double spaces: an empty firstName with
				// lastName "Lee" gives "Lee", and all empty values give an empty title.
				title.append(title.length() > 0 ? " " : "").append(value);
			}
		}
		TextUtility.setText(mTitleTextView, title.toString());

		// Without a subtitle column the cursor is not read and the subtitle is treated as empty.
		String subtitle = mSubtitleColumn != null ? cursor.getString(cursor.getColumnIndexOrThrow(mSubtitleColumn)) : null;
		TextUtility.setText(mSubtitleTextView, subtitle);
		// GONE collapses the row to the title's height; since rows are recycled, visibility is set
		// again on every bind.
		TextUtility.setViewVisibility(mSubtitleTextView, TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mSubtitleTextView);
	}

}
