/*
 * Subclass constructors choose the title and subtitle columns, and subclasses supply the query,
 * typically through getActiveRows. When loading finishes, the helper's adapter, a
 * TableRowCursorAdapter built by createListAdapter, is put on the list with the empty-state texts,
 * and the click listener is attached. Clicking is opt-in: a subclass overrides
 * getOnItemClickListener, usually returning getDetailsClickListener for its details type, and can
 * widen the bundle through putDetails.
 */
package com.dralatix.generic;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.localization.L;

/**
 * List component over the rows of one table, loaded through the loader helper like
 * WhatsOnNowListFragment. Rows are TableRowCursorAdapter rows; an empty list shows the empty
 * message with the component's title. Rows open nothing unless a subclass gives a click listener.
 */
public abstract class TableListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	/**
	 * Both are handed unchanged to every adapter this fragment creates.
	 */
	protected String mSubtitleColumn;
	protected String[] mTitleColumns;

	/**
	 * A null subtitle column shows the title alone.
	 */
	protected TableListFragment(String subtitleColumn, String... titleColumns) {
		mSubtitleColumn = subtitleColumn;
		mTitleColumns = titleColumns;
	}

	/**
	 * The active rows of the table in the given order. The query builder chooses the database and
	 * may already hold further conditions.
	 */
	protected static Cursor getActiveRows(QueryBuilder queryBuilder, String table, String... orderBy) {
		// Example: table "speakers" ordered by "lastName" gives all columns of the rows whose
		// qmActive is 1, sorted by lastName.
		return queryBuilder.setSelect("*").setFrom(table).setWhereClause("qmActive", "1").setOrderBy(orderBy).execute();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected int getRowLayout() {
		return R.layout.table_row;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Rows are clickable only when they open something.
		return new TableRowCursorAdapter(mContext, data, getRowLayout(), getOnItemClickListener() != null,
				mSubtitleColumn, mTitleColumns);
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// qComponent is null when the launching intent names no component; the empty message then
		// gets an empty string.
		String componentTitle = qComponent != null ? qComponent.getTitle() : null;
		// The adapter is taken from the loader helper, not built from the data argument here.
		setListAdapter(mLoaderHelper.getAdapter(), 0, getEmptyTitle(TextUtils.isEmpty(componentTitle) ? "" : componentTitle),
				getEmptySubtext());
		// Set on every finished load; a null listener leaves rows without a click action.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	/**
	 * componentTitle is never null when onLoaderFinish calls this, since it turns null into an
	 * empty string.
	 */
	protected String getEmptyTitle(String componentTitle) {
		return L.formatWithLocalizedKey(mContext, L.ALERT_COMPONENT_EMPTY_MESSAGE, R.string.ALERT_COMPONENT_EMPTY_MESSAGE,
				componentTitle);
	}

	/**
	 * Null leaves the empty state without a second line.
	 */
	protected String getEmptySubtext() {
		return null;
	}

	/**
	 * Null: there is no details screen for these rows.
	 */
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}

	/**
	 * Opens the details type with what putDetails puts for the clicked row. The row is the
	 * adapter's cursor moved to the clicked position.
	 */
	protected AdapterView.OnItemClickListener getDetailsClickListener(final String detailsType) {
		// The listener keeps detailsType and builds a new bundle for every click.
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row cursor can move once this returns, so putDetails must copy what it needs
				// into the bundle.
				putDetails(bundle, (Cursor) parent.getItemAtPosition(position), id);
				launchDetailsActivity(bundle, detailsType);
			}
		};
	}

	/**
	 * The row id goes under "ID" by default.
	 */
	protected void putDetails(Bundle bundle, Cursor row, long id) {
		// Example: a click on the row with id 42 puts 42 under "ID".
		bundle.putLong("ID", id);
	}

}
