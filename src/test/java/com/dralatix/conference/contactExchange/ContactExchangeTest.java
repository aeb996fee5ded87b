/*
 * Exercises the lead generation screen, where a logged-in attendee adds contacts by typing another
 * attendee's PIN or by scanning a code that carries one. Tests arrive through openLeadGeneration,
 * enter PINs with submit through the fragment's field and button, and read the contact list by
 * name. Each refusal must show its own string resource and clear the field. Tapping a contact
 * opens the attendee's details. The exchange's screens must also survive being recreated.
 */
package com.dralatix.conference.contactExchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dralatix.conference.attendee.AttendeeDetailsActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ContactExchangeTest extends AppTestCase {

	@Test
	public void aPinExchangeAddsTheContactAndEachRefusalHasItsMessage() {
		MainDrawerActivity drawer = openLeadGeneration();
		ContactExchangeFragment exchange = (ContactExchangeFragment) content(drawer);
		// Anna's own PIN is shown on the screen; the refusals below reuse it.
		assertEquals("1111", text(exchange.getView().findViewById(R.id.exchangePINText)));

		// 3333 goes in before 2222, yet the list shows Ben before Clara, so the list is not in the
		// order of the exchanges.
		submit(exchange, "3333");
		assertEquals("Clara Dubois " + drawer.getString(R.string.exchangeSuccessMessage), ShadowToast.getTextOfLatestToast());
		submit(exchange, "2222");
		assertEquals(Arrays.asList("Ben Carter", "Clara Dubois"), names(exchange));
		// Empty input, one's own PIN, an unknown PIN and one already exchanged each name a string
		// resource.
		String[][] refusals = { { "", "exchangeEmptyPIN" }, { "1111", "exchangeOwnPIN" }, { "9999", "exchangeFailMessage" },
		        { "2222", "exchangeDuplicateMessage" } };
		for (String[] refusal : refusals) {
			submit(exchange, refusal[0]);
			// getIdentifier turns the resource name into its id, so the toast is compared with the
			// app's own text instead of a copy written into the test.
			int message = drawer.getResources().getIdentifier(refusal[1], "string", drawer.getPackageName());
			assertEquals(drawer.getString(message), ShadowToast.getTextOfLatestToast());
			assertEquals("", text(exchange.getView().findViewById(R.id.exchangeEditText)));
		}
		assertEquals(Arrays.asList("Ben Carter", "Clara Dubois"), names(exchange));

		// A tap on a contact opens the attendee's details, with the contact fields the attendee allows.
		Activity details = openContact(exchange, 0);
		assertEquals("Ben Carter", text(details.findViewById(R.id.attendeeNameTextView)));
		assertEquals(View.VISIBLE, details.findViewById(R.id.attendeeEmailTextView).getVisibility());
		// Back from the details must return to the drawer before the second contact is opened.
		details.onBackPressed();
		assertEquals(drawer, settle());
		details = openContact(exchange, 1);
		assertEquals("Clara Dubois", text(details.findViewById(R.id.attendeeNameTextView)));
		assertEquals(View.GONE, details.findViewById(R.id.attendeeEmailTextView).getVisibility());
	}

	@Test
	public void aScannedCodeExchangesLikeAPin() {
		MainDrawerActivity drawer = openLeadGeneration();
		ContactExchangeFragment exchange = (ContactExchangeFragment) content(drawer);
		// The options menu is built into a RoboMenu by hand, to prove the scan item exists before
		// it is clicked.
		Menu menu = new RoboMenu(drawer);
		drawer.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull("no scan item", menu.findItem(R.id.scan));

		// A device with a camera and a scanner app: the scan goes to the scanner, its result comes back.
		shadowOf(drawer.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		shadowOf(drawer).clickMenuItem(R.id.scan);
		// The app starts the scanner for a result. receiveResult hands back 4444 under
		// SCAN_RESULT, and the exchange then goes on as for a typed PIN, adding David.
		ShadowActivity.IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(scan.getAction(), started.intent.getAction());
		shadowOf(drawer).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4444"));
		settle();
		assertEquals("David Evans " + drawer.getString(R.string.exchangeSuccessMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("David Evans"), names(exchange));

		// The exchange's own screen and the check-in's keep one fragment when rotated.
		for (Class<? extends QMActionBarFragmentActivity> screen : Arrays.asList(ContactExchangeActivity.class, PinCodeActivity.class)) {
			// recreate destroys and rebuilds each activity as a configuration change does. A
			// second fragment afterwards would mean the screen added its fragment on top of the
			// restored one.
			ActivityController<? extends QMActionBarFragmentActivity> rotated = Robolectric.buildActivity(screen, new Intent(drawer, screen)).setup().recreate();
			settle();
			assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
			// Each controller is driven to destroy so that one rebuilt activity does not stay
			// alive during the other screen's check.
			rotated.pause().stop().destroy();
		}
	}

	/** Taps the drawer's Lead Generation item and logs in as Anna. */
	private MainDrawerActivity openLeadGeneration() {
		MainDrawerActivity drawer = startToDrawer();
		// Lead Generation needs a login, so the tap lands on the start screen, and logging in
		// returns to the drawer.
		assertTrue(tapInDrawer(drawer, "Lead Generation") instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		return drawer;
	}

	private Activity openContact(ContactExchangeFragment exchange, int position) {
		Activity details = tapRow(list(exchange), position);
		assertTrue(details instanceof AttendeeDetailsActivity);
		return details;
	}

	private void submit(ContactExchangeFragment exchange, String pin) {
		((EditText) exchange.getView().findViewById(R.id.exchangeEditText)).setText(pin);
		click(exchange.getView().findViewById(R.id.exchangeSubmitButton));
	}

	private static List<String> names(ContactExchangeFragment exchange) {
		return texts(list(exchange), R.id.attendeeRowName);
	}
}
