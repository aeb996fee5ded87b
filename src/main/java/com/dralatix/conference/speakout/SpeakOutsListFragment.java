/*
 * Feeds the generic table list with SpeakOuts rows, each shown by "name" and "message".
 */
package com.dralatix.conference.speakout;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active speak-out posts, newest first, with the name of who posted each.
 */
public class SpeakOutsListFragment extends TableListFragment {

	public SpeakOutsListFragment() {
		super("name", "message");
	}

	@Override
	public Cursor getLoaderContents() {
		// Sorted on "createdOn" alone, so posts with equal times keep no fixed order between them.
		return getActiveRows(new QueryBuilder(), Database.TABLES_INFO.TABLES.SpeakOuts.toString(), "createdOn DESC");
	}

}
