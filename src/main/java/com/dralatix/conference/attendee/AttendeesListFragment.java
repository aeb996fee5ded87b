/*
 * Lists attendees from Attendee.getAttendeesList through the table list base, passing company,
 * firstName and lastName as its columns.
 */
package com.dralatix.conference.attendee;

import android.database.Cursor;
import android.widget.AdapterView;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.model.Attendee;

/**
 * Lists the active attendees in the order of Attendee.getAttendeesList, with their company. A row
 * opens the AttendeeDetails screen with the row id under "ID".
 */
public class AttendeesListFragment extends TableListFragment {

	public AttendeesListFragment() {
		super("company", "firstName", "lastName");
	}

	@Override
	public Cursor getLoaderContents() {
		return Attendee.getAttendeesList();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// The base listener opens the attendee details type for the tapped row.
		return getDetailsClickListener(QMComponentKeys.DetailsType.ATTENDEE_TYPE);
	}

}
