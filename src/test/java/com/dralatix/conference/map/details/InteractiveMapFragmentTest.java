/*
 * Opens the interactive map from the drawer, waits for its image, then taps the view in image
 * coordinates and inspects what it draws. Image points become view points through the view's image
 * matrix, so the test does not depend on the view's size or scaling. Each tap is a down and up
 * pair followed by idling the main looper past the double-tap wait. Each check draws the view onto
 * a fresh canvas, and the circles that canvas records stand for the marker.
 */
package com.dralatix.conference.map.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.view.map.QMapView;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

/**
 * The Interactive Map component over the server's map and landmarks (stubs/server/seed.json).
 */
public class InteractiveMapFragmentTest extends AppTestCase {

	@Test
	public void theMapShowsARegionPerLandmarkWhereATapDropsAMarkerThatAMissClears() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Interactive Map");
		Fragment fragment = content(drawer);
		assertTrue(fragment instanceof InteractiveMapFragment);
		QMapView map = (QMapView) fragment.getView().findViewById(R.id.interactiveMapView);
		// The image comes from the server on the image loader's own threads.
		for (int i = 0; i < 100 && map.getDrawable() == null; i++) {
			// Polls up to 100 times at 50 ms, about five seconds in all; settle between sleeps
			// lets results posted from the loader threads reach the view.
			sleep(50);
			settle();
		}
		// The server's 200 x 160 map image, with the regions of its three landmarks.
		assertEquals(200, map.getDrawable().getIntrinsicWidth());
		assertEquals(160, map.getDrawable().getIntrinsicHeight());
		for (String landmark : new String[] {"Booth 12: Novapharm GmbH", "Booth 7: Helix Labs", "Information"}) {
			// A non-null search result for each name shows the view built a region for every
			// landmark.
			assertNotNull(landmark, map.search(landmark));
		}

		// Booth 12 is at (40, 40) with radius 20: a tap near its edge drops a marker on its centre.
		tap(map, 55, 25);
		ShadowLegacyCanvas canvas = draw(map);
		// Exactly one circle means the marker is the only circle this draw produced; the 0.5 px
		// tolerance absorbs float rounding through the matrix.
		assertEquals(1, canvas.getCirclePaintHistoryCount());
		ShadowCanvas.CirclePaintHistoryEvent marker = canvas.getDrawnCircle(0);
		float[] centre = viewPoint(map, 40, 40);
		assertEquals(centre[0], marker.centerX, 0.5f);
		assertEquals(centre[1], marker.centerY, 0.5f);

		// A tap beside every region clears the marker.
		tap(map, 180, 150);
		// The point (180, 150) lies far from the booth at (40, 40); zero circles shows the marker
		// was removed, not merely moved.
		assertEquals(0, draw(map).getCirclePaintHistoryCount());
	}

	private static float[] viewPoint(QMapView map, float x, float y) {
		float[] point = {x, y};
		// mapPoints overwrites the array in place, so the same array returns view coordinates; a
		// matrix scaling by 2, for example, turns (40, 40) into (80, 80).
		map.getImageMatrix().mapPoints(point);
		return point;
	}

	private static ShadowLegacyCanvas draw(QMapView map) {
		// A new bitmap per call keeps the recorded circles limited to this one draw; the view must
		// be laid out, since createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** A single tap at the map point, confirmed once the double-tap time has passed. */
	private void tap(QMapView map, float x, float y) {
		float[] point = viewPoint(map, x, y);
		long now = SystemClock.uptimeMillis();
		// Both events share the down time now, and the up follows 50 ms later, so the pair reads
		// as a short press rather than a long one.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		// Idling 500 ms runs the delayed main-looper tasks, so a single tap confirmed only after
		// the double-tap wait is handled before anything is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}
}
