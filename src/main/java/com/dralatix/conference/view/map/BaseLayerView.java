/*
 * Shows an image the user can pan and zoom through a photo-view attacher, and paints the
 * registered layers over it with the current image matrix so their elements move and scale with
 * the picture. Taps arrive from the attacher in view coordinates. They are mapped back through the
 * inverted image matrix into image coordinates and offered to every layer. onTapMissed runs when
 * no layer reports a hit. Subclasses reach the attacher through mAttacher, for example to zoom on
 * a point.
 */
package com.dralatix.conference.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image view that pans and zooms its image with a photo-view attacher and draws layers of map
 * elements over it. Elements are placed in image (map) coordinates; the first layer added is the
 * top one, so it is drawn last and hit first.
 */
public class BaseLayerView extends ImageView {

	/**
	 * The largest zoom the attacher allows; it is applied again every time initAttacher builds a
	 * new attacher.
	 */
	public static final float MAX_SCALE = 3f;

	protected MapAttacher mAttacher;
	/**
	 * Index 0 is the top layer: onDraw walks the list backwards and onTap forwards.
	 */
	private ArrayList<Layer<?>> mLayers = new ArrayList<Layer<?>>();

	public BaseLayerView(Context context) {
		super(context);
		initAttacher();
	}

	public BaseLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttacher();
	}

	public BaseLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttacher();
	}

	/**
	 * Replaces the attacher, which resets the zoom and pan to fit the image.
	 */
	public void initAttacher() {
		if (mAttacher != null) {
			// Releases the old attacher's hold on this view before a new one attaches to it.
			mAttacher.cleanup();
		}
		mAttacher = new MapAttacher();
		mAttacher.setMaximumScale(MAX_SCALE);
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// x and y are view coordinates here; onTap converts them to map coordinates.
				onTap(x, y);
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The attacher computes its base matrix from the drawable, so a new image needs an update.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	public void addLayer(Layer<?> layer) {
		mLayers.add(layer);
	}

	public void clear() {
		// Only the elements go; the layers stay registered and keep their listeners and
		// visibility.
		for (Layer<?> layer : mLayers) {
			layer.clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = getImageMatrix();
		// With layers A then B added, B is painted first and A over it.
		for (int i = mLayers.size() - 1; i >= 0; i--) {
			mLayers.get(i).draw(matrix, canvas);
		}
	}

	/**
	 * Maps the tapped view point back to map coordinates and offers it to every layer.
	 */
	private void onTap(float viewX, float viewY) {
		Matrix inverse = new Matrix();
		// Example: if the image matrix scales by 2 and shifts by (10, 0), a tap at view point (30,
		// 40) maps to map point (10, 20).
		getImageMatrix().invert(inverse);
		float[] point = new float[]{viewX, viewY};
		inverse.mapPoints(point);

		boolean hit = false;
		// Every layer sees the tap even after a hit, because the compound assignment always
		// evaluates its right side, so overlapping elements in several layers all react.
		for (Layer<?> layer : mLayers) {
			hit |= layer.onTap(point[0], point[1]);
		}
		if (!hit) {
			onTapMissed();
		}
	}

	/**
	 * Called when a tap hits no element of any layer.
	 */
	protected void onTapMissed() {
	}

	/**
	 * Photo-view attacher of this view, with a zoom centred on a view point.
	 */
	protected class MapAttacher extends PhotoViewAttacher {

		MapAttacher() {
			// Passing this view attaches the new attacher to it.
			super(BaseLayerView.this);
		}

		public void zoomTo(float scale, float focalX, float focalY) {
			// The focal point is in view coordinates and the change is animated.
			setScale(scale, focalX, focalY, true);
		}
	}
}
