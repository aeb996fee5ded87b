/*
 * Feeds the generic table list with Speakers rows, each shown by "company" with "firstName" and
 * "lastName".
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active speakers by sort order and name, with their company.
 */
public class SpeakersListFragment extends TableListFragment {

	public SpeakersListFragment() {
		super("company", "firstName", "lastName");
	}

	@Override
	public Cursor getLoaderContents() {
		// Names only break ties within equal sortOrder. lower() makes the name order ignore case,
		// so "de Vries" sorts together with "De Vries".
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Speakers.toString(), "sortOrder", "lower(lastName)",
				"lower(firstName)");
	}

}
