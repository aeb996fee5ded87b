/*
 * Builds the map screen from the active Map record and its Landmark rows. onCreateView gets mView
 * from the base class, finds the QMapView, then styles and binds. bindContents installs the miss
 * listener before any early return, so it is in place even when no map is shown. It then loads the
 * map image through AQuery and registers one square region per landmark on the view.
 */
package com.dralatix.conference.map.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dralatix.conference.view.map.QMapView;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;

/**
 * Shows the active map's image with one region per landmark of that map. A tap on a region drops
 * a marker on it; a tap that misses every region clears the markers.
 */
public class InteractiveMapFragment extends QMFragment {

	/**
	 * Set in onCreateView before bindContents, which uses it.
	 */
	private QMapView mMapView;

	@Override
	protected int getFragmentLayout() {
		return R.layout.interactive_map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mMapView = (QMapView) mView.findViewById(R.id.interactiveMapView);
		styleViews();
		// Must follow the findViewById above, since bindContents reads mMapView.
		bindContents();
		return mView;
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		mMapView.setTapMissedListener(new QMapView.onTapMissedListener() {

			@Override
			public void onMissed() {
				mMapView.clearMarkers();
			}
		});

		Map map = Map.getActiveMap();
		// getActiveMap gives null without active maps, and an empty record for an unknown mapId.
		if (map == null || !map.exists()) {
			return;
		}
		// The two flags ask AQuery to keep the image in its memory cache and its file cache.
		new AQuery(mContext).id(mMapView).image(map.getString(Map.ImageURL), true, true);

		Cursor landmarkCursor = Landmark.getLandmarkByMapId(map.getString(Map.MapId));
		for (Landmark landmark : Landmark.getLandmarks(landmarkCursor)) {
			// Width and height are both twice the radius: a radius of 15 gives a 30 by 30 region.
			int size = landmark.getInt(Landmark.Radius) * 2;
			mMapView.loadRegion(landmark.getInt(Landmark.X), landmark.getInt(Landmark.Y), size, size, landmark.getString(Landmark.Name));
		}
		// Closed only once the loop has read every landmark.
		landmarkCursor.close();
	}
}
