/*
 * Plain holder for one tab's title, icon, argument and title string key, which it packs into an
 * Android Bundle.
 */
package com.dralatix.quickstart.configuration;

import android.os.Bundle;

public class QMTab {
    public static final String TITLE = "title";
    public static final String ICON = "icon";
    public static final String ARGUMENT = "argument";
    public static final String TITLE_STRING_KEY = "titleStringKey";
    public String title;
    public String icon;
    public String argument;
    public String titleStringKey;

    /**
     * Stores every field under its matching key constant, including fields that are null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(ICON, icon);
        bundle.putString(ARGUMENT, argument);
        bundle.putString(TITLE_STRING_KEY, titleStringKey);
        return bundle;
    }
}
