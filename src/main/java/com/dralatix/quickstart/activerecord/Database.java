package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import net.sqlcipher.AbstractCursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Class to manage with sqlite DB and DralaTix API DB.
 * DralaTix uses multiple databases.
 * <p/>
 * Do NOT cache Database object from this class.
 *
 */
public class Database {

	private final static String TAG = Database.class.getSimpleName();

	public final static String USER_DB_NAME = "UserInfoDB.db";
	public final static String USER_DB_ALIAS = "UserInfoDB";
	public final static String CONFERENCE_DB_NAME = "ConferenceDB.db";
	public final static String CONFERENCE_DB_ALIAS = "ConferenceDB";
	public final static String SNAP_APP_DB_NAME = "SnapAppDB.db";
	/**
	 * These aliases must match the ones used in getAttachDBSQL, or the detach fails.
	 */
	public final static String SQL_DETACH_CONFERENCEDB = "detach database " + CONFERENCE_DB_ALIAS;
	public final static String SQL_DETACH_USERINFODB = "detach database " + USER_DB_ALIAS;

	//use this constant instead of the actual path.  It will auto set the correct path.
	private static String DB_PATH = Globals.CUSTOM.DB_LOCATION;

	private static boolean SQL_CIPHER_LIBS_LOADED = false;
	/**
	 * Parsed table hashtable. Cached locally to reduce calls to the database.
	 * <p/>
	 * Contents:
	 * Key:   Table name (ex. Events)
	 * Value: Hashtable with contents:
	 * Key:   Name of a column in the table.
	 * Value: A string value representing the data type (ex INTEGER, VARCHAR, etc...)
	 */
	private static Hashtable<String, Hashtable<String, String>> TABLES =
			new Hashtable<String, Hashtable<String, String>>();

	/**
	 * useful to bundles QMDatabase usages. IMPORTANT: NEVER cache database object or any getting from
	 * it. Calling getInstance each time will provide you a database. <br>
	 * Key = Context + name of sqlite database. <br>
	 * Value = Database object <br>
	 */
	private static Hashtable<String, Database> QMDATABASES =
			new Hashtable<String, Database>();

	public static synchronized Database getInstance(Context ctx, String databaseName, String context, String locale) {

		String key = getDatabaseKey(context, locale, databaseName);
		Database db = QMDATABASES.get(key);

		// A new instance is built when there is no entry or the entry has no handle. An existing
		// instance whose handle was closed is rebuilt in the else branch.
		if(!(QMDATABASES.containsKey(key) && QMDATABASES.get(key).SQL_DB != null)) {
			File dbFile = new File(getDbPath(databaseName, context));
			// The bundled asset is copied only when the file is missing and the name is one of the
			// three known databases. Any other name is opened in place.
			if(!dbFile.exists() && (databaseName.equals(Database.CONFERENCE_DB_NAME)||databaseName.equals(Database.USER_DB_NAME)||databaseName.equals(Database.SNAP_APP_DB_NAME))) {
				try {
					Database.copyDatabase(ctx, databaseName, getDbPath(databaseName, context));
				} catch (IOException e) {
					Log.d(TAG, "---Failed to copy over databases");
					e.printStackTrace();
				}
			}

			// The constructor registers itself in QMDATABASES, so no put is needed here.
			db = new Database(ctx, databaseName, context, locale);
		} else {
			if(!db.SQL_DB.isOpen()) {
				try {
					// If reopening throws, the error is logged and the earlier, closed instance is
					// returned.
					db = new Database(ctx, databaseName, context, locale);
				} catch (Exception e) {
					Log.d(TAG, "---Unable to open database: " + databaseName);
					e.printStackTrace();
				}
			}
		}
		return db;
	}

	public static void initializeDatabase(Context ctx, String databaseName, String context, String locale){
		String key = getDatabaseKey(context, locale, databaseName);

		// This only checks for a cache entry, not whether its handle is open, and it returns
		// nothing. The constructor does the registration.
		if(!(QMDATABASES.containsKey(key) && QMDATABASES.get(key) != null)) {
			File dbFile = new File(getDbPath(databaseName, context));
			if(!dbFile.exists() && (databaseName.equals(Database.CONFERENCE_DB_NAME)||databaseName.equals(Database.USER_DB_NAME)||databaseName.equals(Database.SNAP_APP_DB_NAME))) {
				try {
					Database.copyDatabase(ctx, databaseName, getDbPath(databaseName, context));
				} catch (IOException e) {
					Log.d(TAG, "---Failed to copy over databases");
					e.printStackTrace();
				}
			}

			new Database(ctx, databaseName, context, locale);
		}
	}

	/**
	 * Only the conference database file is checked.
	 */
	public static boolean isDatabaseAvailable(String context) {
		File dbFile = new File(getDbPath(CONFERENCE_DB_NAME, context));
		return dbFile.exists();
	}

	/**
	 * This uses the current app id and the selected locale.
	 */
	public static Database getInstance(Context ctx, String databaseName) {
		String context = QMSnapBase.getAppId();
		String locale = QMSnapBase.getSelectedLocale();

		return Database.getInstance(ctx, databaseName, context, locale);
	}

	public static Database getInstance(Context ctx, String databaseName, String context) {
		String locale = QMSnapBase.getSelectedLocale();
		return Database.getInstance(ctx, databaseName, context, locale);
	}

