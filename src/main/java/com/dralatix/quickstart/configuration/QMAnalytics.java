/*
 * Maps app events to configured analytics names. KEYS builds event keys by joining an action word
 * and a rank with a colon. parse turns XML component elements into a map from component name to a
 * map of event key to event name. getAnalyticsEventName looks a key up per component in
 * QMSnapBase.analytics and falls back to the raw key. Both methods are lenient: they log problems
 * and return what they have instead of throwing.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMAnalytics {
	private static final String TAG = "QMAnalytics";
	private static final String ANALYTIC = "analytic";
	private static final String EVENT = "event";
	/**
	 * Attribute read both as a component's name and as an event's analytics name.
	 */
	private static final String NAME = "name"; 
	/**
	 * Event attribute whose value becomes the inner map key.
	 */
	private static final String KEY = "key";
	private static final String PRIMARY = "primary";
	private static final String SECONDARY = "secondary";
	private static final String TERTIARY = "tertiary";
	
	/**
	 * Keys take the form action:rank; for example DETAILS_PRIMARY is "details:primary", the view
	 * key the detail activities return.
	 */
	public interface KEYS{
		
		// Generic event keys
		// PRIMARY + item details
		public static final String ADD = "add";
		public static final String DETAILS = "details";
		public static final String COMPOSE = "compose";
		public static final String LISTING = "listing";
		public static final String DELETE = "delete";
		public static final String FAILURE = "failure";
		public static final String SUCCESS = "success";
		public static final String SENT = "sent";
		public static final String SAVE = "save";
		// SECONDARY
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String WEBSITE = "website";
		
		// Optimized combinations
		public static final String ADD_PRIMARY = ADD + ":" + PRIMARY;
		public static final String ADD_SECONDARY = ADD + ":" + SECONDARY;
		public static final String ADD_TERTIARY = ADD + ":" + TERTIARY;
		
		public static final String DETAILS_PRIMARY = DETAILS + ":" + PRIMARY;
		public static final String DETAILS_SECONDARY = DETAILS + ":" + SECONDARY;
		public static final String DETAILS_TERTIARY = DETAILS + ":" + TERTIARY;

		public static final String COMPOSE_PRIMARY = COMPOSE + ":" + PRIMARY;
		public static final String COMPOSE_SECONDARY = COMPOSE + ":" + SECONDARY;
		public static final String COMPOSE_TERTIARY = COMPOSE + ":" + TERTIARY;
		
		public static final String DELETE_PRIMARY = DELETE + ":" + PRIMARY;
		public static final String DELETE_SECONDARY = DELETE + ":" + SECONDARY;
		public static final String DELETE_TERTIARY = DELETE + ":" + TERTIARY;
		
		public static final String SAVE_PRIMARY = SAVE + ":" + PRIMARY;
		public static final String SAVE_SECONDARY = SAVE + ":" + SECONDARY;
		public static final String SAVE_TERTIARY = SAVE + ":" + TERTIARY;
		
		public static final String LISTING_PRIMARY = LISTING + ":" + PRIMARY;
		public static final String LISTING_SECONDARY = LISTING + ":" + SECONDARY;
		public static final String LISTING_TERTIARY = LISTING + ":" + TERTIARY;
		
		public static final String FAILURE_PRIMARY = FAILURE + ":" + PRIMARY;
		public static final String FAILURE_SECONDARY = FAILURE + ":" + SECONDARY;
		public static final String FAILURE_TERTIARY = FAILURE + ":" + TERTIARY;
		public static final String SUCCESS_PRIMARY = SUCCESS + ":" + PRIMARY;
		public static final String SUCCESS_SECONDARY = SUCCESS + ":" + SECONDARY;
		public static final String SUCCESS_TERTIARY = SUCCESS + ":" + TERTIARY;
		
		public static final String SENT_PRIMARY = SENT + ":" + PRIMARY;
		public static final String SENT_SECONDARY = SENT + ":" + SECONDARY;
		public static final String SENT_TERTIARY = SENT + ":" + TERTIARY;
		
		public static final String PHONE_PRIMARY = PHONE + ":" + PRIMARY;
		public static final String PHONE_SECONDARY = PHONE + ":" + SECONDARY;
		public static final String PHONE_TERTIARY = PHONE + ":" + TERTIARY;
		
		public static final String EMAIL_PRIMARY = EMAIL + ":" + PRIMARY;
		public static final String EMAIL_SECONDARY = EMAIL + ":" + SECONDARY;
		public static final String EMAIL_TERTIARY = EMAIL + ":" + TERTIARY;
		
		public static final String WEBSITE_PRIMARY = WEBSITE + ":" + PRIMARY;
		public static final String WEBSITE_SECONDARY = WEBSITE + ":" + SECONDARY;
		public static final String WEBSITE_TERTIARY = WEBSITE + ":" + TERTIARY;
		
	}
	
	/**
	 * Returns key itself when the configured name is null or empty, or when the lookup throws;
	 * only the thrown case is logged.
	 */
	public static String getAnalyticsEventName(String componentId, String key){	
		String analyticName = key;
		try{
			// Two-level lookup: component id first, then event key.
			analyticName = QMSnapBase.analytics.get(componentId).get(key);
			if(TextUtils.isEmpty(analyticName)){
				analyticName = key;
			}
		}catch (Exception e){ 
			Log.d(TAG, "Failed to get associated analytics name for key " + key);
		}
		return analyticName;
	}

	public static HashMap<String, HashMap<String, String>> parse(Context context, NodeList nodeList) {
		HashMap<String, HashMap<String, String>> hash = new HashMap<String, HashMap<String, String>>();

		try {
			
			// Each node is cast to Element; a non-element node throws ClassCastException, caught
			// below, and parsing stops with the components already gathered.
			for(int i = 0; i < nodeList.getLength(); i++) {

				Element component = (Element) nodeList.item(i);
				NamedNodeMap attributes = component.getAttributes();

				String name = "";

				for(int x = 0; x < attributes.getLength(); x++) {
					Node node = attributes.item(x);
					Log.i(TAG," ------- Analytics NAME :" +  node.getNodeName() + " -> Value :" + node.getNodeValue());
					if( node.getNodeName().equals(NAME) ) {
						name = node.getNodeValue();
					}
				}

				// A component without a name attribute leaves name empty and is skipped with all
				// of its events.
				if(name.length() > 0) {
					
					HashMap<String, String> events = new HashMap<String, String>();
					// getElementsByTagName matches event elements at any depth below the
					// component, not only its direct children.
					NodeList eventElements = component.getElementsByTagName(EVENT);
					
					for(int j = 0; j < eventElements.getLength(); j ++) {
						
						Element eventElement = (Element) eventElements.item(j);
						NamedNodeMap eventAttributes = eventElement.getAttributes();
						// An event without a key attribute is stored under "", and one without a
						// name maps to ""; a later event with the same key overwrites the earlier
						// one.
						String value = "";
						String key = "";
						for(int k = 0; k < eventAttributes.getLength(); k++ ){
							Node node = eventAttributes.item(k);
							Log.i(TAG, "---- Analytics Event Key:" + node.getNodeName() + " -> Value: " + node.getNodeValue());
							if(node.getNodeName().equals(KEY)) {
								key = node.getNodeValue();
							} else if(node.getNodeName().equals(NAME)) {
								value = node.getNodeValue();
							}
						}
						// For example, <event key="details:primary" name="News Viewed"/> stores
						// details:primary -> News Viewed.
						events.put(key, value); 
					}
								
					// A later component with the same name replaces the earlier component's whole
					// event map.
					hash.put(name, events);
				}
			}	
		}catch(Exception e) {
			// A failure partway through returns the partially filled map rather than propagating.
			Log.e(TAG, "Failed Parsing 'application.xml'", e);
		}

		return hash;
	}
	
}
