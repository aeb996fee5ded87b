/*
 * Walks the drawer's list components against the server's seeded data, reading each list's rows as
 * text and comparing them with expected strings. It then checks which rows open details and what
 * empty lists show. The second test logs in to see messages and stores favourites locally before
 * opening the favourites components. The helpers reduce a list to one string: rows joins each
 * row's visible texts with spaces and brackets the rows as a list. emptyTitle asserts that the
 * empty view is shown before returning its title.
 */
package com.dralatix.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.attendee.AttendeeDetailsActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list components over the local server's data (stubs/server/seed.json) and the
 * user's own rows.
 */
public class ListComponentsTest extends AppTestCase {

	@Test
	public void eachListComponentShowsTheRowsOfTheDownloadedData() {
		MainDrawerActivity drawer = startToDrawer();
		// Each pair is a drawer title and its expected rows string; the components are visited in
		// this order, and each tap replaces the content.
		String[][] expected = {
		        {"Tracks", "[Clinical, Regulatory]"},
		        {"Speakers", "[Maria Schulz Charité Berlin, John Miller EMA]"},
		        {"Attendees", "[Anna Berger Novapharm GmbH, Ben Carter Helix Labs, Clara Dubois Medisys, David Evans Curatio Ltd]"},
		        {"Exhibitors", "[Helix Labs Diagnostics, Medisys Equipment, Novapharm GmbH Pharma]"},
		        {"Sponsors", "[Novapharm GmbH Gold sponsor., Curatio Ltd Silver sponsor.]"},
		        {"Venues", "[Hall A Berlin, Room 2 Berlin]"},
		        {"Info Booths", "[Information Entrance of Hall A., Cloakroom Next to the registration desk.]"},
		        {"Articles", "[Five trends in oncology A short overview for the congress., Berlin for visitors Where to eat near the venue.]"},
		        {"Documents", "[Congress guide, Welcome page]"},
		        {"Gallery", "[Day one Photos of the opening.]"},
		        {"Videos", "[Congress trailer Two minutes of 2014.]"},
		        {"Polls", "[Quick poll Coffee or tea?]"},
		        {"Surveys", "[Keynote feedback Two questions.]"},
		        {"Speak Out", "[Where is Room 2? Clara Dubois, Great keynote! Ben Carter]"}};
		for (String[] component : expected) {
			tapInDrawer(drawer, component[0]);
			assertEquals(component[0], component[1], rows(content(drawer)));
		}
		tapInDrawer(drawer, "Session Q&A");
		// Session Q&A is checked by its first three rows only, so later rows may vary.
		assertTrue(rows(content(drawer)).startsWith("[Opening Keynote Hall A, New Oncology Trials Room 2, Regulatory Update Hall A, "));

		// Attendees open their details; speakers open nothing. (DocumentViewerTest taps a document.)
		Intent attendee = startedByRow(drawer, "Attendees", 1);
		// Row 1 of the attendees opens the details activity with numeric ID extra 2; a speakers
		// row starts nothing, which startedByRow reports as null.
		assertEquals(AttendeeDetailsActivity.class.getName(), attendee.getComponent().getClassName());
		assertEquals(2, attendee.getLongExtra("ID", 0));
		assertEquals(null, startedByRow(drawer, "Speakers", 0));

		// Nothing in the app writes notes: the list stays empty.
		tapInDrawer(drawer, "My Notes");
		assertEquals("There is nothing in My Notes yet", emptyTitle(content(drawer)));
	}

	@Test
	public void messagesAndFavouritesOfTheLoggedInUser() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Messages");
		assertSame(drawer, logIn("anna", "anna2014"));
		// The login fetches the messages at once: those for everyone and Anna's own, not Ben's.
		assertEquals("[Meeting Ben Carter, Welcome Organisers]", rows(content(drawer)));
		tapRow(list(content(drawer)), 1);
		// Tapping the second row shows an alert whose message is that message's body.
		assertEquals("The congress starts in Hall A.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// Each favourites component shows its own type only.
		favourite("A2", "Attendee");
		// Both favourites belong to attendee A1 and are of types Attendee and Document; none is an
		// exhibitor, hence the empty exhibitors list below.
		favourite("D1", "Document");
		tapInDrawer(drawer, "My Contacts");
		assertEquals("[Ben Carter Helix Labs]", rows(content(drawer)));
		tapInDrawer(drawer, "My Documents");
		assertEquals("[Congress guide]", rows(content(drawer)));
		tapInDrawer(drawer, "My Exhibitors");
		// No rows render as "[]", and the empty view must then be visible.
		assertEquals("[]", rows(content(drawer)));
		assertEquals("My Exhibitors is empty", emptyTitle(content(drawer)));
	}

	private static void favourite(String objectId, String objectType) throws Exception {
		MyFavourite favourite = new MyFavourite();
		favourite.setValue(MyFavourite.ObjectId, objectId);
		// AttendeeId ties the favourite to the logged-in attendee; all three fields are set before
		// save.
		favourite.setValue(MyFavourite.AttendeeId, "A1");
		favourite.setValue(MyFavourite.ObjectType, objectType);
		favourite.save();
	}

	/** Each row's texts, joined by spaces. */
	private static String rows(Fragment fragment) {
		ListView list = list(fragment);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(row(list, i), row);
			// trim drops the space appended after the last text; a row without visible text yields
			// an empty string.
			rows.add(row.toString().trim());
		}
		// List.toString gives "[a, b]", the form of the expected strings, and "[]" when there are
		// no rows.
		return rows.toString();
	}

	private static void texts(View view, StringBuilder texts) {
		// Only visible TextViews contribute; a TextView's own children, if any, are never
		// searched.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String emptyTitle(Fragment fragment) {
		// The empty view is looked up in the list's parent, where it sits beside the list.
		View empty = ((View) list(fragment).getParent()).findViewById(R.id.listEmptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		return text(empty.findViewById(R.id.listEmptyTitle));
	}
}