	public static void closeAllDB(Context ctx, String contextName) {
		String selectedContext = contextName;
		if (TextUtils.isEmpty(contextName)) {
			selectedContext = QMSnapBase.getAppId();
		}
		// Detach runs before the handles are closed, because DETACH needs an open connection.
		detachDatabases(ctx,selectedContext,QMSnapBase.getSelectedLocale()); //requires the db context has the correct path value.
		Enumeration<String> listKeys = QMDATABASES.keys();
		while(listKeys.hasMoreElements()){
			String key = listKeys.nextElement();
			// SnapAppDB handles are not closed here, so the reset below keeps them in the cache.
			if(!key.contains("SnapAppDB")){
				Database defaultDB = QMDATABASES.get(key);
				defaultDB.SQL_DB.close();
			}
		}
		//reset the hashtable: for both that contain sqlite databases and that are keeping track if a db has
		//been attached already.
		QMDATABASES.keySet().retainAll(Collections.singleton(SNAP_APP_DB_NAME));
		ATTACHED_DATABASES.clear();
	}

	/**************************************************************************
	 * Encryption methods.  We are using SQLCipher https://www.zetetic.net/sqlcipher/
	 *************************************************************************/
	private static class KeyUtility{

		//the context and locale are not used in the current algorithm.
		private static String generateEncryptionCode(Context ctx, String context, String locale){
			// One random code is stored per package and reused for every database, context and
			// locale. The context and locale arguments do not affect it.
			String code = TextUtility.generateRandomString();
			//the code is saved in preferences under a key derived from the package name.
			QMSharedPreferenceUtility.putEncryptedStringSharedPreferences(ctx, postProcessKey(ctx), code);
			return code;
		}

		//a simple wrapper to encapsulate the post processing.
		private static String postProcessKey(Context ctx){
			return ctx.getPackageName();
		}

		//this method checks the preference for a code, if not found, it generates and saves a code.
		public static String retrieveEncryptionCode(final Context ctx, final String context, final String locale){
			// In debug mode this returns before any preference is read or written, so no code is
			// generated or stored there.
			if (Globals.isRunningDebugMode(ctx)) {
				return ""; //encryption is disabled in debug mode
			}

			String code = QMSharedPreferenceUtility.getStringSharedPreferences(ctx, postProcessKey(ctx));
			if(TextUtils.isEmpty(code)){
				code = generateEncryptionCode(ctx, context, locale);
			}

			return code;
		}
	}

	public interface TABLES_INFO {
		/**
		 * Enum for all tables.
		 *
		 */
		public static enum TABLES {
			ActivityFeed("ActivityFeed", "ActivityFeed"),
			Ads("Ads", "Ad"),
			AdTypes("AdTypes","AdType"),
			Announcements("Announcements", "Announcement"),
			AnnouncementTargetings("AnnouncementTargetings", "AnnouncementTargeting"),
			AppointmentRequests("AppointmentRequests", "AppointmentRequest"),
			Article("Articles", "Article"),
			Attendees("Attendees", "Attendee"),
			AttendeeEventLinks("AttendeeEventLinks", "AttendeeEventLink"),
			AttendeeMeetingLinks("AttendeeMeetingLinks", AttendeeMeetingLink.class.getSimpleName()),
			BannerAds("BannerAds", "BannerAd"),
			DatabaseInfo("QMDatabases", "QMDatabase"),
			Documents("Documents", "Document"),
			Events("Events", "Event"),
			EventSpeakerLinks("EventSpeakerLinks", "EventSpeakerLink"),
			EventTrackLinks("EventTrackLinks", "EventTrackLink"),
			EventVenueLinks("EventVenueLinks", "EventVenueLink"),
			Exhibitors("Exhibitors", "Exhibitor"),
			Galleries("Gallerys", "Gallery"),
			GameTexts("GameTexts", "GameText"),
			InfoBooths("InfoBooths", "InfoBooth"),
			Landmarks("Landmarks", "Landmark"),
			LastServerUpdates("LastServerUpdates", LastServerUpdate.class.getSimpleName()),
			Literals("Literals", "Literal"),
			Maps("Maps", "Map"),
			Meetings("Meetings", Meeting.class.getSimpleName()),
			Messages("Messages", "Message"),
			MyFavourites("MyFavourites", "MyFavourite"),
			MyAttendees("MyAttendees", "MyAttendee"),
			MyNotes("MyNotes", "MyNote"),
			MySchedules("MySchedules","MySchedule"),
			MyScannedObjects("MyScannedObjects", "MyScannedObject"),
			Photos("Photos", "Photo"),
			Sponsors("Sponsors", "Sponsor"),
			Speakers("Speakers", "Speaker"),
			SpeakerCategorys("SpeakerCategorys", "SpeakerCategory"),
			Twitter("Twitter", "Twitter"),
		/**Poll Object Tables**/
			CompletedPolls("CompletedPolls", "CompletedPoll"),
			SurveyAnswers("SurveyAnswers", "SurveyAnswer"),
			SurveyAnswersQuestions("SurveyAnswersQuestions", "SurveyAnswersQuestion"),

		/**Poll Survey Tables**/
			Surveys("Surveys","Survey"),
			CompletedSurveys("CompletedSurveys","CompletedSurvey"),
			SpeakOuts("SpeakOuts","SpeakOut"),
			SurveySessions("SurveySessions","SurveySession"),
			SurveyResponses("SurveyResponses","SurveyResponse"),
			SurveyQuestions("SurveyQuestions","SurveyQuestion"),
			SurveyQuestionsSurveys("SurveyQuestionsSurveys","SurveyQuestionsSurvey"),

