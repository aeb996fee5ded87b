/*
 * Walks the Facetime meeting flow between attendees on the local server. One attendee requests
 * another's time slot from the new-meeting screen, the other finds it among the invitations and
 * accepts or declines, and a cancelled meeting frees the slot again. The tests switch users
 * through the settings' logout. They check both the server's slot record and each user's two tabs,
 * the own schedule and the invitations, and answer each confirmation dialog with its positive
 * button. Helpers pick an attendee from the autocomplete, read each row's header, and read a tab's
 * rows by title.
 */
package com.dralatix.conference.facetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceTimeTest extends AppTestCase {

	@Test
	public void aRequestIsAcceptedByTheOtherAttendeeAndCancellingTheMeetingFreesTheSlot() throws Exception {
		FaceTimePagerFragment pager = openFaceTime(startToDrawer(), "anna", "anna2014");
		NewFaceTimeActivity invite = openNewFaceTime(pager);
		shadowOf(invite).clickMenuItem(R.id.send);
		settle();
		// Sending before any slot is chosen is refused with the no-timeslot toast.
		assertEquals(invite.getString(R.string.MESSAGE_NO_TIMESLOT_SELECTED), ShadowToast.getTextOfLatestToast());

		ListView slots = pickAttendee(invite, "Ben Carter");
		// Ben's three slots are all tomorrow, so only the first row carries a header.
		assertEquals(Arrays.asList(day(1, "EEEE MMMM d"), "", ""), headers(slots));
		// Row 0 is TS1, the slot whose server record is read next.
		tapRow(slots, 0);
		shadowOf(invite).clickMenuItem(R.id.send);
		settle();
		assertEquals("A1", mServer.getData().getSlot("TS1").getString("requesterId"));
		// The confirmation's OK leads back to the drawer, whose pager now shows the request as
		// pending on Anna's side.
		MainDrawerActivity drawer = (MainDrawerActivity) clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Request Pending: Ben Carter", "Available", "Available"), titles(pager, 0));
		// Anna's own slots span tomorrow and the day after, with one header for each day.
		assertEquals(Arrays.asList(day(1, "EEEE MMMM d"), "", day(2, "EEEE MMMM d")), headers(list(pager, 0)));

		// Ben sees Anna's request once, among his invitations, and accepts it; his slot stays open till then.
		pager = openFaceTime(logInAs(drawer, "ben", "ben2014"), "", "");
		assertEquals(Arrays.asList("Available", "Available", "Available"), titles(pager, 0));
		assertEquals(Arrays.asList("Anna Berger"), titles(pager, 1));
		// The invitation's header is the two-line kind: a section title, then the day.
		assertEquals(Arrays.asList("Meeting Invitations\n" + day(1, "EEEE MMMM d")), headers(list(pager, 1)));
		Activity response = tapRow(list(pager, 1), 0);
		assertTrue(response instanceof FaceTimeResponseDetailsActivity);
		assertEquals("Meeting with: Anna Berger", text(response.findViewById(R.id.meetingTitleTextView)));
		click(response.findViewById(R.id.acceptButton));
		// Accept asks for confirmation, and its OK returns to the drawer.
		drawer = (MainDrawerActivity) clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Meeting", mServer.getData().getSlot("TS1").getString("state"));
		assertEquals(Arrays.asList("Anna Berger", "Available", "Available"), titles(pager, 0));
		assertEquals(0, list(pager, 1).getAdapter().getCount());

		// Anna's schedule shows the meeting too; she cancels it and the slot is free again.
		pager = openFaceTime(logInAs(drawer, "anna", "anna2014"), "", "");
		assertEquals(Arrays.asList("Ben Carter", "Available", "Available"), titles(pager, 0));
		Activity details = tapRow(list(pager, 0), 0);
		assertEquals("Meeting with: Ben Carter", text(details.findViewById(R.id.meetingTitleTextView)));
		click(details.findViewById(R.id.cancelButton));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Two dialogs follow the cancel, and each is answered by its positive button.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Available", mServer.getData().getSlot("TS1").getString("state"));
		// The meeting's row is gone from Anna's list, leaving her two open slots, while Ben's TS1
		// is Available again on the server.
		assertEquals(Arrays.asList("Available", "Available"), titles(pager, 0));
	}

	@Test
	public void aDeclineFreesTheSlotAndTheServersRefusalIsShown() throws Exception {
		// Clara asks for Ben's second slot.
		JSONRPCClient.create(mServer.getRpcUrl() + "/pharma2014/1").call("requestAppointment", "", "A3", "A2", "TS2");
		FaceTimePagerFragment pager = openFaceTime(startToDrawer(), "ben", "ben2014");
		assertEquals("Clara Dubois", titles(pager, 1).get(0));
		// tapRow opens the response details, and its decline button brings up the confirmation
		// answered next.
		click(tapRow(list(pager, 1), 0).findViewById(R.id.declineButton));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Available", mServer.getData().getSlot("TS2").getString("state"));
		assertEquals(Arrays.asList("Available", "Available", "Available"), titles(pager, 0));
		assertEquals(0, list(pager, 1).getAdapter().getCount());

		// A request for one's own slot: the server refuses it and its message is the toast.
		NewFaceTimeActivity invite = openNewFaceTime(pager);
		ListView slots = pickAttendee(invite, "Ben Carter");
		tapRow(slots, 1);
		shadowOf(invite).clickMenuItem(R.id.send);
		// The form stays in front after the refusal, and TS2 is not touched.
		assertEquals(invite, settle());
		assertEquals("You cannot request a meeting with yourself", ShadowToast.getTextOfLatestToast());
		assertEquals("Available", mServer.getData().getSlot("TS2").getString("state"));

		// David has no slots: Ben's are no longer listed, so none of them goes with David's name.
		slots = pickAttendee(invite, "David Evans");
		assertEquals(invite.getString(R.string.no_available_timeslot), ShadowToast.getTextOfLatestToast());
		// Zero rows shows that Ben's slots were cleared when David was picked. Send is therefore
		// refused again for lack of a slot.
		assertEquals(0, slots.getCount());
		shadowOf(invite).clickMenuItem(R.id.send);
		settle();
		assertEquals(invite.getString(R.string.MESSAGE_NO_TIMESLOT_SELECTED), ShadowToast.getTextOfLatestToast());

		// The Facetime screen of its own keeps one pager when rotated.
		ActivityController<FaceTimeActivity> rotated = Robolectric.buildActivity(FaceTimeActivity.class,
		        new Intent(invite, FaceTimeActivity.class)).setup().recreate();
		settle();
		assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
		rotated.pause().stop().destroy();
	}

	/** Taps the drawer's Facetime item, logging in when asked; returns the FaceTime pager in the drawer. */
	private FaceTimePagerFragment openFaceTime(MainDrawerActivity drawer, String user, String password) {
		// The login comes only when the tap lands on the start screen. Otherwise user and password
		// go unused.
		if (tapInDrawer(drawer, "Facetime") instanceof ApplicationStart) {
			assertEquals(drawer, logIn(user, password));
		}
		return (FaceTimePagerFragment) content(drawer);
	}

	/** Logs out in the settings and in again as another attendee; returns the drawer that follows. */
	private MainDrawerActivity logInAs(MainDrawerActivity drawer, String user, String password) {
		shadowOf(drawer).clickMenuItem(R.id.settings);
		// settle yields the settings screen the menu opened, and its logout button leads to the
		// login.
		click(settle().findViewById(R.id.settingsLogoutButton));
		return (MainDrawerActivity) logIn(user, password);
	}

	private NewFaceTimeActivity openNewFaceTime(FaceTimePagerFragment pager) {
		shadowOf(pager.getActivity()).clickMenuItem(R.id.new_facetime);
		return (NewFaceTimeActivity) settle();
	}

	/** Taps the name field and the attendee among its suggestions; returns the loaded slot list. */
	private ListView pickAttendee(NewFaceTimeActivity invite, String name) {
		AutoCompleteTextView who = (AutoCompleteTextView) invite.findViewById(R.id.whoMultiAutoCompleteTextView);
		click(who);
		// Each suggestion is built from the adapter and matched on its text. The listener is then
		// called by hand with the row's parent view and position, as a tap on the dropdown would.
		// No match means nothing is picked.
		for (int i = 0; i < who.getAdapter().getCount(); i++) {
			TextView suggestion = (TextView) who.getAdapter().getView(i, null, null).findViewById(R.id.autoCompleteTextView);
			if (name.equals(text(suggestion))) {
				who.getOnItemClickListener().onItemClick(null, (android.view.View) suggestion.getParent(), i, i);
			}
		}
		// Waits for the chosen attendee's slots to load into the list returned.
		settle();
		return (ListView) invite.findViewById(R.id.attendeeTimeSlotListView);
	}

	private Activity clickDialogButton(int which) {
		// Only the latest dialog is answered, so callers must answer dialogs in the order they
		// appear. Callers cast the returned activity to the drawer when the dialog leads back to
		// it.
		return click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
	}

	/** The text of the header above each row, "" where there is none; a two-line header's lines joined by a line break. */
	private static List<String> headers(ListView list) {
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup column = (ViewGroup) row(list, i);
			// A row with more than one child has its header as child 0; a row with a single child
			// has none.
			View header = column.getChildCount() > 1 ? column.getChildAt(0) : null;
			// A header that is a TextView is one line. Otherwise the header layout's two lines are
			// joined, for example Meeting Invitations and then the day.
			headers.add(header == null ? "" : header instanceof TextView ? text(header)
			        : text(header.findViewById(R.id.headerLine1TextView)) + "\n" + text(header.findViewById(R.id.headerLine2TextView)));
		}
		return headers;
	}

	private static ListView list(FaceTimePagerFragment pager, int tab) {
		// Relies on the child fragment manager listing the tabs' fragments in tab order.
		return list(pager.getChildFragmentManager().getFragments().get(tab));
	}

	/** The titles of the rows of tab 0 (my schedule) or tab 1 (invitations and responses). */
	private static List<String> titles(FaceTimePagerFragment pager, int tab) {
		return texts(list(pager, tab), R.id.facetimeRowTitle);
	}
}
