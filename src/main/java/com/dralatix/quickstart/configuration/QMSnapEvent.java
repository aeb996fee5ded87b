/*
 * Loads an event's application XML into process-wide static settings and answers configuration
 * queries from them. parse reads the document section by section: application attributes, rpc
 * urls, style, database intervals, layouts, components, class mappings, home screen and analytics.
 * It hands the first matching element of each section to a section parser that overwrites fields
 * in the nested holder classes. Those holders and the rpcUrls map are shared global state, so the
 * URL, artwork and feature getters read whatever the latest parse left, and parse must run before
 * them. The remaining methods handle on-disk event folders and resetting the event session.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.io.Files;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.NotificationUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QMSnapEvent extends QMSnapBase {

	private static final String TAG = "QMSnapEvent";
	
	/**
	 * Compared case-sensitively with the type attribute; only an exact match marks the app as a
	 * conference.
	 */
	private static String TYPE_CONFERENCE = "Conference";

	/**
	 * Attribute names looked up on the application element; each maps to one APPLICATION field,
	 * except loginType, which is matched but not stored.
	 */
	private static String APP_SHORT_NAME = "shortname";
	private static String APP_ANALYTICS_URL = "analyticsURL";
	private static String APP_KEY = "appKey";
	private static String APP_LOGIN_TYPE = "loginType";
	private static String APP_TIMEZONE = "timezone";
	private static String APP_TYPE = "type";
	private static String APP_XML_URL = "applicationXMLUpdateUrl";
	private static String APP_VERSION = "version";
	private static String APP_RELEASE = "release";
	private static String APP_BASE_URL = "baseURL";
	private static String APP_RPC_VERSION = "rpcVersion";
	private static String APP_EVENT_LOCATION = "location";
	private static String APP_EVENT_DATE = "eventDate";
	private static String APP_TRUSTED_HOST = "trustedHost";
	private static String APP_PUSH_URL = "pushUrl";

    /**
     * Attribute names looked up on the style element, each feeding the STYLE field of the same
     * meaning.
     */
    private static String STYLE_BACKGROUND_DEFAULT_RGB_COLOR = "backgroundColor";
	private static String STYLE_BAR_TINT_RGB_COLOR = "barTintColor";
    private static String STYLE_PRIMARY_RGB_COLOR = "primaryRGBColor";
	private static String STYLE_SECONDARY_RGB_COLOR = "secondaryRGBColor";
	private static String STYLE_TERTIARY_RGB_COLOR = "tertiaryRGBColor";
	private static String STYLE_QUATERNARY_RGB_COLOR = "quaternaryRGBColor";

	private static String STYLE_NAVIGATION_BACKGROUND_RGB_COLOR = "navigationBackgroundColor";
	private static String STYLE_NAVIGATION_TEXT_RGB_COLOR = "navigationTextColor";

	/**
	 * Attribute names on the database element; their values must parse as long integers.
	 */
	private static String DB_POLL_INTERVAL = "pollInterval";
	private static String DB_UPDATE_PROMPT_INTERVAL = "updatePromptInterval";
	private static String DB_UPDATE_THRESHOLD = "updateThreshold";

	/**
	 * Values from the application element; any attribute the XML omits keeps the value from an
	 * earlier parse or the default here.
	 */
	public static class APPLICATION{
		public static String TRUSTED_HOST;
		public static String APP_XML_URL ="";
		public static String APP_SHORT_NAME ="";
		/**
		 * Stays -1 until parse sees a version attribute; a non-numeric value becomes 1.
		 */
		public static float VERSION = -1;
		public static String RELEASE ="";
		public static String APP_KEY ="";
		/**
		 * Written only through setBaseUrl, with one trailing slash trimmed, and read by
		 * getRpcUrlBase as the last fallback.
		 */
		private static String BASE_URL ="";
		public static String ANALYTICS_URL ="";
		public static String PUSH_URL ="";
		public static String RPC_VERSION ="";
		public static String TIMEZONE ="";
		public static boolean IS_CONFERENCE =true;
		public static String EVENT_LOCATION ="";
		public static String EVENT_DATE ="";
	}
	
	/**
	 * Colour strings stored as written in the XML; the defaults apply only where no attribute
	 * overrides them.
	 */
	public static class STYLE{
		public static String BACKGROUND_DEFAULT_COLOR ="#000000";
		public static String BAR_TINT_RGB_COLOR ="#000000";
		public static String PRIMARY_RGB_COLOR ="#000000";
		public static String SECONDARY_RGB_COLOR ="#000000";
		public static String TERTIARY_RGB_COLOR ="#000000";
		public static String QUATERNARY_RGB_COLOR ="#000000";
		public static String QUINARY_RGB_COLOR ="#000000";
		public static String NAVIGATION_BACKGROUND_RGB_COLOR = "#000000";
		public static String NAVIGATION_TEXT_RGB_COLOR="#DFDFDF";
	}
	
	public static class LOCALE{
		public static ArrayList<QMLocale> locales;
	}
	/**
	 * Defaults, replaced by any pollInterval, updateThreshold or updatePromptInterval attribute.
	 */
	public static class DATABASE{
		public static long POLL_INTERVAL = 1800;
		public static long UPDATE_THRESHOLD = 50000;
		public static long UPDATE_PROMPT_INTERVAL = 3600;
	}
	/**
	 * Maps built by QMLayout.parse from layout elements; getDefaultBackground and getSplash read
	 * the small one's background and splash entries as String maps.
	 */
	public static class LAYOUTS{
		public static HashMap<String, ?> small;
		public static HashMap<String, ?> large;
	}
	public static class COMPONENTS{
		static ArrayList<QMComponent> components;
		static Hashtable<String,QMDetailComponent> componentDetails;
	}
	public static class HOMESCREEN{
		static Hashtable<QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE,QMHomeScreenContainer> homeScreenContainers;
	}
	public static class CLASSMAPPINGS{
		public static Hashtable<String,QMClassMapping> classMappings;
	}
	/**
	 * Method name to rpc url. It is cleared at the start of every parse, so entries from an
	 * earlier file never survive; getRpcUrlBase falls back to its default entry and then to the
	 * base url.
	 */
	private static HashMap<String, String> rpcUrls =  new HashMap<String, String>();

	
	/**
	 * Returns true only when the file parses and holds at least one application element; any
	 * exception, including a missing file, is logged and yields false.
	 */
	public static boolean parseVerification(String filePath) throws IOException, FileNotFoundException{
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            FileReader reader = new FileReader(filePath);
            InputSource source = new InputSource(reader);
            Document doc = db.parse(source);
            doc.getDocumentElement().normalize();
            NodeList list = doc.getElementsByTagName("application");
            if (list.getLength() != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        	e.printStackTrace();
			Log.e(TAG, "Error parsing in parseVerification for " + filePath, e);
        }
        return false;
	}
	/**
	 * Runs the section parsers in a fixed order and returns true once all have run. Only the first
	 * element of each section is used, and an absent section leaves its fields as a previous parse
	 * set them, except rpcUrls, which is always emptied. Parser configuration and SAX errors give
	 * false; IO errors and runtime errors, such as a non-numeric database value, propagate.
	 */
	public static boolean parse(Context context, String filePath) throws IOException, FileNotFoundException{
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileReader reader = new FileReader(filePath);
			InputSource source = new InputSource(reader);
			Document doc = db.parse(source);
			doc.getDocumentElement().normalize();
			// PARSE APPLICATION TAG
			NodeList list = doc.getElementsByTagName("application");
			// item(0) is null when there is no application element, so the null check skips the
			// section rather than failing.
			Element ele = (Element)list.item(0);
			NamedNodeMap nodeList;
			if(ele != null){
				nodeList = ele.getAttributes();
				parseApplicationInfo(ele,nodeList);
			}
			// PARSE RPCURLS TAGs
			rpcUrls.clear();
			list = doc.getElementsByTagName("rpcurls");
			if (list.getLength() > 0 ){
				Element ele1 = (Element) list.item(0);
				NodeList rpcUrlNodeList = ele1.getElementsByTagName("rpcurl");
				parseRPCUrls(ele1, rpcUrlNodeList);
			}
			// PARSE STYLE TAG
			list = doc.getElementsByTagName("style");
			ele = (Element)list.item(0);
			if(ele != null){
				nodeList = ele.getAttributes();
				parseStyle(ele,nodeList);
			}
			// PARSE LOCALES
			list = doc.getElementsByTagName("locales");
			ele = (Element)list.item(0);
			if(ele != null){
				NodeList localesNodeList = ele.getElementsByTagName("locale");
				parseLocales(ele, localesNodeList);
			}
			// PARSE DATABASE TAG
			list = doc.getElementsByTagName("database");
			ele = (Element)list.item(0);
			if(ele != null){
				nodeList = ele.getAttributes();
				parseDatabase(ele, nodeList);
			}
			// PARSE LAYOUT TAG
			list = doc.getElementsByTagName("layouts");
			ele = (Element)list.item(0);
			if(ele != null){
				NodeList layoutNodeList = ele.getElementsByTagName("layout");
				for(int i = 0; i < layoutNodeList.getLength(); i++){
					Element component = (Element)layoutNodeList.item(i);
					NamedNodeMap attributes = component.getAttributes();
					// The first attribute in the map is taken as the size, whatever its name;
					// layouts whose size is neither small nor large are skipped.
					Node sizeAttribute = attributes.item(0);
					String size = sizeAttribute.getNodeValue();
					NodeList layouts = component.getElementsByTagName("component");
					NodeList splashLayout = component.getElementsByTagName("splash");
					NodeList backgroundLayout = component.getElementsByTagName("background");
					if(size.equals("small")){
						LAYOUTS.small = QMLayout.parse(layouts, splashLayout, backgroundLayout);
					}else if(size.equals("large")){
						LAYOUTS.large = QMLayout.parse(layouts, splashLayout,backgroundLayout);
					}
				}
			}
			// PARSE COMPONENT TAG
			list =  doc.getElementsByTagName("components");
			ele = (Element)list.item(0);
			if(ele != null){
				NodeList compNodeList = ele.getElementsByTagName("component");
				COMPONENTS.components = QMComponentsXMLParser.parse(context, compNodeList);
			}
			// PARSE CLASSMAPPINGS TAG
			list =  doc.getElementsByTagName("classMappings");
			ele = (Element)list.item(0);
			if(ele != null){
				NodeList classMappingNodeList = ele.getElementsByTagName("component");
				CLASSMAPPINGS.classMappings = QMClassMapping.parse(classMappingNodeList);
			}
			// PARSE HOMESCREEN TAG
			list =  doc.getElementsByTagName("homeScreen");
			ele = (Element)list.item(0);
			if(ele != null){
				NodeList containerNodeList = ele.getElementsByTagName("containers");
				HOMESCREEN.homeScreenContainers = QMHomeScreenContainer.parse(containerNodeList);
			}
			// PARSE ANALYTICS TAG
			NodeList analyticsList =  doc.getElementsByTagName("analytics");
			Element analyticsEle = (Element)analyticsList.item(0);
			if(analyticsEle != null){
				NodeList analyticsComponentNodeList = analyticsEle.getElementsByTagName("analytic");
				// Parsed analytics are merged into an existing map, so keys from an earlier parse
				// persist unless they are overwritten.
				if(analytics != null) {
					analytics.putAll(QMAnalytics.parse(context, analyticsComponentNodeList));
				}else{
					analytics = QMAnalytics.parse(context, analyticsComponentNodeList);
				}
			}
			return true;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return false;

	}
	/**
	 * Walks every attribute and stores the ones it recognises; unknown names are ignored, and an
	 * attribute absent from the XML leaves its field unchanged.
	 */
	private static void parseApplicationInfo(Element ele, NamedNodeMap nodeList){
		for (int i = 0; i < ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(APP_SHORT_NAME)){ // APP_SHORT_NAME
				APPLICATION.APP_SHORT_NAME = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_KEY)){ //APP_KEY
				APPLICATION.APP_KEY = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_ANALYTICS_URL)){ //APP_ANALYTICS_URL
				APPLICATION.ANALYTICS_URL = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_TRUSTED_HOST)){ //APP_TRUSTED_HOST
				APPLICATION.TRUSTED_HOST = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_LOGIN_TYPE)){ //APP_LOGIN_TYPE
				//does nothing for now.
			}else if(node.getNodeName().equals(APP_TIMEZONE)){ //APP_TIMEZONE
				APPLICATION.TIMEZONE = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_TYPE)){ //APP_TYPE
				// Any type other than exactly Conference, including a different letter case,
				// clears IS_CONFERENCE.
				if(node.getNodeValue().equals(TYPE_CONFERENCE)){
					APPLICATION.IS_CONFERENCE = true;
				}else{
					APPLICATION.IS_CONFERENCE = false;
				}
			}else if(node.getNodeName().equals(APP_XML_URL)){ //APP_XML_URL
				APPLICATION.APP_XML_URL = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_RELEASE)){ //APP_RELEASE
				APPLICATION.RELEASE = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_VERSION)){ //APP_VERSION
				try{
					APPLICATION.VERSION = Float.parseFloat(node.getNodeValue());
				}catch(Exception e){
					// Value is not a number
					APPLICATION.VERSION = 1;
				}

			}else if(node.getNodeName().equals(APP_BASE_URL)){ //APP_BASE_URL
				// Only one trailing slash is trimmed, so "B/" becomes "B" and getRpcUrl later
				// yields "B/K/v" rather than a doubled slash; "B//" would still keep one.
				String url = node.getNodeValue();
				if(url.length() > 0 && url.charAt(url.length()-1) == '/'){
					url = url.substring(0,url.length() - 1 );
				}
				setBaseUrl(url);
			}else if(node.getNodeName().equals(APP_RPC_VERSION)){ //APP_RPC_VERSION
				APPLICATION.RPC_VERSION = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_PUSH_URL)){ //APP_PUSH_URL
				APPLICATION.PUSH_URL = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_EVENT_LOCATION)){ //APP_EVENT_LOCATION
				APPLICATION.EVENT_LOCATION = node.getNodeValue();
			}else if(node.getNodeName().equals(APP_EVENT_DATE)){ //APP_EVENT_DATE
				APPLICATION.EVENT_DATE= node.getNodeValue();
			}


		}
	}
	/**
	 * Copies recognised colour attributes verbatim and ignores unknown ones.
	 */
	private static void parseStyle(Element ele, NamedNodeMap nodeList){
		for (int i = 0; i < ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(STYLE_PRIMARY_RGB_COLOR)){
				STYLE.PRIMARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_SECONDARY_RGB_COLOR)){ 
				STYLE.SECONDARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_TERTIARY_RGB_COLOR)){
				STYLE.TERTIARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_QUATERNARY_RGB_COLOR)){
				STYLE.QUATERNARY_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_BAR_TINT_RGB_COLOR)){
				STYLE.BAR_TINT_RGB_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_BACKGROUND_DEFAULT_RGB_COLOR)){
				STYLE.BACKGROUND_DEFAULT_COLOR = node.getNodeValue();
			}else if(node.getNodeName().equals(STYLE_NAVIGATION_BACKGROUND_RGB_COLOR)){
				// The previous value is kept aside so that an empty value or a bare "#" reverts to
				// it; for example, navigationTextColor="#" leaves "#DFDFDF" in place.
				String defaultColour = STYLE.NAVIGATION_BACKGROUND_RGB_COLOR;
				STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = node.getNodeValue();
				if (TextUtils.isEmpty(STYLE.NAVIGATION_BACKGROUND_RGB_COLOR) || "#".equals(STYLE.NAVIGATION_BACKGROUND_RGB_COLOR)) {
					STYLE.NAVIGATION_BACKGROUND_RGB_COLOR = defaultColour;
				}
			}else if(node.getNodeName().equals(STYLE_NAVIGATION_TEXT_RGB_COLOR)){
				String defaultColour = STYLE.NAVIGATION_TEXT_RGB_COLOR;
				STYLE.NAVIGATION_TEXT_RGB_COLOR = node.getNodeValue();
				if (TextUtils.isEmpty(STYLE.NAVIGATION_TEXT_RGB_COLOR) || "#".equals(STYLE.NAVIGATION_TEXT_RGB_COLOR)) {
					STYLE.NAVIGATION_TEXT_RGB_COLOR = defaultColour;
				}
			}
		}
	}
	private static void parseLocales(Element ele, NodeList nodeList){
	}
	/**
	 * Returns the raw baseURL attribute of the first application element, without the
	 * trailing-slash trim that parse applies. Returns null when the attribute is absent or the
	 * file cannot be read or parsed. Touches no static state.
	 */
	public static String parseRPCUrl(String path){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileReader reader = new FileReader(path);
			InputSource source = new InputSource(reader);
			Document doc = db.parse(source);

			doc.getDocumentElement().normalize();
			// PARSE APPLICATION TAG
			NodeList list = doc.getElementsByTagName("application");
			Element ele = (Element)list.item(0);
			NamedNodeMap nodeList = ele.getAttributes();
			for (int i = 0; i < ele.getAttributes().getLength(); i++){
				Node node = nodeList.item(i);
				if(node.getNodeName().equals(APP_BASE_URL)){
					return node.getNodeValue();
				}
			}
		}
		catch (ParserConfigurationException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		} catch (SAXException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		} catch (IOException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		}
		return null;
	}
	/**
	 * Reads the version from XML text rather than a file. Returns 0 when the application element
	 * or version attribute is missing, or when parsing or number conversion fails; unlike parse, a
	 * non-numeric version gives 0, not 1.
	 */
	public static float getVersion(String contents){
		float version = 0.0f;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader reader = new StringReader(contents);
			InputSource source = new InputSource(reader);
			Document doc = db.parse(source);

			doc.getDocumentElement().normalize();
			// PARSE APPLICATION TAG
			NodeList list = doc.getElementsByTagName("application");
			Element ele = (Element)list.item(0);
			if(ele == null){
				return version;
			}
			NamedNodeMap nodeList = ele.getAttributes();
			for (int i = 0; i < ele.getAttributes().getLength(); i++){
				Node node = nodeList.item(i);
				if(node.getNodeName().equals(APP_VERSION)){
					version = Float.parseFloat(node.getNodeValue());
					return version;
				}
			}
		}
		catch (ParserConfigurationException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		} catch (SAXException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		} catch (IOException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Failed Parsing 'application.xml'",e);
		}
		return version;
	}
	/**
	 * Long.valueOf throws NumberFormatException on a non-numeric value; nothing here catches it,
	 * so it propagates out of parse and later attributes are left unread.
	 */
	private static void parseDatabase(Element ele,  NamedNodeMap nodeList){
		for (int i = 0; i < ele.getAttributes().getLength(); i++){
			Node node = nodeList.item(i);
			if(node.getNodeName().equals(DB_POLL_INTERVAL)){
				DATABASE.POLL_INTERVAL = Long.valueOf(node.getNodeValue());
			}else if(node.getNodeName().equals(DB_UPDATE_THRESHOLD)){
				DATABASE.UPDATE_THRESHOLD = Long.valueOf(node.getNodeValue());
			}else if(node.getNodeName().equals(DB_UPDATE_PROMPT_INTERVAL)){
				DATABASE.UPDATE_PROMPT_INTERVAL = Long.valueOf(node.getNodeValue());
			}
			
		}
	}
	/**
	 * Adds one entry per rpcurl element that has both a non-empty method and a non-empty url; a
	 * later element with the same method replaces an earlier one. Any exception stops the loop but
	 * keeps the entries added so far, and is logged before Globals.killAppInDebug is called.
	 */
	private static void parseRPCUrls(Element ele, NodeList nodeList) {
        try {
            for (int i = 0; i < nodeList.getLength(); i++) {
                String method = null;
                String url = null;

                Element rpcUrl = (Element) nodeList.item(i);
                NamedNodeMap attributes = rpcUrl.getAttributes();

                for (int x = 0; x < attributes.getLength(); x++) {

                    Node node = attributes.item(x);

                    if (node.getNodeName().equals("method")) {
                        method = node.getNodeValue();
                    } else if (node.getNodeName().equals("url")) {
                        url = node.getNodeValue();
                    }
                }
                if (method != null && !method.equals("") && url != null && !url.equals("")) {
                    rpcUrls.put(method, url);
                }
            }
        }  catch (Exception e) {
            Log.e( TAG, "Failed Parsing 'application.xml' in the method parseRPCUrls", e);
            Globals.killAppInDebug();
        }
	}
	/**
	 * Builds a drawable from the portrait file of the small layout's background, resolved under
	 * the artifacts folder. Returns null when the layout, the background entry or the portrait
	 * name is missing.
	 */
	public static Drawable getDefaultBackground(){
		Drawable drawable;
		String filename;
        try{
            HashMap<String, String> bgAttr = (HashMap<String, String>) LAYOUTS.small.get("background");
            if(bgAttr != null){
            	filename = bgAttr.get("portrait");
            	if(filename != null){
            		drawable = Drawable.createFromPath(getArtifactsFolder() + filename);
            	}else{
            		drawable = null;
            	}
            }else{
            	drawable = null;
            }
        }catch(NullPointerException ex){
        	ex.printStackTrace();
        	drawable = null;
        }
        return drawable;
    }
	/**
	 * Loads the small layout's portrait splash through DrawableUtility. When LAYOUTS.small or its
	 * splash entry is missing, the lookup throws NullPointerException and the name splash.png is
	 * used instead.
	 */
	public static Drawable getSplash(){
		Drawable drawable;
		String filename;
        try{
        	HashMap<String, String> splashAttr = (HashMap<String, String>) LAYOUTS.small.get("splash");
            filename = splashAttr.get("portrait");
        	drawable = DrawableUtility.getDrawable(Globals.context, filename);
        }catch(NullPointerException ex){
        	ex.printStackTrace();
        	drawable = DrawableUtility.getDrawable(Globals.context, "splash.png");
        }
        return drawable;
    }
	/**
	 * Returns the location of the event's artifacts folder
	 */
	public static String getArtifactsFolder(){
		// Depends on APP_KEY, so it points at the right event only after parse; for example,
		// package p and key K give /data/data/p/events/K/artifacts/.
		return getEventPath() + APPLICATION.APP_KEY + "/artifacts/";
	}
	/**
	 * Chooses a method-specific rpc url, then the default entry, then the base url. For example,
	 * with rpcUrls holding only default=U, getRpcUrlBase("login") returns U; with rpcUrls empty it
	 * returns BASE_URL.
	 */
	public static String getRpcUrlBase(String method){
		if(rpcUrls.get(method) == null){
			method = "default";
		}
		if(rpcUrls.get(method) != null){
			return rpcUrls.get(method);
		}else{
			return APPLICATION.BASE_URL;
		}
	}
	/**
	 * Appends the current event id when one is selected, otherwise the app key, then the rpc
	 * version; for example, base B, key K and version v give B/K/v.
	 */
	public static String getRpcUrl(String method){
		String url =  "";
		if(MySnapEvent.hasCurrentMySnapEvent()){
			url = getRpcUrlBase(method)+"/"+MySnapEvent.getCurrentSnapEventId()+"/"+APPLICATION.RPC_VERSION;
		}else{
			url = getRpcUrlBase(method)+"/"+ APPLICATION.APP_KEY +"/"+APPLICATION.RPC_VERSION;
		}
		return url;
	}
    public static String getQSAnalyticsUrlBase(){
        String rpcAnalyticsUrl = APPLICATION.ANALYTICS_URL;
        // An rpcurl for analytics wins; the default rpcurl or the base url only stands in for
        // an analytics url that application.xml leaves out.
        if(rpcUrls.get(APP_ANALYTICS_URL) != null || TextUtils.isEmpty(rpcAnalyticsUrl)) {
            rpcAnalyticsUrl = getRpcUrlBase(APP_ANALYTICS_URL);
        }
        return rpcAnalyticsUrl;
    }
    /**
     * Same path layout as getRpcUrl, but built on the analytics base chosen by
     * getQSAnalyticsUrlBase.
     */
    public static String getAnalyticsUrl() {
        String url =  "";
		if(MySnapEvent.hasCurrentMySnapEvent()){
			url = getQSAnalyticsUrlBase()+"/"+MySnapEvent.getCurrentSnapEventId()+"/"+APPLICATION.RPC_VERSION;
		}else{
			url = getQSAnalyticsUrlBase()+"/"+ APPLICATION.APP_KEY +"/"+APPLICATION.RPC_VERSION;
		}
        return url;
    }
	public static void setBaseUrl(String url){
		APPLICATION.BASE_URL = url;
	}
	public static final String getEventPath(){
		return "/data/data/" + Globals.CUSTOM.PACKAGE_NAME + "/events/";
	}
	/**
	 * Deletes the event folder recursively and, on success, sets the database's last server update
	 * to 0. If the library call fails, it retries with the local recursive delete. Returns false
	 * only when both fail, in which case the update time is left as it was.
	 */
	public static final boolean delete(SnapEvent snapEvent){
		boolean result = true;
		String path = snapEvent.getEventFolder();
		File eventFolder = new File(path);
		try {
			Files.deleteRecursively(eventFolder);
			Database.setLastServerUpdate(0);
		} catch (IOException e) {
			Log.e("QmSnapEvent", "Coudldn't deleteRecursively " + eventFolder, e);

			try {
				delete(eventFolder);
				Database.setLastServerUpdate(0);
			} catch (Exception e2) {
				Log.e("QmSnapEvent", "Coudldn't delete second run " + eventFolder,e);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Deletes children before the folder itself, since a directory must be empty to be deleted; a
	 * false result from File.delete becomes a FileNotFoundException that aborts the rest.
	 */
	private static void delete(File f) throws IOException {
		  if (f.isDirectory()) {
		    for (File c : f.listFiles())
		      delete(c);
		  }
		  if (!f.delete())
		    throw new FileNotFoundException("Failed to delete file: " + f);
	}
	/**
	 * True when the parsed components include one named by QMComponent.NAMES.LOGON.
	 */
	public static final boolean isGlobalLogin(){
		return (QMComponent.getComponentByName(QMComponent.NAMES.LOGON) != null);
	}
	public static final boolean isSettingsEnabled(){
		return (QMComponent.getComponentByName(QMComponent.NAMES.SETTINGS) != null);
	}
	
	/**
	 * Resets notifications, the current event, all open databases and the analytics session, in
	 * that order.
	 */
	public static final void reset(){
		NotificationUtility.reset(Globals.context);
		MySnapEvent.resetCurrentSnapEvent();
		Database.closeAllDB(Globals.context, "");
		QuickAnalytics.stopSession("");
	}
	/**
	 * Clears only the component list; every other parsed setting keeps its value until the next
	 * parse.
	 */
	public static final void clearParsedXml(){
		COMPONENTS.components = null;
	}
	public static final boolean isMessageInApp(){
		QMComponent comp = QMComponent.getComponentByName(QMComponent.NAMES.MESSAGING);
		// True when a messaging component exists and its messaging type is anything other than
		// "email".
		return (comp!=null && !comp.getExtraWithKey(QMComponentKeys.MessagingKeys.XML_MESSAGING_TYPE).equals("email"));
	}
	public static final boolean isMessagingAvailable(){
		QMComponent comp = QMComponent.getComponentByName(QMComponent.NAMES.MESSAGING);
		return (comp!=null);
	}
	
	public static final boolean shouldEnableBannerAd(){
		return QMComponent.componentsContain(QMComponent.NAMES.BANNER_ADS);
	}

}
