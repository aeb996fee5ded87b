/*
 * Meetings tab that reuses FaceTimeListFragment's listing and fetches the user's FaceTime
 * schedules each time it resumes. The web-service callback moves to the UI thread and posts an
 * OTTO_REFRESH bundle on the shared bus. ottoMessage is redeclared here so the bus sees it, and it
 * passes the bundle to the parent. MyScheduleListFragment reloads from the same post.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.facetime.FaceTimeListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.FaceTimeModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The QuickMeetings component's Meetings tab: the user's FaceTime meetings, as the FaceTime screen
 * lists them. They are fetched again whenever the tab opens, so they are current even when the
 * FaceTime screen was not opened first; the answer reloads both tabs through the bus.
 */
public class MyMeetingsListFragment extends FaceTimeListFragment {

	/**
	 * Otto finds only the subscribers that the registered class itself declares.
	 */
	@Subscribe
	@Override
	public void ottoMessage(Bundle extras) {
		super.ottoMessage(extras);
	}

	@Override
	public void onResume() {
		super.onResume();
		FaceTimeModule.getMyFaceTimeSchedules(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> models, Bundle params) {
				// Otto delivers on the posting thread, so posting from the UI thread lets every
				// subscriber refresh its views directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle extras = new Bundle();
						extras.putBoolean(QMBundleKeys.OTTO_REFRESH, true);
						QPOttoBus.getInstance().post(extras);
					}
				});
			}
		}));
	}
}
