/*
 * Activity counterpart of QMListFragment: it finds the list after the base setup and leaves
 * filling it to the subclass through bindListViewContents. It reuses the fragment's static
 * empty-view helper, so both kinds of screen show empty lists the same way. A row click remembers
 * its position and, when there is a component, opens that component's details screen.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.multievent.pharma2014.R;

/**
 * Base of list screens. setupActivity finds the list (id listView) of the content view;
 * setRowContentView binds it through bindListViewContents.
 */
public abstract class QMListActivity extends QMActionBarFragmentActivity {

	protected ListView mListView;
	protected int mListPositionToRemember;

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// setContentView must already have run; without a ListView with id listView in it,
		// mListView stays null.
		mListView = (ListView) findViewById(R.id.listView);
	}

	protected void setRowContentView(int rowLayout) {
		bindListViewContents(rowLayout);
	}

	protected abstract void bindListViewContents(int rowLayout);

	/**
	 * Sets the adapter; while it is empty the list shows the image, title and body instead.
	 */
	protected void setListAdapter(ListAdapter adapter, int emptyImageRes, String emptyTitle, String emptyBody) {
		QMListFragment.setListAdapter(mListView, adapter, emptyImageRes, emptyTitle, emptyBody);
	}

	/**
	 * This method returns an anonymous on item click listener with standard method
	 * of passing the item Id to view details for the app: the row id goes under "ID" to the
	 * details type of this screen's component.
	 */
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the component check, so a click that opens nothing still updates
				// the remembered position.
				mListPositionToRemember = position;
				if (qComponent != null) {
					Bundle bundle = new Bundle();
					// With a CursorAdapter the id is the row's _id column, so the details screen
					// gets the database id.
					bundle.putLong("ID", id);
					launchDetailsActivity(bundle, qComponent.getType());
				}
			}
		};
	}

}