			Tracks("Tracks", "Track"),
			Venues("Venues", "Venue"),
			Videos("Videos", "Video"),
			ExhibitorDocumentLinks("ExhibitorDocumentLinks", "ExhibitorDocumentLink");

			// Stores the SQLite table name of an object
			private final String table;

			// Stores the name of an object, if to be stored in an array it is not limited to its table name.
			private final String object;

			private TABLES(String table, String object) {
				this.table = table;
				this.object = object;
			}

			/**
			 * toString returns the table name, so a constant can be concatenated straight into
			 * SQL. Table and object names do not always follow one pattern, for example Galleries
			 * is stored in "Gallerys".
			 */
			public String toString() {
				return table;
			}

			/**
			 * Use this instead of toString to get the name of the object, not neccesary the table name.
			 * The ending 's' is not added to the name.
			 * @return String - Name of Object
			 */
			public String getObjectName() {
				return object;
			}

		}
	}

	/**
	 * In the encryption methods, `context` holds the database file name and `contextName` holds
	 * the app id. That matches how the constructor calls this, and the decrypt and marking helpers
	 * depend on that order.
	 */
	public static boolean encryptDatabase(Context ctx, File databaseFile, String context, String locale, String contextName) {
		return encryptDatabase(ctx, databaseFile, context, locale, contextName, false);
	}

