/*
 * Draws a map with two layers on the BaseLayerView host, a marker layer and a region layer, which
 * each constructor adds in that order. Regions come in through loadRegion. The coordinate overload
 * of loadRegion builds the options itself and attaches a click handler that clears all markers and
 * drops one marker at the region's position. Adding markers, clearing, and toggling region bounds
 * each call invalidate() so the view redraws. Taps that the base view reports as missed go to an
 * optional listener.
 */
package com.dralatix.conference.view.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class QMapView extends BaseLayerView {

	private Layer<Marker> mMarkerLayer = new Layer<Marker>();
	private Layer<Region> mRegionLayer = new Layer<Region>();
	private onTapMissedListener mTapMissedListener;

	public QMapView(Context context) {
		super(context);
		addLayer(mMarkerLayer);
		addLayer(mRegionLayer);
	}

	public QMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addLayer(mMarkerLayer);
		addLayer(mRegionLayer);
	}

	public QMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addLayer(mMarkerLayer);
		addLayer(mRegionLayer);
	}

	public void dropMarker(MapElementOptions option){
		Marker m = new Marker(option, this);
		mMarkerLayer.addMapElement(m);
		invalidate();
	}

	/**
	 * Clicking the region clears every marker and drops one icon-less marker at the region's own
	 * x/y. The values are final for the listener.
	 */
	public void loadRegion(final double x, final double y, int width, int height , String description){
		final MapElementOptions options = new MapElementOptions().position(x, y).description(description).size(height, width);
		options.onClickListener(new MapElement.MapOnclickListener() {

			@Override
			public void onClick(MapElement clickedElement) {
				mMarkerLayer.clear();
				// This goes through dropMarker(MapElementOptions), which calls invalidate(), so
				// the cleared layer and the new marker are redrawn together.
				dropMarker(x, y, null);
			}
		});
		// Unlike dropMarker, adding a region does not call invalidate() itself.
		loadRegion(options);
	}

	public void loadRegion(MapElementOptions options){
		mRegionLayer.addMapElement(new Region(this, options));
	}

	public void dropMarker(double x, double y, Drawable icon){
		MapElementOptions options = new MapElementOptions().position(x, y).icon(icon);
		dropMarker(options);
	}

	public void clear(){
		super.clear();
		invalidate();
	}

	/**
	 * x and y are in map coordinates. They are sent through the image matrix to get the on-screen
	 * point, and the attacher zooms to MAX_SCALE centred on that point.
	 */
	public void zoomTo(double x, double y){
		float[] point = new float[]{(float)x,(float)y};
        getImageMatrix().mapPoints(point);
		mAttacher.zoomTo(MAX_SCALE, point[0], point[1]);
	}

	public void showRegionBound(boolean shouldShow){
		mRegionLayer.setLayerVisible(shouldShow);
		invalidate();
	}

	/**
	 * Only the region layer is searched, so markers are never returned.
	 */
	public MapElement search(String key){
		return mRegionLayer.searchElement(key);
	}

	public void clearMarkers(){
		mMarkerLayer.clear();
		invalidate();
	}

	/**
	 * The attacher is set up again first; clear() then empties the layers through the base class
	 * and redraws.
	 */
	public void reset(){
		initAttacher();
		clear();
	}

	public void setOnRegionsSelectedListener(Layer.OnElementsSelectedListener listener){
		mRegionLayer.setOnElementsSelectedListener(listener);
	}

	/**
	 * If no listener is set, a missed tap is simply ignored here.
	 */
	@Override
	protected void onTapMissed() {
		if(mTapMissedListener != null){
			mTapMissedListener.onMissed();
		}
	}

	public onTapMissedListener getTapMissedListener() {
		return mTapMissedListener;
	}

	public void setTapMissedListener(onTapMissedListener mTapMissedListener) {
		this.mTapMissedListener = mTapMissedListener;
	}

	public interface onTapMissedListener{
		void onMissed();
	}

}
