/*
 * Tracks list on the shared table list. getActiveRows reads the Tracks table ordered by sortOrder,
 * then by lowercased name, so letter case does not split the name order.
 */
package com.dralatix.conference.event.tracks;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active tracks by sort order and name.
 */
public class TracksListFragment extends TableListFragment {

	public TracksListFragment() {
		super(null, "name");
	}

	@Override
	public Cursor getLoaderContents() {
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Tracks.toString(), "sortOrder", "lower(name)");
	}

}
