/*
 * Groups app-wide defaults into static nested holders for settings, home-screen layout, background
 * images and nested-app launch. Every field is public and non-final, so any code can reassign it
 * at runtime, and all readers then see the new shared value.
 */
package com.dralatix.quickstart.configuration;

public class Configuration {
    /*
     Application SETTINGS
     */


    // Default setting configuration
    public static class SETTINGS {

        //Defaults
        public static boolean showEmail = true;
        public static boolean showPhone = true;
        public static boolean receiveMessage = true;
        public static String messagingType = "inApp";
        public static String myScheduleType = "READ_WRITE";
        public static String documentViewType = "SHOW_SUMMARY";
    }

    /*
     Application MAIN
     */


    // Default main configuration
    public static class MAIN {

        //Defaults
        public static int columnNum  = 3;
        /**
         * The phone grid defaults to 3 columns by 4 rows; the tablet grid defaults to 3 by 3.
         */
        public static int rowNum   = 4;
        public static int tabletColumnNum  = 3;
        public static int tabletRowNum  = 3;

        public static String menuType = "setting";

        public static String settingIntroVideoName = "none";									//'none' means there is no intro video.
        public static long splashTime = 5000;													//in milliseconds
        public static boolean allowBannerAd = true;
        public static boolean allowUniversalSearch = true;
        public static boolean hasInteractiveMap = true;

        public static boolean componentSort = false;
    }

    public static class BACKGROUND {
         /**
          * Both orientations name the same background by default, so one change here does not
          * affect the other.
          */
         public static String landscape = "image_main_bg";
        public static String portrait = "image_main_bg";
    }

  /*
 nested project configurations
 */


    // Used to declare the nested project configuration
    public static class NESTED {
        public static boolean isNestedApp = false;
        public static String firstClassLaunch = "NestedAppHome";
        public static boolean showEventDetails = true;

    }

}
