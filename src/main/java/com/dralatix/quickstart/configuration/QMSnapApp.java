/*
 * Holds app-wide settings in static fields and refreshes them from application.xml each time parse
 * is called. Until then, and for anything the file leaves out, the getters return the initial
 * defaults. parse reads the file from the path QMGlobalsXMLParser gives and copies in the app key,
 * style colours, locale list and snapApp flags. URL building and reset are passed on to
 * QMSnapEvent.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The app around the events, read from the app's own copy of application.xml (Default/):
 * <application appKey>, <style> colours, <locales><locale name locale/></locales> and
 * <snapApp enabled singleEventAppId/>. Localisation is on when locales are listed.
 */
public class QMSnapApp {

	private static final String TAG = "QMSnapApp";

	/**
	 * These start empty or off, so if no file has been read the app has no key, is not enabled and
	 * has no locales.
	 */
	private static String APP_KEY = "";
	private static boolean ENABLED = false;
	private static String SINGLE_EVENT_APP_ID = "";
	private static Map<String, String> LOCALES = new LinkedHashMap<String, String>();

	/**
	 * Colours are kept as the attribute text, such as "#000000"; getColor keeps the current value
	 * when an attribute is missing or empty.
	 */
	public static class STYLE_COLOR {
		public static String PRIMARY_RGB_COLOR = "#000000";
		public static String SECONDARY_RGB_COLOR = "#000000";
		public static String TERTIARY_RGB_COLOR = "#000000";
		public static String QUATERNARY_RGB_COLOR = "#000000";
		public static String QUINARY_RGB_COLOR = "#000000";
		public static String BAR_TINT_RGB_COLOR = "#000000";
	}

	/**
	 * A file that cannot be read or parsed is logged and leaves the previous values.
	 */
	public static void parse(Context context) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The path from getSnapXmlPath is joined straight to the file name, so it must end
			// with a separator.
			Document doc = db.parse(new InputSource(new FileReader(QMGlobalsXMLParser.getSnapXmlPath() + "application.xml")));
			// normalize merges adjacent text nodes throughout the tree before any lookups.
			doc.getDocumentElement().normalize();

			// Only the first <application> is used; item(0) gives null when there is none, and the
			// check then leaves the key unchanged.
			Element ele = (Element) doc.getElementsByTagName("application").item(0);
			if (ele != null) {
				APP_KEY = ele.getAttribute("appKey");
			}
			ele = (Element) doc.getElementsByTagName("style").item(0);
			if (ele != null) {
				STYLE_COLOR.PRIMARY_RGB_COLOR = getColor(ele, "primaryRGBColor", STYLE_COLOR.PRIMARY_RGB_COLOR);
				STYLE_COLOR.SECONDARY_RGB_COLOR = getColor(ele, "secondaryRGBColor", STYLE_COLOR.SECONDARY_RGB_COLOR);
				STYLE_COLOR.TERTIARY_RGB_COLOR = getColor(ele, "tertiaryRGBColor", STYLE_COLOR.TERTIARY_RGB_COLOR);
				STYLE_COLOR.QUATERNARY_RGB_COLOR = getColor(ele, "quaternaryRGBColor", STYLE_COLOR.QUATERNARY_RGB_COLOR);
				STYLE_COLOR.BAR_TINT_RGB_COLOR = getColor(ele, "barTintColor", STYLE_COLOR.BAR_TINT_RGB_COLOR);
			}
			// The map is cleared first, so locales from an earlier parse do not linger. A repeated
			// name keeps its first position but takes the last locale, since LinkedHashMap keeps
			// the original order when a key is put again.
			LOCALES.clear();
			NodeList locales = doc.getElementsByTagName("locale");
			for (int i = 0; i < locales.getLength(); i++) {
				Element locale = (Element) locales.item(i);
				LOCALES.put(locale.getAttribute("name"), locale.getAttribute("locale"));
			}
			ele = (Element) doc.getElementsByTagName("snapApp").item(0);
			// Unlike the key and colours, these two are reset on every read that gets this far:
			// without a <snapApp> element the app is not enabled and has no single event id.
			ENABLED = ele != null && "true".equals(ele.getAttribute("enabled"));
			SINGLE_EVENT_APP_ID = ele != null ? ele.getAttribute("singleEventAppId") : "";
		} catch (Exception e) {
			Log.e(TAG, "Failed Parsing the snap app 'application.xml'", e);
		}
	}

	private static String getColor(Element ele, String attribute, String defaultColor) {
		String color = ele.getAttribute(attribute);
		// TextUtils.isEmpty treats null and "" alike, so the default is kept in both cases.
		return TextUtils.isEmpty(color) ? defaultColor : color;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	/**
	 * True when the app lets the user choose among several events.
	 */
	public static boolean isEnabled() {
		return ENABLED;
	}

	/**
	 * The one event the app opens in single-event mode; "" otherwise.
	 */
	public static String getSingleEventAppId() {
		return SINGLE_EVENT_APP_ID;
	}

	public static boolean isLocaleEnabled() {
		// Becomes true as soon as the last parse read at least one <locale>.
		return !LOCALES.isEmpty();
	}

	/**
	 * Language name -> locale code, in file order.
	 */
	public static Map<String, String> getLocales() {
		// The live map is returned, not a copy, so changes by a caller alter the shared state.
		return LOCALES;
	}

	/**
	 * base/appId/rpcVersion, with the base chosen for the method as in QMSnapEvent.getRpcUrl.
	 */
	public static String getRpcUrlWithAppId(String method, String appId) {
		return QMSnapEvent.getRpcUrlBase(method) + "/" + appId + "/" + QMSnapEvent.APPLICATION.RPC_VERSION;
	}

	/**
	 * Leaves the current event: its databases are closed and its analytics session stopped.
	 */
	public static void reset() {
		QMSnapEvent.reset();
	}
}
