/*
 * Implements every WebServiceCallback method with an empty body, so a subclass overrides only the
 * outcomes it handles and the rest are dropped.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * A WebServiceCallback that ignores everything; callers override what they need.
 */
public class WebServiceCallbackAdapter implements WebServiceCallback {

	@Override
	public void webServiceResponse(HttpResponse response) {
	}

	/**
	 * A failure goes unnoticed unless a subclass overrides this.
	 */
	@Override
	public void webServiceFail(String errorMessage, Bundle bundle) {
	}

	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle) {
	}

	@Override
	public void webServiceCalbackWithJson(JSONObject json, Bundle bundle) {
	}
}
