/*
 * A map element shown as a rectangle built from its x/y and the options' width and height, drawn
 * with a red one-pixel stroke. Hit testing uses the same rectangle in map coordinates. Drawing
 * maps that rectangle through the view's matrix, so the outline follows zoom and pan.
 */
package com.dralatix.conference.view.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

class Region extends MapElement {

	Paint mBoundPaint;
	InfoWindow mInfoWindow;
	Region(BaseLayerView hostView,MapElementOptions options){
		super(hostView,options);
		mBoundPaint = new Paint();
		mBoundPaint.setColor(Color.RED);
		mBoundPaint.setStrokeWidth(1f);
		mBoundPaint.setStyle(Paint.Style.STROKE);
	}


	/**
	 * The first call creates the info window. Each later call flips its visibility. Every path
	 * invalidates the host so the change is drawn.
	 */
	private void toggleInfoWindow(){
		if(mInfoWindow == null){
			mInfoWindow = new InfoWindow(this);
			mHost.invalidate();
		}else{
			if(mInfoWindow.isVisible()){
				mInfoWindow.setVisible(false);
				mHost.invalidate();
			}else{
				mInfoWindow.setVisible(true);
				mHost.invalidate();
			}
		}
	}

	@Override
	public boolean checkHit(double x, double y) {
		// The tap point is cast to int, which truncates it, e.g. 10.9 is tested as 10. It is
		// compared against the unmapped rectangle, so it must already be in map coordinates.
		return getRectAround(this.x, this.y,mOptions.getWidth(),mOptions.getHeight()).contains((int)x, (int)y);
	}


	@Override
	public void notifyClick() {
		super.notifyClick();
	}

	@Override
	public void draw(Matrix matrix, Canvas canvas) {
		Rect bound = getRectAround(x, y, mOptions.getWidth(), mOptions.getHeight());
		RectF boundF = new RectF(bound);

		// This maps the rectangle from map space to screen space in place. Without it the outline
		// would stay fixed while the image zooms.
		matrix.mapRect(boundF);
		canvas.drawRect(boundF, mBoundPaint);
	}
}
