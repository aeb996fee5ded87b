/*
 * Turns the answer of the snap events request into stored data and a screen callback.
 * getSnapEventsWebService builds a web service whose success handler replaces the stored
 * SnapEvents rows, copies each event onto a matching MySnapEvent and then passes the same list to
 * the events callback. Its failure handler passes the error straight to the callback. The
 * constructor keeps only the context and the events callback.
 */
package com.dralatix.snap;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.util.ArrayList;

/**
 * Fetches the app's snap events for a screen: the events the server sends replace the stored
 * SnapEvents, known MySnapEvents take on their new data, and the screen gets the list.
 */
public class SnapFactory {

	/**
	 * Implemented by the screen. Both methods get the Bundle the web service returned, unchanged.
	 */
	public interface SnapFactoryGetSnapEventsCallback {
		public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists, Bundle bundle);

		public void getEventsDidFailWithMessage(String error, Bundle bundle);
	}

	/**
	 * Used only to open the snap app database before the SnapEvents table is cleared.
	 */
	private Context mContext;
	private SnapFactoryGetSnapEventsCallback mEventsCallback;

	/**
	 * @param synopsisCallback
	 *            for the event synopsis request, which this app does not make; pass null
	 * @param infoCallback
	 *            for the event info request, which this app does not make; pass null
	 */
	public SnapFactory(Context context, SnapFactoryGetSnapEventsCallback eventsCallback,
	        WebServiceCallback synopsisCallback, WebServiceCallback infoCallback) {
		mContext = context;
		mEventsCallback = eventsCallback;
	}

	/**
	 * A web service for SnapModule.getSnapEvents whose answer reaches the events callback.
	 */
	public WebService getSnapEventsWebService() {
		// Each call builds a new JSONRPCWebService. mEventsCallback is read when the answer
		// arrives, not when the service is built.
		return new JSONRPCWebService(new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle returnData) {
				// Saved before the callback, which copies a SnapEvents row into MySnapEvents.
				// clearTable only clears an open database, so it is opened first.
				Database.getInstance(mContext, Database.SNAP_APP_DB_NAME);
				Database.clearTable(QMSnapApp.getAppKey(), "SnapEvents", Database.SNAP_APP_DB_NAME);
				ActiveRecord.save(lists);
				for (int i = 0; i < lists.size(); i++) {
					// Every item is cast to SnapEvent, so the list must hold only SnapEvents.
					SnapEvent event = (SnapEvent) lists.get(i);
					MySnapEvent myEvent = new MySnapEvent(event.getAppId());
					// Only events the user already has in MySnapEvents are updated, and none is
					// added here. invalidate is called on every probe object, whether it matched
					// or not.
					if (myEvent.exists()) {
						MySnapEvent.updateMyEventFromSnapEvent(event);
					}
					myEvent.invalidate();
				}
				// Called after the database work, so the screen already sees the updated
				// MySnapEvents.
				mEventsCallback.getEventsDidFinishWithLists(lists, returnData);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle returnData) {
				// Nothing is written to the database on failure, so the stored events stay as they
				// were.
				mEventsCallback.getEventsDidFailWithMessage(errorMessage, returnData);
			}
		});
	}
}
