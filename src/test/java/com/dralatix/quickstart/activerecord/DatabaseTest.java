/*
 * Checks the Database helper on the configured databases. The seed databases must open, the user
 * database must be reachable from the conference database under the UserInfoDB alias, and a
 * failing query must return an empty cursor instead of throwing. It also checks how a downloaded
 * database replaces the live one: the swap takes place only when the file opens as a database, and
 * the pending swap is kept for a retry until then. Every test reads the configuration first,
 * because getInstance and getDbPath depend on it.
 */
package com.dralatix.quickstart.activerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.testsupport.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class DatabaseTest extends AppTestCase {

	@Before
	public void readConfiguration() {
		QMGlobalsXMLParser.start(Globals.context);
	}

	@Test
	public void seedDatabasesOpenAttachedAndAFailingQueryGivesAnEmptyCursor() {
		// The SnapApp seed opens with its schema, so the SnapEvents table already lists an appId
		// column.
		assertTrue(Database.getInstance(Globals.context, Database.SNAP_APP_DB_NAME).getTable("SnapEvents").containsKey("appId"));
		// The user database is opened before the conference database attaches it as UserInfoDB,
		// which the next query reads.
		Database.getInstance(Globals.context, Database.USER_DB_NAME);
		Database conference = Database.getInstanceWithAttachedDB(Globals.context, Database.CONFERENCE_DB_NAME);

		// A cross join of two empty tables gives one count row holding 0.
		Cursor cursor = conference.runQuery("SELECT count(*) FROM Events, UserInfoDB.MySchedules");
		assertEquals(1, cursor.getCount());
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		// The query fails on the unknown column; runQuery still returns a cursor, with no rows.
		cursor = conference.runQuery("SELECT * FROM Events WHERE NoSuchColumn = 1");
		assertEquals(0, cursor.getCount());
		assertFalse(cursor.moveToFirst());
		cursor.close();
	}

	/**
	 * First offers a file that cannot open as a database, then a real one at the same path, and
	 * checks that only the second replaces the live Events data.
	 */
	@Test
	public void aDownloadedDatabaseIsSwappedInOnlyOnceItOpens() throws Exception {
		String appId = QMSnapBase.getAppId();
		ContentValues event = new ContentValues();
		event.put("eventId", "E1");
		Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).insert("Events", null, event);
		// The download sits beside the live database file, at its path plus ".download".
		File download = new File(Database.getDbPath(Database.CONFERENCE_DB_NAME, appId) + ".download");
		FileOutputStream out = new FileOutputStream(download);
		// An HTML error page written where the database should be, so the first swap cannot open
		// it.
		out.write("<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8"));
		out.close();
		// The timestamp is recorded before the swap is marked ready, so a successful swap can make
		// it the last server update.
		Database.markSwapDBNewVintageTimestamp(appId, 1400000000L);
		Database.markReadyToSwap(appId, download.getPath());

		// The file does not open: the old row E1 stays and no server update is recorded (0).
		Database.swapDatabase();
		assertEquals("[E1]", eventIds());
		assertEquals(0, Database.getLastServerUpdate(Globals.context));

		// The next call tries the same path again.
		assertTrue(download.delete());
		android.database.sqlite.SQLiteDatabase file = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(download, null);
		file.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, eventId TEXT)");
		file.execSQL("INSERT INTO Events (eventId) VALUES ('E2')");
		file.close();
		// Now the file opens: its single row E2 replaces E1, the marked timestamp becomes the last
		// server update, and the download file is removed.
		Database.swapDatabase();
		assertEquals("[E2]", eventIds());
		assertEquals(1400000000L, Database.getLastServerUpdate(Globals.context));
		assertFalse(download.exists());
	}

	/**
	 * Reads the eventId column into a list string such as "[E1]" and closes the cursor.
	 */
	private static String eventIds() {
		Cursor cursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery("SELECT eventId FROM Events");
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids.toString();
	}
}
