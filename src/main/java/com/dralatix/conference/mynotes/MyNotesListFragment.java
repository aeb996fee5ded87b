/*
 * Feeds the generic table list with the MyNotes table, with rows showing "note" and "title".
 */
package com.dralatix.conference.mynotes;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Lists the user's active notes (UserInfoDB), last modified first.
 */
public class MyNotesListFragment extends TableListFragment {

	public MyNotesListFragment() {
		super("note", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		// Reads the database named by Database.USER_DB_NAME through the two-argument QueryBuilder.
		return getActiveRows(new QueryBuilder(Globals.context, Database.USER_DB_NAME),
				Database.TABLES_INFO.TABLES.MyNotes.toString(), "modified DESC");
	}

}
