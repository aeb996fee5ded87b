package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MySchedule;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * @category Class responsible evaluating connectivity and returning resulting
 *           boolean
 *
 */
public class Globals {
	public static Context context = null;

	/**
	 * Databases are encrypted in every build except a debuggable one.
	 */
	public static boolean shouldEncryptDB(Context context) {
		if(Globals.isRunningDebugMode(context)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * This always overwrites the stored context, whereas isOnline only fills it when none is set.
	 */
	public static void setContext(Context _context){
		context = _context;
	}
	/**
	 * Determines current network connectivity. While the connection is still
	 * being established, it only returns true if google.com can be reached.
	 * The given context is stored if no context has been set yet.
	 * 
	 * @param _context
	 * @return
	 */
	public static boolean isOnline(Context _context ) {
		// Only an IOException is caught, so a missing context on both sides fails instead of
		// returning false.
		boolean online = false;
		if(context == null && _context != null){
			context = _context;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				// Checking that we are connected
				if (info.isConnected()) {
					online = true;
					// Checking the ability to establish a connection
				} else if (info.isConnectedOrConnecting()) {
					URL url = new URL("http://www.google.com");
					// This network check runs on the calling thread.
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					urlc.setConnectTimeout(1000); // one second
					urlc.setReadTimeout(1000);
					try {
						urlc.connect();
						if (urlc.getResponseCode() == 200) { // Successful
							online = true;
						}
					} finally {
						urlc.disconnect();
					}
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return online;
	}
	
	/**
	 * Returns false when there is no active network or the active network is not Wi-Fi.
	 */
	public static boolean isUsingWifi(Context context) {
		ConnectivityManager netMg = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = netMg.getActiveNetworkInfo();

		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return netInfo.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when there is no active network or the active network is not mobile data.
	 */
	public static boolean isUsingCellular(Context context) {
		ConnectivityManager netMg = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = netMg.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}

		int type = netInfo.getType();		
		if (type == ConnectivityManager.TYPE_MOBILE) {
			return netInfo.isConnected();
		} else {
			return false;
		}
	}
	
	public static boolean isRunningDebugMode(Context _context) {
		// check if application has android:debuggable="true"
		// inside AndroidManifest.xml
		boolean debuggable = false;
		if(_context == null){
			// A null argument falls back to the stored context; if both are null the
			// NullPointerException is caught and the result is false.
			_context = context;
		}
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
		    int flags = packageInfo.applicationInfo.flags;
		    if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		        debuggable = true;
		    }
		} catch (PackageManager.NameNotFoundException e) {			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return debuggable;
	}

	public static void killAppInDebug() {
		// Builds that are not debuggable return here and keep running.
		if (!Globals.isRunningDebugMode(context))
			return;

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static class  SETTINGS {
        public static long DB_POLL_TIME = 1800;
        /**
         * 60*60 = 3600, twice DB_POLL_TIME.
         */
        public static long DB_POLL_TIME_INFREQUENT = 60*60;
		public static int DB_UPDATE_THRESHOLD = 200000;
		public static String VIDEO_INTRO_NAME = "";
		public static String FACEBOOK_FAN_PAGE_URL = "";
		public static int SPLASH_DURATION = 5000;
		public static Boolean INTERACTIVE_MAP_ENABLED = false;
		public static Boolean SEARCH_UNIVERSAL_ENABLED = true;

		public static int HOME_NUMBER_OF_COLUMNS = 3;			// Not used by iOS.
		public static int HOME_NUMBER_OF_ROWS = 3;			// Not used by iOS.
		public static int HOME_TABLET_NUMBER_OF_COLUMNS = 3;	// Not used by iOS.
		public static int HOME_TABLET_NUMBER_OF_ROWS = 3;		// Not used by iOS.
		public static CUSTOM.HOME_MENU_TYPE HOME_MENU_TYPE_OPTION = CUSTOM.HOME_MENU_TYPE.none;		// For the android homeActivity
		public static ArrayList<String> TWITTER_hashTags = new ArrayList<String>();

		//Defaults
		//For Settings activity
		public static boolean SETTINGS_SHOW_EMAIL = true;
		public static boolean SETTINGS_SHOW_PHONE = true;
		public static boolean SETTINGS_RECEIVE_MESSAGES = true ;
		public static Message.MESSAGING_TYPE MESSAGING_TYPE_OPTION = Message.MESSAGING_TYPE.None;
		public static MySchedule.MYSCHEDULE_TYPE MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		public static boolean BANNER_AD_ENABLED = false;

	}




	public static class CUSTOM {
		public static Document.DOCUMENT_VIEW_TYPE DOCUMENT_VIEW_TYPE_OPTION = Document.DOCUMENT_VIEW_TYPE.SHOW_SUMMARY;
		public static String DB_LOCATION = ""; // formatting should be location:eventKey
		public static boolean DB_IS_ENCRYPTED = false;

		public static Integer DB_UPDATE_TIME = 0;

		public static String DB_DOWNLOAD_URL = "";

		//Menu types of the android homeActivity
		public static enum HOME_MENU_TYPE {none, setting, logout};

        public static boolean HOME_COMPONENT_SORT = true;

		//Defaults
		public static boolean INTERACTIVE_MAP_DOWNLOAD_NEW_IND = true;

		public static String PACKAGE_NAME = "";

		public static int SCREEN_WIDTH = 0;
		public static int SCREEN_HEIGHT = 0;

		//Splash configuration
			//The number of splash that add to the overall number of splashs
		public static int SPLASH_COUNT = 1;

	}

}
