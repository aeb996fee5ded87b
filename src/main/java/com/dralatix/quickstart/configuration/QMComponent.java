/*
 * Represents one configured app component and resolves its settings against shared static
 * configuration in QMSnapEvent: the component list, the per-name detail map built from
 * Components.xml, the small layouts keyed by id, and the class mappings keyed by name. parse reads
 * Components.xml from the event path and replaces the detail map. Instance getters such as
 * getArgument, getClassName, getTabs and getHeaders then look up this component's name in that
 * map, so their results depend on parsing having run first. getIcon, getOrder and getClassName
 * write the values they resolve back into their own fields. Static helpers scan the shared
 * component list to find components by name, id, class or visibility and to decide whether login
 * is required.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.User;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sorting uses compareTo, which reads the order field as it stands at that moment. That field
 * stays -1 until getOrder resolves it, so sorting before getOrder runs can give a different order.
 */
public class QMComponent implements Comparable<QMComponent> {
	private static final String TAG = "QMComponent";
	
	String className;
	String detailsClassName;
	String title, name, icon;
	String id;
	String titleStringKey;
	
	
	public String extra;
	boolean hasTabs;
	ArrayList<QMTab> tabs;
	
	int pageNumber;
	/**
	 * -1 marks the order as unresolved. getOrder replaces it with the layout order or with 0.
	 */
	int order = -1;
	
	String type = "";
	boolean requireLogin = false;
	
	QMComponent detailsComponent;
	
	String background = "";
	
	
	boolean visible = true;
	
    public static final String COMPONENT_XML = "Components.xml";
	
	private ArrayList<QMListItem> listItems = new ArrayList<QMListItem>();

	/**
	 * Per-instance key/value pairs, kept apart from the shared arguments in componentDetails.
	 * setExtras may store null, and getExtraWithKey and getExtrasBundle both allow for that.
	 */
	private Hashtable<String, String> extras = new Hashtable<String, String>();
	
	/**
	 * These values are compared with the name field by exact equals in getComponentByName and
	 * isLoginRequired. Several contain spaces or mixed case, so configured names must match them
	 * character for character.
	 */
	public interface NAMES {
		public static final String ACTIVITY_FEED = "ActivityFeed";
	    public static final String ARTICLES = "Articles";
	    public static final String ATTENDEES = "Attendees";
	    public static final String BANNER_ADS = "Banner Ads";
	    public static final String CITY_GUIDE = "CityGuide";
	    public static final String COMMUNITY = "Community";
	    public static final String DOCUMENTS = "Documents";
	    public static final String EVENTS = "Events";
	    public static final String EXHIBITORS = "Exhibitors";
	    public static final String EXHIBITOR_CHECKIN = "Exhibitor Check-in";
	    public static final String FACEBOOK = "Facebook";
	    
	    public static final String GALLERY = "Gallery";
	    public static final String HOME = "Home";
	    public static final String HTML_PAGEVIEW = "HTMLPageView";
	    public static final String INFOBOOTHS = "InfoBooths";
	    public static final String INTERACTIVE_MAPS = "Interactive Maps";
	    public static final String LOGON = "Logon";
	    public static final String MESSAGING = "Messaging";
	    public static final String MY_ATTENDEES = "My Attendee";
	    public static final String MY_DOCUMENTS = "My Documents";
	    public static final String MY_EXHIBITORS = "My Exhibitors";
	    public static final String MY_NOTES = "My Notes";
	    public static final String MY_SCHEDULE = "My Schedule";
	    public static final String QUICK_MEETINGS = "QuickMeetings";
	    public static final String SEARCH = "Search";
	    public static final String SESSION_QA = "Session QA";
	    public static final String SETTINGS = "Settings";
	    public static final String SPEAKERS = "Speakers";
	    public static final String SPONSORS = "Sponsors";
	    public static final String TELL_A_FRIEND = "Tell A Friend";
	    public static final String TWITTER = "Twitter";
	    public static final String VENUES = "Venues";
	    public static final String VIDEOS = "Videos";
	    public static final String WEBVIEW = "WebView";
	    public static final String WHATS_ON_NOW = "WhatsOnNow";
	    
