/*
 * Lists articles through the table list base with the "description" and "title" columns. Active
 * Article rows are sorted by sortOrder, then by lowercase title so that case does not split the
 * order.
 */
package com.dralatix.conference.article;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active articles by sort order and title.
 */
public class ArticlesListFragment extends TableListFragment {

	public ArticlesListFragment() {
		super("description", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Article.toString(), "sortOrder", "lower(title)");
	}

}
