package com.dralatix.quickstart.configuration;

/**
 * Element type of QMSnapEvent.LOCALE.locales; application.xml's locales are not parsed into it.
 */
public class QMLocale {
}
