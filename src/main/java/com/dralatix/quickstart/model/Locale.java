/*
 * Holds a locale's display name, default flag and code, parsed from JSON. getLocales walks a
 * "locales" array and builds one Locale per object. getSystemLocale formats the device's language
 * and country.
 */
package com.dralatix.quickstart.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locale {

	private static final String TAG = "Locale";
	private String name = "";
	private boolean isDefault = false;
	private String locale = "";

	private static final String NAME = "name";
	private static final String DEFAULT = "default";
	private static final String LOCALE = "locale";

	public Locale(String name, String locale) {
		this.name = name;
		this.locale = locale;
	}
	
	/**
	 * Unknown keys are ignored. A value that fails to parse is logged and leaves that field at its
	 * initial value, and the loop goes on to the remaining keys.
	 */
	public Locale(JSONObject obj) {
		Iterator<String> keys = obj.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			try {
				if(key.equals(NAME)){
					name = obj.getString(key);
				} else if (key.equals(DEFAULT)){
					// Any nonzero integer means default, so 2 gives true. A non-numeric value
					// throws and is caught below.
					isDefault = obj.getInt(key) == 0 ? false : true;
				} else if ( key.equals(LOCALE)){
					locale = obj.getString(key);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			} 
		}
	}

	/**
	 * A null object throws at once. A missing or non-array "locales" gives an empty list, and
	 * entries that are not objects are skipped.
	 */
	public static ArrayList<Locale> getLocales(JSONObject obj) {
		if (obj == null) {
			throw new NullPointerException("Locale Nothing to parse.  JSONObject is null");
		}
		ArrayList<Locale> locales = new ArrayList<Locale>();

		JSONArray jLocales = obj.optJSONArray("locales");
		if (jLocales != null) {
			for (int i = 0; i < jLocales.length(); i++) {
				try {
					JSONObject localObj = jLocales.getJSONObject(i);
					Locale locale = new Locale(localObj);
					locales.add(locale);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return locales;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public static String getSystemLocale() {
		// Language "en" and country "US" give "en_US". An empty country gives "en_".
		return String.format("%s_%s", java.util.Locale.getDefault().getLanguage(), java.util.Locale.getDefault().getCountry());
	}
	
	@Override
	public String toString() {
		return name;
	}
}
