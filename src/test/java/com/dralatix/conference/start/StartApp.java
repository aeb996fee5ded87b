/*
 * Runs the whole app under Robolectric as a walkthrough rather than a check. It seeds appointment
 * requests through the server's JSON-RPC interface, starts the app, passes an event chooser if one
 * appears, and visits every drawer entry. It logs in when asked and backs out of any screen a
 * component opens. Every visited screen goes through show, which numbers it, prints its title and
 * visible texts, and writes a PNG under the screens folder; mShot keeps those files in visiting
 * order. Native graphics mode lets the drawn bitmaps carry real pixels.
 */
package com.dralatix.conference.start;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: the README's start command (mvn -B test -Dtest=StartApp). It plays the host: the
 * local server on loopback, ApplicationStart under Robolectric to the main drawer, then each
 * drawer component in turn, logging in as anna where asked, then the search key and a session
 * added to My Schedule. Each screen's title and visible texts are printed and a PNG of it is saved
 * under target/screens/.
 */
@GraphicsMode(NATIVE)
public class StartApp extends AppTestCase {

	/**
	 * The folder sits under the buildDir system property, or under target when that property is
	 * unset.
	 */
	private final File mScreens = new File(System.getProperty("buildDir", "target"), "screens");
	/**
	 * Incremented by every show, so file names start at 00 and follow the order in which screens
	 * were visited.
	 */
	private int mShot = 0;

	@Test
	public void run() throws Exception {
		mScreens.mkdirs();
		// Other attendees' doings, on the server: Ben has accepted Anna's request for his first
		// slot, and Clara asks for Anna's first slot.
		JSONRPCClient rpc = JSONRPCClient.create(mServer.getRpcUrl() + "/pharma2014/1");
		// requestAppointment returns an object whose requestId goes straight into
		// acceptAppointmentRequest, so the accept refers to the request just made.
		rpc.call("acceptAppointmentRequest", "", "A2", ((JSONObject) rpc.call("requestAppointment", "", "A1", "A2", "TS1")).getString("requestId"));
		rpc.call("requestAppointment", "", "A3", "A1", "TS4");
		Activity start = startApp();
		// With <snapApp enabled="true" /> the start is the event chooser: the first event is opened.
		if (start instanceof SnapMainFragmentActivity) {
			show(start, "events");
			start = tapRow((ListView) start.findViewById(R.id.snapEventList), 0);
		}
		MainDrawerActivity drawer = (MainDrawerActivity) start;
		show(drawer, "start");
		DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.layout);
		layout.openDrawer(GravityCompat.START, false);
		show(settle(), "drawer");
		layout.closeDrawer(GravityCompat.START, false);
		settle();

		// The drawer's list lives in its menu area; each entry's title later names that entry's
		// screenshot.
		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = ((DrawerItem) list.getAdapter().getItem(i)).getTitle();
			// performItemClick needs a row view, so one is built from the adapter; the position
			// doubles as the id argument.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity top = settle();
			// A component that needs a login shows the login screen first; that screen is
			// captured, then the test user logs in and the component's own screen comes up.
			if (top instanceof ApplicationStart) {
				show(top, "login");
				top = logIn("anna", "anna2014");
			}
			show(top, title);
			// A component that opened its own screen is left with Back.
			while (top != drawer && top != null) {
				top.onBackPressed();
				top = settle();
			}
		}

		// The search key finds a session, whose details add it to My Schedule.
		drawer.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Activity search = settle();
		((EditText) search.findViewById(R.id.searchEditText)).setText("Workshop");
		show(settle(), "search");
		Activity details = tapRow((ListView) search.findViewById(R.id.listView), 0);
		// Choosing the details screen's my_schedule menu item adds the session.
		shadowOf(details).clickMenuItem(R.id.my_schedule);
		show(settle(), "session added to My Schedule");
		// Two Backs, from details to search and from search to the drawer, before the My Schedule
		// entry is tapped.
		details.onBackPressed();
		settle().onBackPressed();
		settle();
		show(tapInDrawer(drawer, "My Schedule"), "My Schedule with the session");
	}

	private void show(Activity activity, String what) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Each run of non-word characters becomes one underscore; for example, shot 3 named "My
		// Schedule" is saved as "03-My_Schedule".
		String name = String.format("%02d-%s", mShot++, what.replaceAll("\\W+", "_"));
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + activity.getTitle());
		printTexts(root);
		// The decor view must already be laid out, since createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(mScreens, name + ".png"));
		// The stream is closed in finally even if compress throws; PNG is lossless, so the quality
		// of 100 has no effect.
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void printTexts(View view) {
		// A hidden view skips its whole subtree, since isShown is false when the view or any
		// ancestor is not visible.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			// A field with neither text nor hint prints nothing.
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
