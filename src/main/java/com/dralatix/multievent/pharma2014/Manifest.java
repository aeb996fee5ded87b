/*
 * Holds the app's custom permission name for cloud-to-device messaging.
 */
package com.dralatix.multievent.pharma2014;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dralatix.multievent.pharma2014.permission.C2D_MESSAGE";
    }
}