	/**
	 * We first check if the database is already encrypted. If not, we encrypt it. Returns true if database
	 * is encrypted.
	 */
	public static boolean encryptDatabase(Context ctx, File databaseFile, String context, String locale, String contextName, boolean forceEncryptionAttempt) {
		boolean result = false;
		try{
			Log.i(TAG, "Test if DB is encrypt...");
			if (databaseFile != null && (!databaseFile.exists() || databaseFile.isDirectory())) {
				return result;
			}
			// The stored flag skips the probe-open unless the caller forces a fresh attempt. When
			// forced, an already encrypted file is still probed, and it is exported again only if
			// the probe fails.
			if (isDatabaseEncrypted(ctx, context, contextName) && !forceEncryptionAttempt) {
				return true; //database is already encrypted.
			}

			//we set a hook to cipher_migrate to encrypt the database if it is already unencrypted.
			SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
				@Override
				public void preKey(SQLiteDatabase database) {
				}

				@Override
				public void postKey(SQLiteDatabase database) {
					// cipher_migrate runs after the key is applied. It upgrades a file written in
					// an older SQLCipher format so the probe below can read it.
					database.rawExecSQL("PRAGMA cipher_migrate;");
				}
			};

			String code_waiting_to_test = KeyUtility.retrieveEncryptionCode(ctx, contextName, locale);

			SQLiteDatabase db = null;
			try {//querying some statement to check if database is encrypted or not.
				db = SQLiteDatabase.openOrCreateDatabase(databaseFile, code_waiting_to_test, null, hook);
				// Opening alone may not test the key. Reading sqlite_master forces a page read,
				// which throws if the key does not match or the file is plaintext.
				Cursor c = db.rawQuery("select * from sqlite_master", new String[0]);
				c.close();
				db.close();
				Log.d(TAG,"DB is allready encrypted...");
				return true;
/***************************************************************************************************************
 * EXCEPTION: database is not encrypted yet or an error occurrs while trying to query from database due to
 * incorrect key code
 *************************************************************************************************************/
			} catch (net.sqlcipher.database.SQLiteException e) {
				if (db != null) {
					db.close();
				}
				Log.d(TAG, "Failed to open database with key either due to incorrect key or unencrypted database");
				Log.i(TAG, "Start encryption process....");

				// The temporary copy sits in the same folder as the original, named "encrypted_" +
				// database name, so the rename below stays within one directory.
				File tempEncryptedDBFile = new File(databaseFile.getParent() + "/encrypted_" + context);
				SQLiteDatabase temp = SQLiteDatabase.openOrCreateDatabase(databaseFile, "", null);
				temp.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", tempEncryptedDBFile.getAbsolutePath(), code_waiting_to_test));
				// exporting data to an encrypted database.
				temp.rawExecSQL("select sqlcipher_export('encrypted')");
				// detaching from source database
				temp.rawExecSQL("DETACH DATABASE encrypted");
				temp.close();

				// replacing with encrypted database
				if (databaseFile.delete()) {
					tempEncryptedDBFile.renameTo(databaseFile);
				}
				// The flag is set so later constructions skip the probe for this file.
				markDatabaseEncrypted(ctx, context, contextName, true);
				result = true;
				Log.i(TAG, "Encryption completed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "!!!! Failed to encrypt database !!!!! - " + e.getMessage());
		}
		return result;
	}

	/**
	 * Decrypt the specified database into a separate decrypted copy.
	 * @param context
	 * @param contextName
	 * @return true if decryption successful.
	 */
	public static boolean decryptDatabase(Context ctx, String context, String locale, String contextName) {
		boolean result = false;
		File encryptedDatabase = new File(getDbPath(context,contextName));
		Log.i(TAG, "Test if DB is encrypt...");
		if (encryptedDatabase != null && (!encryptedDatabase.exists() || encryptedDatabase.isDirectory())) {
			return result; //can't decrypt a non-existing database.
		}
		//to decrypt, export the database into a new decrypted copy next to the encrypted one.
		File tempDecryptedDBFile = new File(encryptedDatabase.getParent() + "/decrypted_" + context);
		String code_waiting_to_test = KeyUtility.retrieveEncryptionCode(ctx, contextName, locale);
		SQLiteDatabase encryptedDB = null;
		try{
			encryptedDB = SQLiteDatabase.openOrCreateDatabase(encryptedDatabase, code_waiting_to_test, null);
			encryptedDB.rawExecSQL(String.format("PRAGMA KEY = '%s'", code_waiting_to_test));

			encryptedDB.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY ''", tempDecryptedDBFile.getAbsolutePath()));
			encryptedDB.rawExecSQL("select sqlcipher_export('plaintext')");
			encryptedDB.rawExecSQL("DETACH DATABASE plaintext;");
			encryptedDB.close();

			Log.d(TAG, "DB decrypt Complete...");

			// the encrypted version is kept; deleteDecryptedDatabase removes the decrypted copy.
			result = true;
		} catch (Exception e) {
			if (encryptedDB != null) {
				encryptedDB.close();
			}
			Log.d(TAG, "Failed to decrypt database: " + e.getMessage());
		}

		return result;
	}

	/**
	 * Call this to delete the unencrypted version of the database if you so choose.
	 * @param ctx
	 * @param context
	 * @param locale
	 * @param contextName
	 * @return true if successfully deleted or false
	 */
	public static boolean deleteDecryptedDatabase(Context ctx, String context, String locale, String contextName) {
		File encryptedDatabase = new File(getDbPath(context, contextName));
		File tempDecryptedDBFile = new File(encryptedDatabase.getParent() + "/decrypted_" + context);
		return tempDecryptedDBFile.delete();
	}

	/**
	 * This method builds the key for the sharedpref that marks a database is encrypt.
	 *
	 * @param context
	 * @param contextName
	 * @return
	 */
	private static String getDatabaseEncryptedMarkingKey(String context, String contextName) {
		// For example, database "ConferenceDB.db" and app id "abc" give
		// "dbEncrypted_ConferenceDB.dbabc". A flag is kept per database file per app id.
		return new StringBuilder("dbEncrypted").append("_").append(context).append(contextName).toString();
	}

	private static void markDatabaseEncrypted(Context ctx, String context, String contextName, boolean isEncrypted) {
		String key = getDatabaseEncryptedMarkingKey(context, contextName);
		QMSharedPreferenceUtility.putBooleanSharedPreferences(ctx, key, isEncrypted);
	}

	private static boolean isDatabaseEncrypted(Context ctx, String context, String contextName) {
		String key = getDatabaseEncryptedMarkingKey(context, contextName);
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(ctx, key, false);
	}



	public static void markDatabaseEncryptDeletedForEvent(Context ctx, String contextName) {
		markDatabaseEncrypted(ctx, CONFERENCE_DB_NAME, contextName, false);
		markDatabaseEncrypted(ctx, USER_DB_NAME, contextName, false);
	}

	public static void loadSQLCipherLibs(Context ctx) {
		if (!SQL_CIPHER_LIBS_LOADED) {
			SQLiteDatabase.loadLibs(ctx);
		}
		// The native libraries are loaded at most once per process.
		SQL_CIPHER_LIBS_LOADED = true;

	}

	/**
	 * This uses the same keys as QMDATABASES, and true means the other database is already
	 * attached.
	 */
	private static Hashtable<String, Boolean> ATTACHED_DATABASES = new Hashtable<String,Boolean>();
	/**
	 * This method will call getInstance and then attach the UserInfo db to the conf db, or vice versa.
	 * @param ctx
	 * @param dbName
	 * @return
	 */
	public static Database getInstanceWithAttachedDB(Context ctx, String dbName){
		Database.getInstance(ctx, dbName);//perform the routine instancing and copying.

		String locale = QMSnapBase.getSelectedLocale();
		String key = getDatabaseKey(QMSnapBase.getAppId(), locale, dbName);
		Database defaultDB = QMDATABASES.get(key);
		//attach only if answer is false.
		if(!(ATTACHED_DATABASES.containsKey(key) && ATTACHED_DATABASES.get(key).booleanValue())){
			defaultDB.SQL_DB.execSQL( getAttachDBSQL(ctx, dbName, QMSnapBase.getAppId(), locale) );
			QMDATABASES.put(key, defaultDB);
			ATTACHED_DATABASES.put(key, true);//mark you've been attached.
		}
		return defaultDB;
	}

	private static void detachDatabases(Context ctx, String context, String locale) {
		String encryptKey = KeyUtility.retrieveEncryptionCode(ctx, context, locale);
		Set<String> keySet = ATTACHED_DATABASES.keySet();
		SQLiteDatabase db = null;
		for (String key : keySet) {
			try {
				db = QMDATABASES.get(key).SQL_DB;
				if (db != null) {//of course we won't need to re-detach all of the databases

					// The conference handle carries UserInfoDB and the user handle carries
					// ConferenceDB, which mirrors getAttachDBSQL. An exception is caught per key,
					// so one failure does not stop the other detaches.
					if (key.contains(CONFERENCE_DB_NAME)) {
						if (!db.isOpen()) {
							db = SQLiteDatabase.openDatabase(getDbPath(CONFERENCE_DB_NAME, context), encryptKey, null, 0);
							QMDATABASES.get(key).SQL_DB = db;
						}
						db.execSQL(SQL_DETACH_USERINFODB);
					} else if (key.contains(USER_DB_NAME)) {
						if (!db.isOpen()) {
							db = SQLiteDatabase.openDatabase(getDbPath(USER_DB_NAME, context), encryptKey, null, 0);
							QMDATABASES.get(key).SQL_DB = db;
						}
						db.execSQL(SQL_DETACH_CONFERENCEDB);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//update the statuses
		ATTACHED_DATABASES.clear();
	}

	private static String getAttachDBSQL(Context ctx, String dbName, String context, String locale) {
		String encryptKey = KeyUtility.retrieveEncryptionCode(ctx, context, locale);
		// Both files are attached with the same per-package code, so the conference and user
		// databases must be encrypted, or not, in the same way. The aliases here must match the
		// two DETACH statements above.
		return (dbName.equals(CONFERENCE_DB_NAME)) ? "attach database '"
				+ getDbPath(USER_DB_NAME, QMSnapBase.getAppId()) + "' as " + USER_DB_ALIAS + " KEY '" + encryptKey + "';"
				: "attach database '" + getDbPath(CONFERENCE_DB_NAME, QMSnapBase.getAppId()) + "' as "
				+ CONFERENCE_DB_ALIAS + " KEY '" + encryptKey + "';";
	}



	private SQLiteDatabase SQL_DB;

	private Database(Context ctx, String databaseName, String context, String locale) throws SQLiteException {
		String path = getDbPath(databaseName, context);
		// Encryption happens in place before opening, so the keyed open below reads an encrypted
		// file.
		if (Globals.shouldEncryptDB(ctx) ) {
			if (!encryptDatabase(ctx, new File(path), databaseName, locale, context)) {
				Log.e(TAG, "Fatal error: Failed to encrypt database.");
			}
		}

		String code = KeyUtility.retrieveEncryptionCode(ctx, context, locale);
		Log.d(TAG, String.format("AppId: %s", context));

		Log.d(TAG, "Path" + path);

		String key = getDatabaseKey(context, locale, databaseName);
		// The previous handle for the same key is closed before this instance replaces it in the
		// cache.
		if (QMDATABASES.containsKey(key)) {
			SQLiteDatabase prevDB = QMDATABASES.get(key).SQL_DB;
			prevDB.close();
		}
		// NO_LOCALIZED_COLLATORS skips the locale collation setup on open.
		this.SQL_DB = SQLiteDatabase.openDatabase(path, code, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		QMDATABASES.put(key, this);
	}

	/**
	 * Parses all tables and pushes them to TABLES(hashtable).
	 */
	public void parseTables() {
		// This replaces the whole static cache. The cache is keyed only by table name, so tables
		// with the same name in different databases share one entry.
		TABLES = DatabaseParser.parseTables(SQL_DB);
	}

	public Hashtable<String, String> getTable(String tableName) {
		Hashtable<String, String> table;
		if (TABLES.containsKey(tableName)) {
			table = TABLES.get(tableName);
		} else {
			table = DatabaseParser.parseTable(SQL_DB, tableName);
			TABLES.put(tableName, table);
		}
		return table;
	}

	/**
	 * Internal use only. Run cursor query.
	 *
	 * @param query to run.
	 * @return cursor to query Results.
	 */
	public Cursor runQuery(String query) {
		// A closed handle or a query error yields an EmptyCursor with count 0, never null. A
		// non-empty result is already on its first row. Callers still close the cursor.
		if (!SQL_DB.isOpen()) {
			return new EmptyCursor();
		}
		Cursor cursor = null;
		try {
			cursor = SQL_DB.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			}
		} catch (net.sqlcipher.database.SQLiteException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			cursor = new EmptyCursor();
		}

		return cursor;
	}
	/**
	 * Run a cursor query with bound arguments.
	 *
	 * @param query and params to run.
	 * @return cursor to query Results.
	 */
	public Cursor runQuery(String sql, String[] params){
		if(!SQL_DB.isOpen()) return new EmptyCursor();

		Cursor cursor = null;

		try{
			cursor = SQL_DB.rawQuery(sql, params);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			}
		}catch(net.sqlcipher.database.SQLiteException e){
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			cursor = new EmptyCursor();
		}

		return cursor;
	}

	/**
	 * Every getter returns 0 or "", and isNull is always true, so reading an empty result never
	 * throws.
	 */
	private class EmptyCursor extends AbstractCursor {

		@Override
		public int getType(int columnIndex) {
			return 0;
		}

		@Override
		public String[] getColumnNames() {
			return new String[0];
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public double getDouble(int columnIndex) {
			return 0;
		}

		@Override
		public float getFloat(int columnIndex) {
			return 0;
		}

		@Override
		public int getInt(int columnIndex) {
			return 0;
		}

		@Override
		public long getLong(int columnIndex) {
			return 0;
		}

		@Override
		public short getShort(int columnIndex) {
			return 0;
		}

		@Override
		public String getString(int columnIndex) {
			return "";
		}

		@Override
		public boolean isNull(int columnIndex) {
			return true;
		}

	}

	/**
	 * Internal use only. Optimal to use with database.insert(QMTable ...)
	 *
	 * @param table to insert in to.
	 * @return row id of the inserted row, or -1 on failure.
	 */
	public long insert(String table, @SuppressWarnings("rawtypes") Object obj, android.content.ContentValues cv) throws Exception {
		// A failed insert returns -1 and is only logged. Callers must check the value.
		long val = SQL_DB.insert(table, null, cv);
		if (val == -1) {
			Log.d(TAG, "Failed to insert " + table + " " + cv.toString());
		}
		return val;
	}

	/**
	 * Internal use only. Optimal to use with database.replace(QMTable ...)
	 *
	 * @param table to insert in to.
	 * @return row id of the replaced row.
	 */
	public long replace(String table, @SuppressWarnings("rawtypes") Object obj, android.content.ContentValues cv) throws Exception {
		// Unlike insert, a failed replace throws, so callers need a try block.
		long val = SQL_DB.replace(table, null, cv);
		if (val == -1) {
			Log.w(TAG, "Failed to replace " + table + " " + cv.toString());
			throw new Exception("Error trying to insert/replace row into " + table);
		}
		return val;
	}

	/**
	 * Internal use only. Optimal to use with database.update(QMTable ...)
	 *
	 * @param table to update a row in.
	 * @return number of rows updated, or -1 on error.
	 */
	public long update(String table, android.content.ContentValues cv, String whereClause, String[] whereArgs) throws Exception {
		long val = -1;
		try {
			// This returns 0 when no row matched, which is logged, and -1 when an SQLException was
			// caught.
			val = SQL_DB.update(table, cv, whereClause, whereArgs);
			if (val < 1) {
				Log.d(TAG, "Failed to update " + table + " " + cv.toString());
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}
		return val;
	}

	/**
	 * SQL errors are logged and swallowed, so a missing table or column does not reach the caller.
	 */
	public void delete(String tableName, String keyColumnName, String key) throws Exception {
		try {
			String sql = "DELETE FROM " + tableName + " WHERE " + keyColumnName + "= ?";
			SQL_DB.execSQL(sql, new Object[]{key});
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	public void delete(String tableName) throws Exception {
		try {
			String sql = "DELETE FROM " + tableName;
			SQL_DB.execSQL(sql);
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}
	}



	/**
	 * Used to begin SQLiteDatabase transactions.
	 */
	public void beginTransaction() {
		SQL_DB.beginTransaction();
	}

	public boolean inTransaction() {
		// The open check comes first, so a closed handle reports false instead of being queried.
		return (SQL_DB.isOpen() && SQL_DB.inTransaction() ? true : false);
	}

	/**
	 * Used to set SQLiteDatabase transactions to successful.
	 */
	public void setTransactionSuccessful() {
		SQL_DB.setTransactionSuccessful();
	}

	/**
	 * Used to yield during a SQLiteDatabase transactions.  Will yield to another transaction
	 * if there is contention on the database.
	 */
	public void yieldIfContendedSafely() {
		SQL_DB.yieldIfContendedSafely();
	}

	public void yieldIfContendedSafely(long sleepTime) {
		SQL_DB.yieldIfContendedSafely(sleepTime);
	}

	/**
	 * Used to end SQLiteDatabase transactions.
	 */
	public void endTransaction() {
		SQL_DB.endTransaction();
	}

	private static boolean swapDatabase(String newDbPath, String context) {
		boolean swapped = false;
		File newDb = new File(newDbPath);
		if (newDb.exists()) {
			//WARNING: this requires that some other logic ensures the
			// correct locale has been set before this code runs.
			String code = KeyUtility.retrieveEncryptionCode(Globals.context, context, QMSnapBase.getSelectedLocale());
			// The new file must open with the current code before the live database is deleted. A
			// file that fails this check leaves the current database untouched.
			swapped = checkDatabase(newDbPath, code);
			if (swapped) {
				// The cached handle is closed and the old file removed before the rename, so no
				// open handle points at the replaced file.
				deleteDatabase(CONFERENCE_DB_NAME, context, QMSnapBase.getSelectedLocale());
				File f = new File(getDbPath(CONFERENCE_DB_NAME, context));
				newDb.renameTo(f);
				if (checkDatabase(getDbPath(CONFERENCE_DB_NAME, context), code)) {
					// All handles are closed and the conference database reopened, so every cached
					// instance and attachment is rebuilt against the new file.
					closeAllDB(Globals.context, context);
					//recreate the db like event startup
					new Database(Globals.context, CONFERENCE_DB_NAME, context, QMSnapBase.getSelectedLocale());
				}
			}
		}
		return swapped;
	}

	public static void swapDatabase() {
		/*
		 * there are 3 things to check.
         *	uses the name of the current context
         *  get the filePath for the readyToSwapFile
         *  for stores the new vintage time of the db in a shared preference
         */
		String context = QMSnapBase.getAppId();
		if (TextUtils.isEmpty(context)) {
			Log.d(TAG,"Cannot find current context name.  Abort swapDatabase.");
			return;
		}
		//if no readyToSwapFile path is found/set, the abort the swap
		//if there is a filepath, send it to swapDatabase.
		String filePath = getReadyToSwapFilePath(context);
		if (TextUtils.isEmpty(filePath)){
			Log.d(TAG,"No new database path found.  No swapping performed.");
			return;
		}

		// The ready marker is cleared only on success, so a failed swap is tried again on the next
		// call.
		if (swapDatabase(filePath, context)) {
			unmarkReadyToSwap(context);
			// update the LastServerUpdate
			long vintage = getSwapDBNewVintageTimestamp(context);
			//only set the serverUpdate to a positive value.
			if (vintage > 0) {
				setLastServerUpdate(vintage);
			}
			// The stored timestamp is removed after a successful swap even when it was not
			// positive and so not written.
			unmarkSwapDBNewVintageTimestamp(context);
		} else {
			Log.d(TAG, "Failed to swap database.");
		}
	}

	/**
	 * context is the name that represents the db name
	 *
	 * @param context
	 * @return
	 */
	private static String getReadyToSwapFilePath(String context) {
		// The pending file path is stored under the bare app id as its preference key.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, context, "");
	}

	/**
	 * Stores the file path in a shared preference
	 *
	 * @param context
	 * @param filePath
	 */
	public static void markReadyToSwap(String context, String filePath) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, context, filePath);
	}

	private static void unmarkReadyToSwap(String context) {
		QMSharedPreferenceUtility.removeKey(Globals.context, context);
	}

	/**
	 * Builds the preference key under which the new vintage timestamp of the swap DB is stored.
	 *
	 * @param context
	 * @return
	 */
	private static String getMarkSwapDBVintageTimeSharedPreferenceKey(String context) {
		return new StringBuilder().append("dbSwapNewVintagTime").append("_").append(context).toString();
	}

	public static long getSwapDBNewVintageTimestamp(String context) {
		return QMSharedPreferenceUtility.getLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(context), 0L);
	}

	public static void markSwapDBNewVintageTimestamp(String context, long timestamp) {
		QMSharedPreferenceUtility.putLongSharedPreferences(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(context), timestamp);
	}

	private static void unmarkSwapDBNewVintageTimestamp(String context) {
		QMSharedPreferenceUtility.removeKey(Globals.context, getMarkSwapDBVintageTimeSharedPreferenceKey(context));
	}

	/***********************************************************
	 ************** Below are General Database Utility Methods ********
	 *******************************************************************/

	private static boolean checkDatabase(String dbPath, String encryptionKey) {

		SQLiteDatabase checkDB = null;

		try {
			// The two flags are distinct bits, so adding them equals OR-ing them.
			checkDB = SQLiteDatabase.openDatabase(dbPath, encryptionKey, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			checkDB.close();
		} catch (net.sqlcipher.database.SQLiteException e) {
			// database doesn't exist yet.
			e.printStackTrace();
		}

		// The handle is non-null only when the open succeeded, so this is true exactly when the
		// file opened with the given key.
		return checkDB != null ? true : false;
	}

	/**
	 * Please be careful to use this method. This closes the database and deletes the db file
	 * physically
	 *
	 * @param databaseName
	 * @param context
	 * @param locale
	 * @return
	 */
	private static boolean deleteDatabase(String databaseName, String context, String locale) {

		try {
			String key = getDatabaseKey(context, locale, databaseName);
			// Any exception is reported as false. The result of File.delete is not checked.
			if (QMDATABASES.containsKey(key)) {
				// attempt to close the database
				SQLiteDatabase sqldb = QMDATABASES.get(key).SQL_DB;
				sqldb.close();
				QMDATABASES.remove(key);
			}

			String filePath = getDbPath(databaseName, context);
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Used to copy database from assets folder to device DB.
	 *
	 * @param ctx        - the Context
	 * @throws java.io.IOException
	 */
	private static void copyDatabase(Context ctx, String databaseName, String destinationFilePath) throws IOException {

		// The asset is looked up by the database file name itself.
		InputStream myInput = ctx.getAssets().open(databaseName);

		// Path to the destination database
		String outFileName = destinationFilePath;

		//check for the folder; errors will occur if the directory doesn't exist on disk.
		File f = new File(outFileName);
		String parentFolder = f.getParent();
		File fDir = new File(parentFolder);
		if(!fDir.exists()) {
			// The destination folder is created first, because FileOutputStream fails when the
			// parent directory is missing.
			fDir.mkdirs();
		}

		try {
			// Open the destination database
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];

				int length;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
			} finally {
				//Close the streams, also after a read or write error
				myOutput.close();
			}
		} finally {
			myInput.close();
		}
	}

	public static boolean clearTable(String context, String tableName, String contextName) {
		boolean result = false;

		String locale = QMSnapBase.getSelectedLocale();
		String key = getDatabaseKey(context, locale, contextName);
		SQLiteDatabase sqldb = null;
		// Only a database that is already cached is cleared, and it is never opened here. The
		// result is false when it is not cached or the DELETE fails.
		if (QMDATABASES.containsKey(key)) {
			sqldb = QMDATABASES.get(key).SQL_DB;
			String sql = "DELETE FROM " + tableName;

			try {
				sqldb.execSQL(sql);
				result = true;
			} catch (SQLException ex) {
				// table does not exist;
			}
		}
		return result;
	}

	public static long setLastServerUpdate(long now) {

		ContentValues updateValues = new ContentValues();
		// The value is cast to int, so only values up to 2147483647 are stored intact.
		updateValues.put("LastServerUpdate", (int) now);
		// The Context column holds app id + locale, for example "abcen". getLastServerUpdate
		// filters on the same key, so the two must stay in step.
		updateValues.put("Context", getDatabaseKey(
				QMSnapBase.getAppId(),
				QMSnapBase.getSelectedLocale(),
				""));

		Database db = Database.getInstance(Globals.context, Database.USER_DB_NAME);

		try {
			db.replace("LastServerUpdate", null, updateValues);
		} catch (Exception e) {
			Log.d(TAG, "Unable to update LastServerUpdate");
		}
		return now;
	}

	/**
	 * sets the projects lastProjectModTime on the database in the UserInfoDB database
	 *
	 * @param now
	 * @return
	 */
	public static long setLastProjectModTime(long now) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("lastProjectModTime", (int) now);
		updateValues.put("appId", QMSnapEvent.getAppId());

		Database db = Database.getInstance(Globals.context, Database.USER_DB_NAME);

		try {
			db.replace("LastProjectModTime", null, updateValues);
		} catch (Exception e) {
			Log.d(TAG, "Unable to update lastProjectModTime");
		}
		return now;
	}

	/**
	 * returns the maximum date/timestamp for lastProjectModTime in the database
	 *
	 * @param  ctx - the Context
	 * @return long - the epoch time
	 */
	public static long getLastProjectModTime(Context ctx) {
		long lastProjectMod = 0;

		Database db = getInstance(ctx, USER_DB_NAME);
		String sql = "SELECT max(LastProjectModTime) FROM LastProjectModTime ";

		// Without an app id, the maximum is taken across all rows.
		if (!TextUtils.isEmpty(QMSnapBase.getAppId())) {
			sql = String.format("%s WHERE AppId = '%s'"
					, sql
					, QMSnapBase.getAppId());
		}
		Cursor cursor = db.runQuery(sql);
		try {
			// When there are no rows or the read fails, the result stays 0.
			cursor.moveToPosition(0);
			lastProjectMod = cursor.getLong(0);
		} catch (Exception ignored) {}

		cursor.close();

		return lastProjectMod;
	}


	public static long getLastServerUpdate(Context ctx) {
		long lastServerUpdate = 0;

		Database db = getInstance(ctx, USER_DB_NAME);
		String sql = "SELECT max(LastServerUpdate) FROM LastServerUpdate ";

		if (!TextUtils.isEmpty(QMSnapBase.getAppId())) {
			sql = String.format("%s WHERE Context = '%s'"
					, sql
					, getDatabaseKey(QMSnapBase.getAppId(), QMSnapBase.getSelectedLocale(), ""));
		}
		Cursor cursor = db.runQuery(sql);
		try {
			cursor.moveToPosition(0);
			lastServerUpdate = cursor.getLong(0);
		} catch (Exception ignored) {}

		cursor.close();

		return lastServerUpdate;
	}


	/**
	 * Returns database path. If it is context database, context should be set.
	 *
	 * @param databaseName name of the database.
	 * @return String   path of the database.
	 */
	public static String getDbPath(String databaseName, String context) {
		// SnapAppDB.db and databases for the app key's own context go under the "Default" folder.
		// Every other database goes under its context folder. For example, DB_LOCATION "/data/x"
		// with context "abc" gives "/data/x/abc/db/ConferenceDB.db".
		return getCurrentDbFolder(databaseName.equals(SNAP_APP_DB_NAME) || context.equals(QMSnapApp.getAppKey()) ? "" : context) + "db/" + databaseName;
	}


	/**
	 * Returns database folder path.
	 *
	 * @param context of the contextDatabase.
	 * @return String   path of the database.
	 */
	public static String getDbFolder(String context) {
		String root = getRootDBFolder();
		return root + context;
	}


	private static String getCurrentDbFolder(String context) {
		if (TextUtils.isEmpty(context)) {
			context = "Default";
		}
		// DB_PATH is read from Globals again on each call. getRootDBFolder uses whatever value the
		// field last held.
		DB_PATH = Globals.CUSTOM.DB_LOCATION;
		if (TextUtils.isEmpty(DB_PATH)) {
			throw new RuntimeException("Cann't locate the database.  " +
					"Database path is not set.  Make sure QMGlobalsXMLParser.start(ctx) is called.");
		}
		// This works whether or not the configured location ends in '/'.
		return DB_PATH.charAt(DB_PATH.length() - 1) != '/'
				? DB_PATH + "/" + context + "/"
				: DB_PATH + context + "/";
	}

	private static String getRootDBFolder() {
		return DB_PATH.endsWith("/") ? DB_PATH : DB_PATH + "/";
	}

	private static String getDatabaseKey(String context, String locale, String contextName) {
		// The cache key is context + locale + database name, for example "abc" + "en" +
		// "ConferenceDB.db" gives "abcenConferenceDB.db". SnapAppDB.db is keyed by its bare name,
		// so one instance is shared by every context and locale. closeAllDB finds that entry by
		// looking for "SnapAppDB" in the key.
		return !contextName.equals(SNAP_APP_DB_NAME) ? context + locale + contextName : contextName;
	}



	/**
	 * Converts a plural table name into its singular object name.
	 *
	 * @param table
	 * @return
	 */
	public static String getObjectNameFrom(String table) {
		// "Categories" gives "Category", "Events" gives "Event". Names not ending in 's' and the
		// empty string are returned unchanged.
		int length = table.length();
		if (length != 0) {
			if (table.endsWith("ies")) {
				table = table.substring(0, length - 3) + "y";
			} else if (table.charAt(length - 1) == 's') {
				table = table.substring(0, length - 1);
			}
		}
		return table;
	}


}
