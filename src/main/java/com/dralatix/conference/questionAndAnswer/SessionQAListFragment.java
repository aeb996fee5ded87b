/*
 * Feeds the generic table list with Events rows shown by "location" and "title".
 */
package com.dralatix.conference.questionAndAnswer;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active sessions (Events) by date and start time, with their location.
 */
public class SessionQAListFragment extends TableListFragment {

	public SessionQAListFragment() {
		super("location", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		// Sessions on one "eventDate" come in "startTime" order. Rows are read through the
		// no-argument QueryBuilder.
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.Events.toString(), "eventDate", "startTime");
	}

}
