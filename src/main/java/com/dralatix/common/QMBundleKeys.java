/*
 * String keys shared by the senders and readers of Bundles and Intent extras, so that both sides
 * look up the same entry. Each key carries the package prefix and a feature part: web view, event
 * bus, dialogs and screens, database update and web service requests. Classes that implement the
 * interface can use the names unqualified.
 */
package com.dralatix.common;

/**
 * Keys of the values that screens, fragments, services and receivers pass in Bundles and
 * Intents. Each value is distinct.
 */
public interface QMBundleKeys {

	/**
	 * Web view extras: the page URL or inline content to show, plus display switches.
	 */
	public static final String QM_WEBVIEW_URL = "com.dralatix.webview.url";
	public static final String QM_WEBVIEW_CONTENT = "com.dralatix.webview.content";
	public static final String QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER = "com.dralatix.webview.launchInDefaultBrowser";
	public static final String QM_WEBVIEW_LOAD_FROM_WEB = "com.dralatix.webview.loadFromWeb";
	public static final String QM_WEBVIEW_ENABLE_ZOOMING = "com.dralatix.webview.enableZooming";
	public static final String QM_WEBVIEW_SHOW_NAVIGATION = "com.dralatix.webview.showNavigation";
	public static final String QM_WEBVIEW_LEADERBOARD = "com.dralatix.webview.leaderboard";

	/**
	 * Key under which a refresh request is passed.
	 */
	public static final String OTTO_REFRESH = "com.dralatix.otto.refresh";

	/**
	 * Single-screen values: dialog text, meeting response, document URL (set by
	 * DocumentsListFragment), fragment name, drawer position and the event chosen at start.
	 */
	public static final String DIALOG_MESSAGE = "com.dralatix.dialog.message";
	public static final String MEETING_RESPONSE = "com.dralatix.meeting.response";
	public static final String DOCUMENT_VIEWER_DOC_URL = "com.dralatix.documentViewer.docUrl";
	public static final String FRAGMENT_NAME_TAG = "com.dralatix.fragment.name";
	public static final String MAIN_SCREEN_DRAWER_POSITION_TYPE = "com.dralatix.mainScreen.drawerPositionType";
	public static final String APPLICATION_START_EVENT_CHOSEN = "com.dralatix.applicationStart.eventChosen";

	/**
	 * Database update values: the cancel request, the completion dialog's title and message, and
	 * the download's app id and path.
	 */
	public static final String DB_UPDATE_REQUEST_CANCEL = "com.dralatix.dbUpdate.requestCancel";
	public static final String DB_UPDATE_COMPLETE_TITLE = "com.dralatix.dbUpdate.completeTitle";
	public static final String DB_UPDATE_COMPLETE_MESSAGE = "com.dralatix.dbUpdate.completeMessage";
	public static final String DB_UPDATE_DB_DOWNLOAD_APP_ID = "com.dralatix.dbUpdate.downloadAppId";
	public static final String DB_UPDATE_DB_DOWNLOAD_PATH = "com.dralatix.dbUpdate.downloadPath";

	/**
	 * Completion status carried by a bus response.
	 */
	public static final String BUS_RESPONSE_COMPLETION_STATUS = "com.dralatix.bus.responseCompletionStatus";

	/**
	 * Parts of a web service request: URL, method and method id, request body and parameters.
	 */
	public static final String WEBSERVICE_REQUEST_BUNDLE_URL = "com.dralatix.webservice.url";
	public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD = "com.dralatix.webservice.method";
	public static final String WEBSERVICE_REQUEST_BUNDLE_METHOD_ID = "com.dralatix.webservice.methodId";
	public static final String WEBSERVICE_REQUEST_BUNDLE_REQUEST = "com.dralatix.webservice.request";
	public static final String WEBSERVICE_REQUEST_BUNDLE_PARAMS = "com.dralatix.webservice.params";

}
