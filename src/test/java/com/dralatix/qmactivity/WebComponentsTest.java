/*
 * Opens the drawer's web content and follows it into other screens and apps. Pages are checked
 * through Robolectric's ShadowWebView: loadDataWithBaseURL records inline HTML, and
 * getLastLoadedUrl records any URL the WebView loaded itself. Intents that leave the app are
 * collected in mStartedInOtherApps, and its count grows across each test, so later asserts count
 * earlier launches too. The helpers at the end find the web fragment in an activity and the
 * WebView inside a fragment.
 */
package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dralatix.conference.contactExchange.ContactExchangeActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.generic.GenericListFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


/**
 * The web components: the Welcome component's inline text, the About page, and the Community
 * list whose items open a page of the server and a screen that needs a login.
 */
public class WebComponentsTest extends AppTestCase {

	/**
	 * The Welcome component renders its text as inline HTML. The About menu item opens a
	 * QMWebActivity that shows the same text with a version line added.
	 */
	@Test
	public void welcomeShowsTheInfoTextAndAboutAddsTheVersion() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Welcome");
		Fragment welcome = content(drawer);
		assertTrue(welcome instanceof QMWebFragment);
		// Inline text comes through loadDataWithBaseURL, and a null last loaded URL shows that no
		// page was fetched.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(welcome)).getLastLoadDataWithBaseURL();
		assertTrue(page.data, page.data.contains("<h1>Pharma Congress 2014</h1><p>Berlin, Hall A and B.</p>"));
		assertNull(shadowOf(webView(welcome)).getLastLoadedUrl());

		shadowOf(drawer).clickMenuItem(R.id.main_about);
		Activity about = settle();
		assertTrue(about instanceof QMWebActivity);
		Fragment aboutPage = webFragment(about);
		// The header's first child holds the page title.
		ViewGroup header = (ViewGroup) aboutPage.getView().findViewById(R.id.qmWebViewHeaderSection);
		assertEquals("About", text(header.getChildAt(0)));
		page = shadowOf(webView(aboutPage)).getLastLoadDataWithBaseURL();
		// The version line follows the info text directly, as versionName_versionCode with the
		// versionName again in brackets.
		assertTrue(page.data, page.data.contains("<p>Berlin, Hall A and B.</p><p>Version: 1.0_1 (1.0)</p>"));
	}

	/**
	 * Checks both rows of the Community list: one hands a page to the browser, the other opens a
	 * screen only after a login.
	 */
	@Test
	public void communityItemsHandAServerPageToTheBrowserAndOpenAScreenAfterLogin() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Community");
		Fragment community = content(drawer);
		assertTrue(community instanceof GenericListFragment);
		ListView list = list(community);
		// The list holds exactly two items, in the order the next steps tap them.
		assertEquals(2, list.getCount());

		// The first item (LaunchDeviceBrowser) hands the server's page, at the address the
		// downloaded data holds, on to the device's browser.
		Activity web = tapRow(list, 0);
		assertTrue(web instanceof QMWebActivity);
		// The tap both shows a QMWebActivity and sends one ACTION_VIEW intent, whose address joins
		// the stub server's base URL to the path in the downloaded data.
		assertEquals(1, mStartedInOtherApps.size());
		assertEquals(Intent.ACTION_VIEW, mStartedInOtherApps.get(0).getAction());
		assertEquals(mServer.getBaseUrl() + "/files/community.html", mStartedInOtherApps.get(0).getDataString());
		// Finishing the web screen must return to the same drawer instance.
		web.finish();
		assertSame(drawer, settle());

		// The second item needs a login first, then opens its screen.
		assertTrue(tapRow(list, 1) instanceof ApplicationStart);
		assertTrue(logIn("anna", "anna2014") instanceof ContactExchangeActivity);
	}

	/**
	 * shouldOverrideUrlLoading returning true means the WebView does not load the link itself. The
	 * app's client answers true for mailto and tel links and hands them to other apps.
	 */
	@Test
	public void mailAndPhoneLinksOpenTheirAppsAndALinkNoAppTakesStaysUnopened() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Welcome");
		WebView welcome = webView(content(drawer));
		assertTrue(shadowOf(welcome).getWebViewClient().shouldOverrideUrlLoading(welcome, "mailto:info@pharma2014.example?subject=Hall"));
		settle();
		assertTrue(shadowOf(welcome).getWebViewClient().shouldOverrideUrlLoading(welcome, "tel:+4930123456"));
		settle();
		// Neither link reached the WebView as a page load.
		assertNull(shadowOf(welcome).getLastLoadedUrl());
		assertEquals(2, mStartedInOtherApps.size());
		assertEquals(Intent.ACTION_SENDTO, mStartedInOtherApps.get(0).getAction());
		// The mailto address becomes the EXTRA_EMAIL array and its subject parameter becomes
		// EXTRA_SUBJECT. The tel link becomes ACTION_DIAL with the link unchanged as its data.
		assertEquals("info@pharma2014.example", mStartedInOtherApps.get(0).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hall", mStartedInOtherApps.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Intent.ACTION_DIAL, mStartedInOtherApps.get(1).getAction());
		assertEquals("tel:+4930123456", mStartedInOtherApps.get(1).getDataString());

		// The page the Community list hands to the browser: a tapped map link that no installed app
		// takes.
		tapInDrawer(drawer, "Community");
		WebView page = webView(webFragment(tapRow(list(content(drawer)), 0)));
		// The hit test result tells the client that the tapped element is a map link.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.GEO_TYPE, "geo:52.52,13.40"));
		// With checkActivities(true), Robolectric makes startActivity throw when no activity
		// resolves the intent, and here none resolves the geo intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "geo:52.52,13.40"));
		// The count is 3: the mail and dial intents plus the browser hand-off from tapping row 0.
		// The geo link adds none, yet it is still consumed.
		assertEquals(3, mStartedInOtherApps.size());
	}

	/**
	 * The web fragment uses the same genericListFragment slot as the list screens.
	 */
	private static Fragment webFragment(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.genericListFragment);
	}

	private static WebView webView(Fragment fragment) {
		return (WebView) fragment.getView().findViewById(R.id.qmWebViewWebView);
	}
}