	    public static final String PUSH_MESSAGE = "Push Messaging";
	    public static final String LEADGENERATION = "Lead Generation for Pharma";
	    public static final String FACETIME = "Facetime for Pharma";
	    public static final String GAMIFICATION = "Gamification for Pharma";
	    public static final String POLLS = "Polls";
	    public static final String SNAP_APP = "SnapApp";
	    public static final String SURVEYS = "Surveys";
	    
	    
	}
	
	/**
	 * Looks up the shared detail entry by this component's name and returns the argument for that
	 * key. A missing entry, a null details map, null arguments or a null name all raise
	 * NullPointerException, which is caught. Both a failed lookup and an absent key therefore
	 * yield the empty string.
	 */
	public String getArgument(String arg){ 
		try{
			QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails.get(this.name);
			Hashtable<String, String> arguments = comp.arguments;
			
			if(arguments.containsKey(arg)){
				return arguments.get(arg);
			}
		} catch( NullPointerException e ) {
			e.printStackTrace();
			Log.d(TAG,"Component info not found. "+e.getMessage());
		}
		
		return "";
	}
	
	@Override
	public String toString() {
		String info = "";
		// Reports only five fields, one per line, and prints the text null for any that are unset.
		info += "Icon: "+(icon==null?"null":icon)+"\n";
		info += "Classname:  "+(className==null?"null":className)+"\n";
		info += "Name:  "+(name==null?"null":name)+"\n";
		info += "Title:   "+(title==null?"null":title)+"\n";
		info += "DetailClassName:   "+(detailsClassName==null?"null":detailsClassName)+"\n";
		return info;
	}
	
	/**
	 * getArgument reports absence as the empty string, so an argument configured as empty looks
	 * the same as a missing one and also gets defaultValue.
	 */
	public String getArgument(String arg, String defaultValue){
		String argumentValue = this.getArgument(arg);
		return TextUtils.isEmpty(argumentValue)?defaultValue:argumentValue;
	}
	
	/**
	 * Only the exact lower-case text true gives true. Any other non-empty value, such as TRUE or
	 * yes, gives false rather than the default.
	 */
	public boolean getArgumentBoolean(String arg, boolean defaultValue){
		String flag = this.getArgument(arg);
		
		if( ! flag.equals("") ) {
			return flag.equals("true") ? true : false;			
		} else {
			return defaultValue;
		}
	}

	@Override
	public int compareTo(QMComponent another) {
		// Compares the raw order fields rather than calling getOrder, so an unresolved -1 sorts
		// ahead of resolved values. For example, orders 3 and -1 sort as -1, then 3.
		return Integer.valueOf(order).compareTo(another.order);
	}
	
	/**
	 * The path is built by plain concatenation of the event path and Components.xml, so the event
	 * path has to end with a separator. Any failure, including a missing file, is logged and
	 * swallowed, and the detail map is left as it was.
	 */
	public static void parse(Context context) {
		
		try{
	        String filePath = QMSnapEvent.getEventPath() + COMPONENT_XML; 
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        
			DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource source = new InputSource(new FileReader(filePath));
	        
	        Document doc = db.parse(source);
	    	parseComponentsXML(context,doc);
	    			
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Failed to parse components.xml");
		}
		
	}
	
