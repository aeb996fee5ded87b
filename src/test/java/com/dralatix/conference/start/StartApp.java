package com.dralatix.conference.start;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: the README's start command (mvn -B test -Dtest=StartApp). It plays the host: the
 * local server on loopback, ApplicationStart under Robolectric to the main drawer, then each
 * drawer component in turn, logging in as anna where asked. Each screen's title and visible
 * texts are printed and a PNG of it is saved under target/screens/.
 */
@GraphicsMode(NATIVE)
public class StartApp extends AppTestCase {

	private final File mScreens = new File(System.getProperty("buildDir", "target"), "screens");
	private int mShot = 0;

	@Test
	public void run() throws IOException {
		mScreens.mkdirs();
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

		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = ((DrawerItem) list.getAdapter().getItem(i)).getTitle();
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity top = settle();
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
	}

	private void show(Activity activity, String what) throws IOException {
		View root = activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", mShot++, what.replaceAll("\\W+", "_"));
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + activity.getTitle());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(mScreens, name + ".png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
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
