/*
 * Projects its map point through the matrix on every draw and uses fixed pixel sizes, so zooming
 * moves the pin but never resizes it. The hit test projects both the pin and the tap into screen
 * space and compares their offsets, so the touch area matches what is drawn at every zoom.
 */
package com.dralatix.conference.view.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A pin at a map point. It keeps its screen size at every zoom: the icon's bottom centre, or a
 * filled circle when there is no icon, sits on the point.
 */
class Marker extends MapElement {

	/**
	 * Radius in screen pixels, used both for drawing and for the hit test.
	 */
	private static final float PIN_RADIUS = 12f;

	private Paint mPinPaint;

	Marker(MapElementOptions options, BaseLayerView hostView) {
		super(hostView, options);
		mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPinPaint.setColor(Color.BLUE);
		mPinPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean checkHit(double x, double y) {
		float[] points = new float[]{(float) this.x, (float) this.y, (float) x, (float) y};
		// Uses the host's current image matrix, the same one onDraw passes to draw.
		mHost.getImageMatrix().mapPoints(points);
		float dx = points[2] - points[0];
		float dy = points[3] - points[1];
		if (mOptions.mIcon == null) {
			// Example: a tap 9 px right and 9 px down gives 81 + 81 = 162, which is more than 144,
			// so it misses.
			return dx * dx + dy * dy <= PIN_RADIUS * PIN_RADIUS;
		}
		float halfWidth = mOptions.mIcon.getIntrinsicWidth() / 2f;
		// Example: for a 24 by 32 icon, a hit needs dx between -12 and 12 and dy between -32 and
		// 0, which means at or above the point.
		return dx >= -halfWidth && dx <= halfWidth && dy <= 0 && dy >= -mOptions.mIcon.getIntrinsicHeight();
	}

	@Override
	public void draw(Matrix matrix, Canvas canvas) {
		float[] point = new float[]{(float) x, (float) y};
		matrix.mapPoints(point);
		if (mOptions.mIcon == null) {
			canvas.drawCircle(point[0], point[1], PIN_RADIUS, mPinPaint);
		} else {
			int width = mOptions.mIcon.getIntrinsicWidth();
			int height = mOptions.mIcon.getIntrinsicHeight();
			int left = (int) (point[0] - width / 2f);
			int bottom = (int) point[1];
			// Bounds are set again on every draw because the screen position changes with zoom and
			// pan.
			mOptions.mIcon.setBounds(left, bottom - height, left + width, bottom);
			mOptions.mIcon.draw(canvas);
		}
	}
}