	/**
	 * Takes the first components element and passes its component children to the details parser.
	 * The result replaces the whole shared detail map. If there is no components element, item(0)
	 * is null and the following call throws; that error is caught and logged, and the previous map
	 * is kept.
	 */
	public static void parseComponentsXML( Context context, Document doc ) {
		try {
		
				doc.getDocumentElement().normalize();
	    		
	    		//parse the details elements
	    		NodeList compNodeList = ((Element) doc.getElementsByTagName("components").item(0)).getElementsByTagName("component");
	        
	    		QMSnapEvent.COMPONENTS.componentDetails = QMComponentsXMLParser.parseDetailComponent(context,compNodeList);
				
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "Failed to parse components.xml");
			}
		
	}
	
	/**
	 * After this, getArgumentsBundle and getDetailComponentWithName throw until the XML is parsed
	 * again.
	 */
	public static void resetComponentsXML() {
		QMSnapEvent.COMPONENTS.componentDetails = null;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * While the icon field is empty, each call looks up the small layout with the same id and
	 * stores its icon. A missing layout or any exception stores the empty string, so the lookup is
	 * tried again on the next call. A non-empty icon has every .png removed, so home.png becomes
	 * home.
	 */
	public String getIcon() {
		
		if(TextUtils.isEmpty(icon) ){
			try {
				QMLayout layout = (QMLayout) QMSnapEvent.LAYOUTS.small.get(id);
				if (layout != null) {
					icon = layout.getIcon();
				} else {
					icon =  "";
				}
			} catch( Exception e ) {
				e.printStackTrace();
				Log.e(TAG, "Failed to get icon with id = "+id);
				icon = "";
			}
		}else if(  icon.contains(".png") ){
			icon = icon.replace(".png", "");
		}
		return icon;
	}

	/**
	 * Resolution order: a detail component that shouldOverrideFromComponentsXML finds always wins
	 * and overwrites the field. Otherwise an empty or CUSTOM value is replaced by the class
	 * mapping for this name, unless that mapping is empty or CUSTOM. Failing that, the detail
	 * component's class name is used, or else the empty string. A value set through setClassName
	 * survives only when nothing overrides it and it is neither empty nor CUSTOM.
	 */
	public String getClassName() {
		
		if( shouldOverrideFromComponentsXML() ) {
			QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
			className = detailComponent.className;
		}else if(TextUtils.isEmpty(className) || className.equals("CUSTOM")){
			try {
				QMClassMapping map = QMSnapEvent.CLASSMAPPINGS.classMappings.get(this.name);
				if (map != null && !TextUtils.isEmpty(map.getClassName()) && !map.getClassName().equals("CUSTOM")) {
					className = map.getClassName();
				}else{
					QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
					if(detailComponent != null && !TextUtils.isEmpty(detailComponent.className)){
						className = detailComponent.className;
					}else {
						className =  "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				className =  "";
				Log.e(TAG, "Failed to get class name with name = "+name);
			}
		}
		
		return className;
	}

	/**
	 * True when a detail component registered under this name carries a non-empty class name.
	 * getClassName, getTabs, getHeaders and isHomeButtonVisible use this test to prefer the detail
	 * component's values over this instance's.
	 */
	public boolean shouldOverrideFromComponentsXML() {
		
		QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
		if(detailComponent != null && !TextUtils.isEmpty(detailComponent.className)){
			return true;
		}else {
			return false;
		}
	}

	public void setClassName(String classname) {
		this.className = classname;
	}
	

	public String getDetailsClassName() {
		return detailsClassName;
	}
	
	/**
	 * Unlike getArgument, this returns null rather than an empty value when the key is absent or
	 * the lookup fails. On success the bundle holds only that one key.
	 */
	public Bundle getArgumentBundle(String arg){
		try{
			Bundle bundle = new Bundle();
			QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails.get(this.name);
			Hashtable<String, String> arguments = comp.arguments;
			
			if(arguments.containsKey(arg)){
				bundle.putString(arg, arguments.get(arg));
				return bundle;
			}
		} catch( NullPointerException e ) {
			e.printStackTrace();
			Log.d(TAG,"Component info not found. "+e.getMessage());
		}
		return null;
	}
	
	/**
	 * Copies every shared argument for this name into a fresh bundle. An unknown name or empty
	 * arguments give an empty bundle. No exception is caught here.
	 */
	public Bundle getArgumentsBundle() {
		Bundle bundle = new Bundle();
		QMDetailComponent comp = QMSnapEvent.COMPONENTS.componentDetails.get(this.name);
		if( comp != null ) {
			Hashtable<String, String> arguments = comp.arguments;
			if( arguments != null && ! arguments.isEmpty() ) {
				Iterator<String> iter = arguments.keySet().iterator();
				while( iter.hasNext() ) {
					String key = iter.next();
					bundle.putString( key, arguments.get(key) );
				}
			}
		}
		return bundle;
	}
	
	/**
	 * Extras are added after the arguments, so an extra with the same key replaces the argument
	 * value. For example, argument url=a and extra url=b give url=b.
	 */
	public Bundle getComponentArgumentAndExtrasBundle() {
		Bundle bundle = getArgumentsBundle();
		bundle.putAll(getExtrasBundle());
		return bundle;
	}

	/**
	 * With localization enabled and a string key present, the text comes from L.getString, with
	 * title passed as the second argument. Otherwise the result is title, or the empty string when
	 * title is null; it is never null on that path.
	 */
	public String getTitle() {
		String toReturn = "";
		if( QMSnapApp.isLocaleEnabled() && ! TextUtils.isEmpty(titleStringKey) ) {
			toReturn = L.getString(titleStringKey, title);
		} else {
			if( title != null ) {
				toReturn = title;
			}
		}
		return toReturn;
	}
	
	/**
	 * On the first call, -1 is replaced by the order of the small layout with this id. It falls
	 * back to 0 when there is no layout or the lookup fails. After that the cached field is
	 * returned, so a later layout change is not picked up.
	 */
	public int getOrder() {
		if( order == -1 ) {
			try {
				QMLayout layout = (QMLayout) QMSnapEvent.LAYOUTS.small.get(id);
				if (layout != null) {
					order = layout.getOrder();
				} else {
					order = 0 ;
				}
			} catch( Exception e ) {
				e.printStackTrace();
				Log.e(TAG, "Failed to get order with id = "+id);
				order = 0;
			}
		}
		return order;
	}

	public int getPageNumber() {
		return pageNumber;
	}
	
	
	public boolean isHasTabs() {
		return hasTabs;
	}

	public String getType() {
		return type;
	}
	
	

	/**
	 * When the detail component overrides, its tabs are returned instead of this instance's tabs
	 * field.
	 */
	public ArrayList<QMTab> getTabs(){
		if(shouldOverrideFromComponentsXML()){
			QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
			if(detailComponent != null){
				return detailComponent.tabs;
			}
		}
		return tabs;
	}
	
	
	/**
	 * Both branches read headers from a detail component. Any exception, such as a missing entry,
	 * gives a new empty list. A detail component whose headers field is null still returns null.
	 */
	public ArrayList<QMHeader> getHeaders() {
		ArrayList<QMHeader> headers;
		try {
			if( shouldOverrideFromComponentsXML() ){
				QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
				headers = detailComponent.headers;
			} else {
				QMDetailComponent detailComp = QMSnapEvent.COMPONENTS.componentDetails.get(this.getName());
				headers = detailComp.headers;
			}
		} catch( Exception e ) {
			headers = new ArrayList<QMHeader>();
		}
		return headers;
	}

	/**
	 * Defaults to true, and stays true when no detail component is found or the lookup throws.
	 */
	public boolean isHomeButtonVisible() {
		boolean result = true;
		try{
			if( shouldOverrideFromComponentsXML() ){
				QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(this.name);
				result = detailComponent.isHomeButtonVisible();
			} else {
				QMDetailComponent detailComp = QMSnapEvent.COMPONENTS.componentDetails.get(this.getName());
				result = detailComp.isHomeButtonVisible();
			}
		} catch( Exception e) {
			//do nothing
		}
		return result;
	}

	public QMComponent getDetailsComponent() {
		return detailsComponent;
	}

	public boolean isRequireLogin() {
		return requireLogin;
	}
	
	public String getBackground() {
		return background;
	}
	
	public String getName(){
		return name;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	/**
	 * Finds this component's position in the shared list by matching ids, or returns -1 when it is
	 * absent. A null id here throws, because equals is called on this.id.
	 */
	public int getComponentIndex() {
		for (int i = 0; i < QMSnapEvent.COMPONENTS.components.size(); i++) {
			QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
			if (this.id.equals(comp.getId())) {
				return i;
			}
		}
		return -1;
	}
	
	public ArrayList<QMListItem> getListItems() {
		return listItems;
	}
	
	public void setListItems(ArrayList<QMListItem> items) {
		this.listItems = items;
	}
	
	public Hashtable<String, String> getExtras() {
		return extras;
	}
	
	public void setExtras(Hashtable<String, String> extras) {
		this.extras = extras;
	}
	
	/**
	 * Returns null, not the empty string, when the key is absent or extras is null. A null key
	 * makes Hashtable.get throw.
	 */
	public String getExtraWithKey(String key) {
		String toReturn = null;
		if( extras != null ) {
			toReturn = extras.get(key);
		}
		return toReturn;
	}	
	
	public Bundle getExtrasBundle() {
		Bundle bundle = new Bundle();
		if( extras != null && ! extras.isEmpty() ) {
			Iterator<String> iter = extras.keySet().iterator();
			while( iter.hasNext() ) {
				String key = iter.next();
				bundle.putString( key, extras.get(key) );
			}
		}
		return bundle;
	}
	
	/**
	 * The raw extra, which may be null, is passed as the second argument to L.getString when
	 * localization applies.
	 */
	public String getLocalizedExtraWithKey( String key, String stringKey ) {
		String extra = this.getExtraWithKey(key);
		if( QMSnapApp.isLocaleEnabled() && ! TextUtils.isEmpty(stringKey) ) {
			extra = L.getString(stringKey, extra);
		}
		return extra;
	}
	
	/**
	 * Maps screen names to the name reported to analytics, folding detail and editing screens into
	 * their parent section. For example, MessageBox, MessageDetails and MessageComposeView all
	 * report as Messaging.
	 */
	private static Map<String, String> ANALYTICS_NAME_MAP = new HashMap<String, String>();
	static {
		ANALYTICS_NAME_MAP.put("ArticleDetails", "Articles");
		ANALYTICS_NAME_MAP.put("AttendeeDetails", "Attendees");
		ANALYTICS_NAME_MAP.put("DocumentDetails", "Documents");
		ANALYTICS_NAME_MAP.put("EventDetails", "Events");
		ANALYTICS_NAME_MAP.put("ExhibitorDetails", "Exhibitors");
		ANALYTICS_NAME_MAP.put("GalleryDetails", "Gallery");
		ANALYTICS_NAME_MAP.put("HomeDrawer", "Home");
		ANALYTICS_NAME_MAP.put("InfoBoothDetails", "InfoBooths");
		ANALYTICS_NAME_MAP.put("InteractiveMapDetails", "Interactive Maps");
		ANALYTICS_NAME_MAP.put("LoginDetails", "Logon");
		ANALYTICS_NAME_MAP.put("MessageBox", "Messaging");
		ANALYTICS_NAME_MAP.put("MessageDetails", "Messaging");
		ANALYTICS_NAME_MAP.put("MessageComposeView", "Messaging");
		ANALYTICS_NAME_MAP.put("MyNoteEditDetails", "My Notes");
		ANALYTICS_NAME_MAP.put("MyNoteDetails", "My Notes");
		ANALYTICS_NAME_MAP.put("PhotoUploadDetails", "Gallery");
		ANALYTICS_NAME_MAP.put("QuestionAndAnswerListing", "Session QA");
		ANALYTICS_NAME_MAP.put("QuestionAndAnswerDetails", "Session QA");
		ANALYTICS_NAME_MAP.put("SpeakerDetails", "Speakers");
		ANALYTICS_NAME_MAP.put("SponsorDetails", "Sponsors");
		ANALYTICS_NAME_MAP.put("TwitterPostDetails", "Twitter");
		ANALYTICS_NAME_MAP.put("VenueDetails", "Venues");
		ANALYTICS_NAME_MAP.put("VenueMapDetails", "Venues");
		ANALYTICS_NAME_MAP.put("VideoDetails", "Videos");
		ANALYTICS_NAME_MAP.put("SettingsDetails", "Settings");
		ANALYTICS_NAME_MAP.put("MyNotesListing", "My Notes");
		ANALYTICS_NAME_MAP.put("Logins", "Logon");
	}
	
	/**
	 * An exact map entry wins. Otherwise every occurrence of Details becomes s, so SessionDetails
	 * would report as Sessions. Names that match neither rule, and empty or null names, come back
	 * unchanged.
	 */
	public String getAnalyticsName() {
		String n = this.getName();
		if( ! TextUtils.isEmpty(n) ) {
			if( ANALYTICS_NAME_MAP.containsKey(n) ) {
				n = ANALYTICS_NAME_MAP.get(n);
			} else if( this.getName().contains("Details") ) {
				n = this.getName().replace("Details", "s");
			}
		} else {
			Log.d(TAG, "No component name found.");
		}
		return n;
	}
	
	/**
	 * Compares each component's resolved class name with Class.getName, so only fully qualified
	 * configured names can match. Calling getClassName may rewrite the className field of each
	 * component visited before a match.
	 */
	public static boolean componentsContain( Class classname ) {
		boolean result = false;
		if( QMSnapEvent.COMPONENTS.components != null ) {
			int size = QMSnapEvent.COMPONENTS.components.size();
			String name = classname.getName();
			
			for ( int i = 0; i < size; i++ ) {
				QMComponent comp = QMSnapEvent.COMPONENTS.components.get( i );
				if ( comp.getClassName().equals( name ) ) {
					result = true;
					return result;
				}
			}
		} else {
			Log.e(TAG, "No component info found");
		}
		return result;
	}
	
	/**
	 * Matches on the name field. A listed component with a null name makes equals throw.
	 */
	public static boolean componentsContain( String compName ) {
		boolean result = false;
		if( QMSnapEvent.COMPONENTS.components != null ) {
			int size = QMSnapEvent.COMPONENTS.components.size();
			
			for ( int i = 0; i < size; i++ ) {
				QMComponent comp = QMSnapEvent.COMPONENTS.components.get( i );
				if ( comp.getName().equals( compName ) ) {
					result = true;
					return result;
				}
			}
		} else {
			Log.e(TAG,"No component info found");
		}
		return result;
	}
	
	/**
	 * Returns the first match in list order. Unlike componentsContain, this throws when the
	 * components list is null.
	 */
	public static QMComponent getComponentWithClass(Class classname){
		int size = QMSnapEvent.COMPONENTS.components.size();
		String name = classname.getName();
		for(int i = 0; i < size; i++){
			QMComponent component = QMSnapEvent.COMPONENTS.components.get(i);
			if(component.getClassName().equals(name)){
				return component;
			}
		}
		return null;
	}
	
	/**
	 * Collects every match in list order, and may return an empty list. A null components list
	 * throws here as well.
	 */
	public static ArrayList<QMComponent> getComponentsWithClass(Class classname) {
		ArrayList<QMComponent> cmps = new ArrayList<QMComponent>();
		int size = QMSnapEvent.COMPONENTS.components.size();
		String name = classname.getName();
		for (int i = 0; i < size; i++) {
			QMComponent comp = QMSnapEvent.COMPONENTS.components.get(i);
			if (comp.getClassName().equals(name)) {
				cmps.add(comp);
			}
		}
		return cmps;
	}

	/**
	 * Null entries are skipped, but an entry with a null name throws. Returns null when nothing
	 * matches or the list is absent.
	 */
	public static QMComponent getComponentByName(String name) {
		QMComponent component = null;
		if( QMSnapEvent.COMPONENTS.components != null ) {
			for ( QMComponent comp : QMSnapEvent.COMPONENTS.components ) {
				if ( comp != null && comp.getName().equals( name ) ) {
					component = comp;
					break ;
				}
			}
		}
		return component;
	}
	
	/**
	 * Same rules as getComponentByName, but matched on id.
	 */
	public static QMComponent getComponentById(String id) {
		QMComponent component = null;
		if( QMSnapEvent.COMPONENTS.components != null ) {
			for ( QMComponent comp : QMSnapEvent.COMPONENTS.components ) {
				if ( comp != null && comp.getId().equals( id )) {
					component = comp;
					break;
				}
			}
		}
		return component;
	}
	
	/**
	 * Falls back to QuickMeetings when no My Schedule component exists, so callers may get either
	 * one, or null.
	 */
	public static QMComponent getMyScheduleComponent() {
		QMComponent component = getComponentByName( NAMES.MY_SCHEDULE );
		if ( component == null ) {
			component = getComponentByName( NAMES.QUICK_MEETINGS );
		}
		return component;
	}
	
	/**
	 * There is no bounds check, so an index outside the list throws IndexOutOfBoundsException.
	 */
	public static QMComponent getComponentWithIndex(int index){
		return QMSnapEvent.COMPONENTS.components.get(index);
	}
	
	/**
	 * Returns the first component in list order that isComponentInvisible does not reject, or null
	 * if there is none.
	 */
	public static QMComponent getComponentFirstVisible(){
		for (QMComponent comp : QMSnapEvent.COMPONENTS.components) {
			if (!isComponentInvisible(comp)) {
				return comp;
			}
		}
		return null;
	}
	
	public static QMDetailComponent getDetailComponentWithName(String key){
		
		return QMSnapEvent.COMPONENTS.componentDetails.get(key);
	}
	
	public static int getComponentSize(){
		return QMSnapEvent.COMPONENTS.components.size();
	}
	
	
	/**
	 * Counts by the same rule as getComponentFirstVisible. Resolving each icon and class name
	 * along the way may write those values back into the components.
	 */
	public static int getVisibleComponentSize() {
		int count = 0;
		for ( QMComponent comp : QMSnapEvent.COMPONENTS.components ) {
			if ( ! isComponentInvisible(comp) ) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * A component is hidden when any of three holds: it has no resolvable icon, it has no
	 * resolvable class name, or its visible flag is false. The icon is checked first, and the
	 * checks stop at the first hit.
	 */
	public static boolean isComponentInvisible(QMComponent comp) {
		return TextUtils.isEmpty(comp.getIcon()) || TextUtils.isEmpty(comp.getClassName()) || !comp.isVisible();
	}
	
	/**
	 * Returns true when either the shared components list or the shared details map is null.
	 */
	public static final boolean checkForNullQMComponentValue(Context ctx) {
	    	if ((QMSnapEvent.COMPONENTS.components != null && QMSnapEvent.COMPONENTS.componentDetails != null))
	    		return false;

	    	return true;
	}

	/**
	 * A component is searchable when it exists and either needs no login or a user is logged in.
	 * Unknown names are never searchable.
	 */
	public static final boolean isSearchable(String componentName) {
		boolean searchable = false;
		QMComponent component = getComponentByName(componentName);
		if (component != null) {
			if ((!component.isRequireLogin()) || User.getUserLoggedIn()) {
				searchable = true;
			}
		}
		return searchable;
	}

	/**
	 * A logged-in user never needs to log in, whatever the component. For a logged-out user, other
	 * names require login only when their component exists and has requireLogin set.
	 */
	public static final boolean isLoginRequired(String componentName) {
		boolean showLogin = false;
		QMComponent cp = getComponentByName(componentName);
		if (cp != null) {
			if (cp.isRequireLogin() && !User.getUserLoggedIn()) {
				showLogin = true;
			}
			else {
                showLogin = false;
            }

		}

        if (User.getUserLoggedIn())
            return false;

        // Messaging, My Schedule and QuickMeetings are checked before showLogin. A logged-out user
        // therefore always needs to log in for these three, even if the component is absent or not
        // marked.
        if(NAMES.MESSAGING.equals(componentName) || NAMES.MY_SCHEDULE.equals(componentName) || NAMES.QUICK_MEETINGS.equals(componentName))
            return true;

		return showLogin;
	}

}
