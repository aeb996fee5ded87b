/*
 * Stores and reads app-wide flags in shared preferences through Globals.context; the intro-video
 * flag reads as true until something stores another value.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

public class Application {
	
	private static final String BACKGROUND_MODE = "inBackgroundMode";

    public static void setInBackgroundMode(boolean bool) {
        QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, BACKGROUND_MODE, bool);
    }
    
    
    public static boolean getShouldPlayIntroVideo() {
    	return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "shouldPlayIntroVideo", true);
    }

}
