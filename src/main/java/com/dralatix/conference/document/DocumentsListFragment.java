/*
 * Lists active documents through the table list base with only a title column. A tap goes to the
 * document viewer carrying the row's url.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponentKeys;

/**
 * Lists the active documents by sort order and title. A row opens its URL in the DocumentViewer.
 */
public class DocumentsListFragment extends TableListFragment {

	public DocumentsListFragment() {
		// Passes null for the first column, where the other lists pass a column name.
		super(null, "title");
	}

	@Override
	public Cursor getLoaderContents() {
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Documents.toString(), "sortOrder", "lower(title)");
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return getDetailsClickListener(QMComponentKeys.DetailsType.DOCUMENT_VIEWER_TYPE);
	}

	@Override
	protected void putDetails(Bundle bundle, Cursor row, long id) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a url column.
		// The viewer receives the URL under DOCUMENT_VIEWER_DOC_URL.
		bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, row.getString(row.getColumnIndexOrThrow("url")));
	}

}
