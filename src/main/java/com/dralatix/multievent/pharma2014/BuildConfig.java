package com.dralatix.multievent.pharma2014;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
