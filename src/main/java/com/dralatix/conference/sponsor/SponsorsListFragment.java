/*
 * Feeds the generic table list with Sponsors rows, each shown by "description" and "name".
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active sponsors by sort order and name.
 */
public class SponsorsListFragment extends TableListFragment {

	public SponsorsListFragment() {
		super("description", "name");
	}

	@Override
	public Cursor getLoaderContents() {
		// Names compare in lower case and only within equal sortOrder.
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Sponsors.toString(), "sortOrder", "lower(name)");
	}

}
