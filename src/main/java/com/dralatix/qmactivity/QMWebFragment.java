/*
 * A fragment that shows web content in a WebView. The content can be a URL, an HTML string, a
 * configured literal, or a leaderboard page built from a JSON-RPC reply. setupFragment finds the
 * WebView, adds a progress listener and a client that sends tapped links to the device browser,
 * and turns on JavaScript. bindContents then works out the display flags from qComponent and the
 * arguments and loads the content; unless the content goes to the device browser, it swaps in a
 * client that keeps links inside the app. The back, forward and refresh menu exists only when
 * mShowNavigation is set, and its enabled state is refreshed each time a page starts.
 */
package com.dralatix.qmactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class QMWebFragment extends QMFragment {

	protected WebView webView;
	/**
	 * Set on every bindContents call and read by onCreateOptionsMenu, so it only affects the menu
	 * once content has been bound.
	 */
	protected boolean mShowNavigation = false;

	/**
	 * The fragment arguments, captured in onCreate. onResume and bindContents read it, so both
	 * depend on onCreate having run first.
	 */
	private Bundle bundle;

	public static QMWebFragment newInstance(Bundle bundle) {
		QMWebFragment fragment = new QMWebFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		setHasOptionsMenu(true);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.qmwebview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment has to run before bindContents, because bindContents dereferences webView.
		setupFragment(fragmentView);
		styleViews();
		bindContents();
		return fragmentView;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Rebinds each time the fragment becomes menu-visible, for example when its page is shown
		// again. The webView null check skips calls made before onCreateView, where bindContents
		// would fail.
		if (menuVisible) {
			if (webView != null) {
				bindContents();
			}
		}
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		webView = (WebView) view.findViewById(R.id.qmWebViewWebView);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The bar is shown on every progress update and hidden only once a page reports
				// 100.
				setLoadingProgressBarVisible(true);
				if(progress == 100) {
					setLoadingProgressBarVisible(false);
				}
			}
		});

		// This client stays in place only while content is sent to the device browser;
		// bindContents replaces it in every other case.
		setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		enableJavascriptForWebView(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// In leaderboard mode the data is fetched again on every resume, and the built page
		// replaces whatever bindContents loaded.
		if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_LEADERBOARD)){
			getLeaderboardData();
		}
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		boolean launchInDeviceBrowser;
		boolean loadFromWeb;
		boolean enableZooming;
		String literal = null;
		
		if (qComponent != null) {
			// Each flag is the OR of the component argument and the bundle flag. For example,
			// Zooming false with QM_WEBVIEW_ENABLE_ZOOMING true gives enableZooming true.
			launchInDeviceBrowser = qComponent.getArgumentBoolean("LaunchDeviceBrowser", false) || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
			loadFromWeb = qComponent.getArgumentBoolean("LoadFromWeb", false) || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
			enableZooming = qComponent.getArgumentBoolean("Zooming", false) || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
			mShowNavigation = qComponent.getArgumentBoolean("ShowNavigation", false) || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
			literal = Literal.getLiteralStringByKey(qComponent.getArgument("SettingKey"));
			if(TextUtils.isEmpty(literal)) {
				// Falls back to the literal keyed by the component's "value" extra when the
				// SettingKey literal is empty.
				literal = Literal.getLiteralStringByKey(qComponent.getExtraWithKey("value"));
			}
		} else {
			launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
			loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
			enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
			mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
		}
		String viewData = "";
		// Content is chosen in this order: literal, then "url", then QM_WEBVIEW_URL, then
		// QM_WEBVIEW_CONTENT. A literal keeps the component's flags. Either URL key forces web
		// loading, zooming and navigation on, and inline content forces all three off.
		if(!TextUtils.isEmpty(literal)){
			viewData = literal;
			if (TextUtils.isEmpty(viewData)) {
				viewData = qComponent.extra;
			}
		} else if(bundle.containsKey("url")) {
			viewData = bundle.getString("url");
			loadFromWeb = true;
			enableZooming = true;
			mShowNavigation = true;
		} else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)){
			// Reads the value through get().toString(), so a non-String value stored under this
			// key is accepted as well.
			viewData = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
			loadFromWeb = true;
			enableZooming = true;
			mShowNavigation = true;
		} else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)){
			viewData = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
			loadFromWeb = false;
			enableZooming = false;
			mShowNavigation = false;
		}

		// When the page goes to the device browser, the WebView is left unloaded and keeps the
		// open-in-device-browser client.
		if(launchInDeviceBrowser) {
			if (!TextUtils.isEmpty(viewData))
				launchInDeviceBrowser(viewData);
		} else {
			if(loadFromWeb) {
				if (!TextUtils.isEmpty(viewData))
					loadUrlInWebview(webView, viewData);
			} else {
				// Made transparent so the layout behind shows through the inline HTML.
				webView.setBackgroundColor(Color.TRANSPARENT);
				if (!TextUtils.isEmpty(viewData)){
					TextUtility.setTextInWebView(webView, viewData, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, false);
				}
			}

			// Zoom settings are only ever switched on here. Once set on the WebView's settings,
			// they stay for later rebinds even when enableZooming is false.
			if (enableZooming) {
				enableZooming();
			}

			// From now on, tapped web links load inside this WebView.
			setWebviewClientToHandleUrlClicksToStayInApp();
		}
	}

	@Override
	protected void styleViews() {
	}

	private void loadUrlInWebview(WebView webView, String viewData) {
		if(!viewData.contains("http")) {
			viewData = "http://" + viewData;
		}
		// The user agent and DOM storage are set on the shared settings, so they stay in effect
		// for every later load in this WebView.
		if(viewData.toLowerCase().contains("twitter") || viewData.toLowerCase().contains("linkedin")) {
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
			webView.getSettings().setDomStorageEnabled(true);
		}
		// Nothing is loaded when this check fails, and the previous page stays on screen.
		if (ActivityUtility.isOnlineForAction(mContext)) {
			webView.loadUrl(viewData);
			// Refreshes the menu so the back and forward items reflect the new history.
			invalidateOptionsMenu();
		}
	}

	private void launchInDeviceBrowser(String viewData) {
		// The page is handed on to the device's browser.
		ActivityUtility.openInDeviceBrowser(mContext, viewData);
	}

	/**
	 * Gesture zoom is enabled with the on-screen controls hidden. Overview mode and a wide
	 * viewport make the page open scaled to the screen width.
	 */
	private void enableZooming() {
		WebSettings setting = webView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(false);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	protected void setWebviewClientToHandleUrlClicksToStayInApp() {
		// Every branch returns true, so the WebView never navigates on its own. Ordinary links
		// re-enter loadUrlInWebview and get the same prefixing, user-agent and online checks.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Mail and phone links open the mail composer and the dialer, as with the other
				// client; a link that no installed app takes stays unopened.
				try {
					if (url.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						ActivityUtility.showEmailComposer(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
					} else if (url.startsWith("tel:")) {
						ActivityUtility.dialNumber(mContext, Uri.parse(url));
					} else {
						loadUrlInWebview(view, url);
					}
				} catch (ActivityNotFoundException e) {
					Log.e("QMWebFragment", "No app opens " + url);
				}
				return true;
			}

			// Invalidating on each page start lets onPrepareOptionsMenu update back and forward
			// for the new history.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				invalidateOptionsMenu();
			};
		});
	}

	protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A hit-test type above UNKNOWN_TYPE means the user tapped a target. Loads with no
				// tapped target stay in the WebView.
				if (view.getHitTestResult() != null && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
					// A link that no installed app takes stays unopened.
					try {
						if (url.startsWith("mailto:")) {
							MailTo mt = MailTo.parse(url);
							ActivityUtility.showEmailComposer(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
						} else if (url.startsWith("tel:")) {
							Uri phoneUri = Uri.parse(url);						
							ActivityUtility.dialNumber(mContext, phoneUri);						
						} else if (url.startsWith("http:") || url.startsWith("https:")) {
							// Web links leave the app. Any other scheme goes to whichever app
							// handles ACTION_VIEW for that URI.
							ActivityUtility.openInDeviceBrowser(mContext, url);
						} else {
					        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					        startActivity(intent);
				        }
					} catch (ActivityNotFoundException e) {
						Log.e("QMWebFragment", "No app opens " + url);
					}
				}else{
					// Loads with no tapped target, such as redirects, go through loadUrlInWebview,
					// which applies the same checks as the other loads.
					loadUrlInWebview(view, url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				invalidateOptionsMenu();
			};
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// When nothing is inflated, onPrepareOptionsMenu finds no items, which is why it checks
		// for null.
		if(mShowNavigation){
			inflater.inflate(R.menu.menu_webview, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the three WebView items, even when back or forward could not move; every other
		// item is passed to the superclass.
		boolean handled = true;
        switch (item.getItemId()) {
			case R.id.refresh:
				webView.reload();
				break;
			case R.id.webview_back:
				if(webView.canGoBack()){
					String url = "";
					// Looks at the entry before the current one; for example, current index 2
					// checks item 1. If that entry's URL is "app:html", bindContents rebuilds the
					// content instead of calling goBack.
					int indexLoadedPage = webView.copyBackForwardList().getCurrentIndex() - 1;
					url = webView.copyBackForwardList().getItemAtIndex(indexLoadedPage).getUrl();
					if("app:html".equals(url)){
						bindContents();
					}else{
						webView.goBack();
					}
					invalidateOptionsMenu();
				}
				break;
			case R.id.webview_forward:
				if(webView.canGoForward()){
					webView.goForward();
					invalidateOptionsMenu();
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
        }
        return handled;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Each item is enabled only when the WebView can move in that direction at the moment the
		// menu is prepared.
		MenuItem itemBack = menu.findItem(R.id.webview_back);
		MenuItem itemForward = menu.findItem(R.id.webview_forward);
		if(itemBack != null) {
			itemBack.setEnabled(webView.canGoBack());
		}
		if(itemForward != null) {
			itemForward.setEnabled(webView.canGoForward());
		}
	}

	/**
	 * Called with true from setupFragment, so every page and inline HTML shown here runs with
	 * JavaScript on.
	 */
	protected void enableJavascriptForWebView(boolean val) {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(val);
	}

	private void getLeaderboardData(){
		// Only the JSON callback does anything. A failure or any other reply leaves the WebView as
		// it is.
		WebService ws = new JSONRPCWebService(new WebServiceCallback() {
			@Override
			public void webServiceResponse(HttpResponse response) {
			}
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
			}
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> activeRecords, Bundle bundle) {
			}
			@Override
			public void webServiceCalbackWithJson(JSONObject jsonObject, Bundle bundle) {
				handleLeaderboardCallback(jsonObject, bundle);
			}
		});
		// GameModule uses ws for the request; the reply comes back through the callback above.
		GameModule.getGameLeaderboard(ws);
	}

	private void handleLeaderboardCallback(JSONObject result, Bundle bundle){
		try {
			// Styles the ids and classes used by the markup built below; the .myself rule has no
			// element using it in this markup.
			String styleSheetData = "body {width: 100% !important;height: 100% !important;padding: 0 !important;margin: 0;    overflow-x: hidden;    font-family:  Arial, san-serif !important;    font-size: 100%;color: #68737a;    background-color: #fff;}h1 {padding: 5px;    font-size: 1.1em;    background-color: #ef6635;color: #fff !important;margin: 0;    font-weight: bold;    text-align: center;}#gameLeaderboard {padding: 0;margin: 0;}#gameLeaderboard caption {color: #68737a;padding:14px;background-color: #eee;border-radius: 20px;font-weight: bold;font-size: 1.2em;margin: 10px;}#gameLeaderboard table {width: 90%;margin-left: auto;margin-right: auto;}#gameLeaderboard tr {background-color: #eee;}#gameLeaderboard th, #gameLeaderboard td {padding: 5px;}.myself {color: #d51313;}";

			String tableData = "";
			// isNull is true for a missing key as well as a JSON null, so without a leaderboard
			// the table has only its header row.
			if(!result.isNull("leaderboard")) {
				JSONArray participants = result.getJSONArray("leaderboard");
				JSONObject participant;
				// One row per participant. A missing name or score key makes getString throw, the
				// catch below handles it, and no page is loaded at all.
				for(int i = 0; i < participants.length();i++){
					participant = participants.getJSONObject(i);
					// server values are escaped before being placed in the page
					tableData += String.format(
							"<tr><td>%s %s</td><td>%s</td></tr>",
							TextUtils.htmlEncode(participant.getString("firstName")),
							TextUtils.htmlEncode(participant.getString("lastName")),
							TextUtils.htmlEncode(participant.getString("totalGameScore"))
							);
				}
			}

			String myScore = "";
			if(!result.isNull("myScore")) {
				myScore = TextUtils.htmlEncode(result.getString("myScore"));
			}

			// The header stops inside the Score header cell, which is closed when htmlString is
			// put together.
			String headerString =  "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.1//EN\" \"http://www.openmobilealliance.org/tech/DTD/xhtml-mobile11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><title>Leaderboard</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0\" /><style type=\"text/css\">"
					+ styleSheetData
					+ "</style></head><body style=\"font-family:'Arial Black', Gadget, sans-serif;\"><div id=\"gameLeaderboard\" class=\"wrapper\"><!--<h1>Game Leaderboard</h1>--><div id=\"gameLeaderboardListWrapper\"><!--do not remove the div with id gameLeaderboardListWrapper --><table class=\"game-leaderboard\"><caption>"
					+ L.getString(L.LABEL_YOUR_SCORE, "Your Score")
					+ ": <span class=\"score yourscore\">"
					+ myScore
					+ "</span></caption><tr class=\"game-head\"><th class=\"name nameheader\">"
					+ L.getString(L.LABEL_ATTENDEE,"Attendee")
					+ "</th><th class=\"score scoreheader\">"
					+ L.getString(L.LABEL_SCORE,"Score");

			String htmlString = headerString + "</th></tr>" + tableData + "</table></div></div></body></html>";
			if(!TextUtils.isEmpty(htmlString)){
				// A null base URL loads the page as standalone data, so its links have no page URL
				// to resolve against.
				webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
			}
		} catch (Exception ex){
			Log.e("Leaderboard", ex.getMessage());
		}
	}

}
