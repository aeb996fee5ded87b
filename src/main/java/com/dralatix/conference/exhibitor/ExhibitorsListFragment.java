/*
 * Exhibitor list on the shared table list, with "category" and "company" as its two constructor
 * columns. The query and its order belong to Exhibitor.
 */
package com.dralatix.conference.exhibitor;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.model.Exhibitor;

/**
 * Lists the active exhibitors in the order of Exhibitor.getExhibitorsListSortedByCompany, with their category.
 */
public class ExhibitorsListFragment extends TableListFragment {

	public ExhibitorsListFragment() {
		super("category", "company");
	}

	@Override
	public Cursor getLoaderContents() {
		return Exhibitor.getExhibitorsListSortedByCompany();
	}

}
