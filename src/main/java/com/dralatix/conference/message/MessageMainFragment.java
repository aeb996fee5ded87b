package com.dralatix.conference.message;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Lists the user's active messages (UserInfoDB), newest first, with the sender's name.
 */
public class MessageMainFragment extends TableListFragment {

	public MessageMainFragment() {
		super("fromName", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		return getActiveRows(new QueryBuilder(Globals.context, Database.USER_DB_NAME),
				Database.TABLES_INFO.TABLES.Messages.toString(), "sentTime DESC");
	}

}
