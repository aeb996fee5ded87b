/*
 * Info booth list on the shared table list. getActiveRows reads the InfoBooths table ordered by
 * sortOrder, then by lowercased name, with "description" and "name" as the columns.
 */
package com.dralatix.conference.infobooth;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active info booths by sort order and name.
 */
public class InfoBoothsListFragment extends TableListFragment {

	public InfoBoothsListFragment() {
		super("description", "name");
	}

	@Override
	public Cursor getLoaderContents() {
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.InfoBooths.toString(), "sortOrder", "lower(name)");
	}

}
