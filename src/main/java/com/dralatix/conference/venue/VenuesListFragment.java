/*
 * Hands the generic table list the cursor from Venue.getVenuesListOrderByName, with rows shown by
 * "city" and "name".
 */
package com.dralatix.conference.venue;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.model.Venue;

/**
 * Lists the active venues in the order of Venue.getVenuesListOrderByName, with their city.
 */
public class VenuesListFragment extends TableListFragment {

	public VenuesListFragment() {
		super("city", "name");
	}

	@Override
	public Cursor getLoaderContents() {
		return Venue.getVenuesListOrderByName();
	}

}
