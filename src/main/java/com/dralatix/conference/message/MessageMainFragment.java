/*
 * Feeds the generic table list with the Messages table of the user database and keeps it current
 * through the Otto bus. The fragment is registered on the bus only between onResume and onPause. A
 * refresh posted while it is paused is therefore not delivered to it.
 */
package com.dralatix.conference.message;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.TableListFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.bus.QPOttoBus;
import com.squareup.otto.Subscribe;

/**
 * Lists the user's active messages (UserInfoDB), newest first, with the sender's name. A tap shows
 * the message's text. The list reloads when BackgroundMessageUpdater has stored messages (a bus
 * refresh).
 */
public class MessageMainFragment extends TableListFragment {

	public MessageMainFragment() {
		// The columns the table rows show: "fromName" and "title".
		super("fromName", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		// Unlike the lists built on the no-argument QueryBuilder, this query names
		// Database.USER_DB_NAME.
		return getActiveRows(new QueryBuilder(Globals.context, Database.USER_DB_NAME),
				Database.TABLES_INFO.TABLES.Messages.toString(), "sentTime DESC");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause. Otto throws when an object that is not registered
		// is unregistered, so the two calls must stay balanced.
		QPOttoBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		QPOttoBus.getInstance().unregister(this);
	}

	@Subscribe
	public void ottoMessage(Bundle extras) {
		// Bundles posted without OTTO_REFRESH, or with it false, are ignored.
		if (extras.getBoolean(QMBundleKeys.OTTO_REFRESH, false)) {
			refresh();
		}
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is cast to Cursor, so the list's adapter must be cursor-backed; the
				// columns are read from the tapped row.
				Cursor row = (Cursor) parent.getItemAtPosition(position);
				// The null listener on OK only dismisses the dialog. The button text is the
				// localized key, with the bundled string as fallback.
				new AlertDialog.Builder(getActivity())
						.setTitle(row.getString(row.getColumnIndex("title")))
						.setMessage(row.getString(row.getColumnIndex("message")))
						.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null)
						.show();
			}
		};
	}
}
