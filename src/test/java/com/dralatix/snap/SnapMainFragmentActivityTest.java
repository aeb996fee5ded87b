/*
 * Drives the event chooser end to end through AppTestCase. Before each test the installed
 * configuration turns the chooser on. startApp then lands on the chooser list, where a row tap
 * either downloads an event and opens it in the main drawer or, for a locked event, shows a
 * password dialog tagged "locked". The snap-home menu item closes the current event and returns to
 * the chooser.
 */
package com.dralatix.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SnapMainFragmentActivityTest extends AppTestCase {

	/**
	 * Installs the app's configuration with the event chooser switched on, as README says, in place
	 * of the single event.
	 */
	@Before
	public void enableSnapApp() throws Exception {
		String xml = shippedApplicationXml();
		String snapApp = xml.replace("<snapApp enabled=\"false\" singleEventAppId=\"pharma2014\" />", "<snapApp enabled=\"true\" />");
		// Guards the replace: if the shipped element is spelled any other way, replace returns the
		// text unchanged and the test would run the single-event app instead.
		assertFalse(snapApp.equals(xml));
		// Runs after the base class's startClean, since JUnit 4 runs superclass @Before methods
		// first, so the file written here outlives the deletion of the app's files.
		installApplicationXml(snapApp);
	}

	@Test
	public void openEventIsDownloadedAndOpenedAndSnapHomeLeadsBackToTheChooser() {
		Activity chooser = startApp();
		assertTrue(chooser instanceof SnapMainFragmentActivity);
		ListView events = (ListView) chooser.findViewById(R.id.snapEventList);
		// The seed offers two events: row 0 opens freely and row 1 is the locked one the next test
		// taps.
		assertEquals(2, events.getAdapter().getCount());
		assertEquals("Pharma Congress 2014", events.getAdapter().getItem(0));

		// tapRow settles, so the event's download has finished and the drawer is on top when it
		// returns.
		MainDrawerActivity drawer = (MainDrawerActivity) tapRow(events, 0);
		assertEquals("pharma2014", MySnapEvent.getCurrentSnapEventId());
		assertTrue(new File(APP_FILES, "events/pharma2014/db/ConferenceDB.db").isFile());

		// Calls the handler directly with a fake menu item instead of going through an options
		// menu.
		drawer.onOptionsItemSelected(new RoboMenuItem(R.id.snap_home));
		Activity home = settle();
		assertTrue(home instanceof SnapMainFragmentActivity);
		// Going home clears the current event, while the chooser's list still holds both events.
		assertFalse(MySnapEvent.hasCurrentMySnapEvent());
		assertEquals("Advisory Board 2014", ((ListView) home.findViewById(R.id.snapEventList)).getAdapter().getItem(1));
	}

	@Test
	public void lockedEventOpensOnlyWithItsPassword() {
		Activity chooser = startApp();
		// A locked row keeps the chooser on top and shows the dialog instead of opening the event.
		assertSame(chooser, tapRow((ListView) chooser.findViewById(R.id.snapEventList), 1));
		View dialog = ((DialogFragment) ((SnapMainFragmentActivity) chooser).getSupportFragmentManager().findFragmentByTag("locked")).getView();
		EditText password = (EditText) dialog.findViewById(R.id.passwordEditText);

		// Whitespace-only input counts as empty, so the first tap only asks for a password.
		password.setText("  ");
		assertSame(chooser, click(dialog.findViewById(R.id.unlockButton)));
		assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
		password.setText("pharma2014");
		assertSame(chooser, click(dialog.findViewById(R.id.unlockButton)));
		assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
		// After the wrong password no folder exists for the locked event, so nothing was
		// downloaded.
		assertFalse(new File(APP_FILES, "events/pharma2014-board").exists());

		password.setText("board2014");
		assertTrue(click(dialog.findViewById(R.id.unlockButton)) instanceof MainDrawerActivity);
		assertEquals("pharma2014-board", MySnapEvent.getCurrentSnapEventId());
	}
}
