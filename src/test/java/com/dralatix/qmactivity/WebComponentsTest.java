package com.dralatix.qmactivity;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web components: the Welcome component's inline text, the About page, and the Community
 * list whose items open a page of the server and a screen that needs a login.
 */
public class WebComponentsTest extends AppTestCase {

	@Test
	public void welcomeShowsTheInfoTextAndAboutAddsTheVersion() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Welcome");
		Fragment welcome = content(drawer);
		assertTrue(welcome instanceof QMWebFragment);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(welcome)).getLastLoadDataWithBaseURL();
		assertTrue(page.data, page.data.contains("<h1>Pharma Congress 2014</h1><p>Berlin, Hall A and B.</p>"));
		assertNull(shadowOf(webView(welcome)).getLastLoadedUrl());

		shadowOf(drawer).clickMenuItem(R.id.main_about);
		Activity about = settle();
		assertTrue(about instanceof QMWebActivity);
		Fragment aboutPage = webFragment(about);
		ViewGroup header = (ViewGroup) aboutPage.getView().findViewById(R.id.qmWebViewHeaderSection);
		assertEquals("About", text(header.getChildAt(0)));
		page = shadowOf(webView(aboutPage)).getLastLoadDataWithBaseURL();
		assertTrue(page.data, page.data.contains("<p>Berlin, Hall A and B.</p><p>Version: 1.0_1 (1.0)</p>"));
	}

	@Test
	public void communityItemsOpenAServerPageWithItsLinksAndAScreenAfterLogin() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Community");
		Fragment community = content(drawer);
		assertTrue(community instanceof GenericListFragment);
		ListView list = list(community);
		assertEquals(2, list.getCount());

		// The first item loads its page from the server, at the address the downloaded data holds.
		Activity web = tapRow(list, 0);
		assertTrue(web instanceof QMWebActivity);
		WebView webView = webView(webFragment(web));
		String pageUrl = mServer.getBaseUrl() + "/files/community.html";
		assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(read(pageUrl));
		assertTrue(link.find());

		// A tapped mail link opens the mail composer; a load without a tap stays in the page.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link.group(1)));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
		Intent mail = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] {"community@pharma2014.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mServer.getBaseUrl() + "/files/welcome.html");
		assertEquals(mServer.getBaseUrl() + "/files/welcome.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		web.finish();
		assertSame(drawer, settle());

		// The second item needs a login first, then opens its screen.
		assertTrue(tapRow(list, 1) instanceof ApplicationStart);
		assertTrue(logIn("anna", "anna2014") instanceof ContactExchangeActivity);
	}

	private static Fragment webFragment(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.genericListFragment);
	}

	private static WebView webView(Fragment fragment) {
		return (WebView) fragment.getView().findViewById(R.id.qmWebViewWebView);
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
