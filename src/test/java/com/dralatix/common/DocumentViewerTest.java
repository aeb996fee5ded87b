/*
 * Robolectric test of DocumentViewer's download-and-open flow against the stub server, in four
 * steps that share one download folder. It opens the viewer from the first row of the Documents
 * list, then after settle checks the toast, the file's bytes, the notification and the file count;
 * notificationTitle finds a download notification by its url. Later steps count toasts and
 * activities started in other apps to show that nothing more happens.
 */
package com.dralatix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * A document of the Documents list: downloaded to the folder the viewer looks in, then opened
 * from there.
 */
public class DocumentViewerTest extends AppTestCase {

	@Test
	public void aDocumentIsDownloadedOnceThenOpenedFromTheCacheAndAFailedDownloadLeavesNoFile() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		File folder = new File(Environment.getExternalStorageDirectory(), "DralaTix");
		String url = mServer.getBaseUrl() + "/files/guide.pdf";
		// The cached name is a fixed prefix, an underscore, the url's hashCode and the extension,
		// so one url always maps to the same file.
		File cached = new File(folder, "Pharma 2014_" + url.hashCode() + ".pdf");

		// The first tap downloads the document in the background and closes the viewer.
		Intent viewer = startedByRow(drawer, "Documents", 0);
		assertEquals(url, viewer.getStringExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL));
		assertTrue(open(viewer, -1) instanceof DocumentViewer);
		// settle returning the drawer shows that the viewer closed itself.
		assertSame(drawer, settle());
		assertEquals("Started Downloading", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/guide.pdf").toPath()), Files.readAllBytes(cached.toPath()));
		// A single file: the download left no partial or extra file beside the document.
		assertEquals(1, folder.list().length);
		assertEquals("Download complete", notificationTitle(url));

		// The second tap opens the downloaded copy without another download.
		int toasts = ShadowToast.shownToastCount();
		Activity second = open(startedByRow(drawer, "Documents", 0), -1);
		Intent view = shadowOf(second).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(cached), view.getData());
		assertEquals("application/pdf", view.getType());
		assertSame(drawer, settle());
		// The toast count has not changed, so no "Started Downloading" toast was shown and no
		// second download began.
		assertEquals(toasts, ShadowToast.shownToastCount());

		// A document the server does not have leaves no file behind to be opened later.
		String missing = mServer.getBaseUrl() + "/files/none.pdf";
		open(new Intent(drawer, DocumentViewer.class).putExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, missing), -1);
		assertSame(drawer, settle());
		assertEquals("Download failed", notificationTitle(missing));
		// The count stays at one, so the failed download kept no file that a later tap could open.
		assertEquals(1, folder.list().length);

		// A viewer started with no document and no component opens nothing.
		int others = mStartedInOtherApps.size();
		Activity empty = open(new Intent(drawer, DocumentViewer.class), -1);
		assertSame(empty, settle());
		assertEquals(others, mStartedInOtherApps.size());
		assertEquals(1, folder.list().length);
	}

	/** The title of the download notification of the address. */
	private static String notificationTitle(String url) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Matches on the notification's text, which holds the url, and returns its title; null
			// when no notification matches.
			if (url.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
				return notification.extras.getString(Notification.EXTRA_TITLE);
			}
		}
		return null;
	}
}
