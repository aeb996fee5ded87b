/*
 * Base class for Robolectric app tests that stands in for the system around the app. open builds
 * activities onto an in-memory back stack. followActivities turns the app's recorded startActivity
 * calls into new stack entries and turns finished activities into results for the one below.
 * runServices creates and starts the requested services. settle loops these with the main looper
 * until three rounds in a row see nothing move and nothing busy. startClean resets static state
 * and files and starts the StubServer before each test, and stopAll closes every activity from the
 * top down and stops the server afterwards.
 */
package com.dralatix.testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.stubserver.StubServer;
import com.dralatix.utility.QMSharedPreferenceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the app-level tests: each test starts with no app files and no static state left by
 * an earlier test, with the local server on the port that application.xml names. It also plays
 * Android's part for the app: activities started by the app are created on a back stack, their
 * results go back to their callers, started services run, and settle() waits for the background
 * work (AsyncTasks and threads doing HTTP) and the main looper.
 * Every app test runs with the same shadows: Robolectric binds an activity's shadow class once
 * per JVM, so a shadow of Activity given to one test class alone would clash with the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.BundleDialogShadowActivity.class)
public abstract class AppTestCase {

	/**
	 * Android's showDialog(int, Bundle) builds the dialog with onCreateDialog(int, Bundle) and
	 * prepares it on every show; Robolectric's calls onCreateDialog(int), which the FaceTime
	 * answer screen leaves to its base for its two bundle dialogs.
	 */
	@Implements(Activity.class)
	public static class BundleDialogShadowActivity extends ShadowActivity {
		/**
		 * The real Activity behind this shadow, on which the activity's own dialog callbacks are
		 * invoked by reflection.
		 */
		@RealObject
		private Activity mActivity;

		/**
		 * Reuses the dialog that ShadowActivity keeps per id in its private dialogForId map, so
		 * only the first show of an id builds it and later shows reuse that instance.
		 */
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				// Reflection reaches the protected onCreateDialog(int, Bundle), so the bundle gets
				// to the activity's own override.
				dialog = ReflectionHelpers.callInstanceMethod(mActivity, "onCreateDialog", ClassParameter.from(int.class, id),
				        ClassParameter.from(Bundle.class, args));
				// An id the activity builds no dialog for shows nothing, and the call returns
				// false.
				if (dialog == null) {
					return false;
				}
				dialogs.put(id, dialog);
			}
			// Called before show() even when the dialog came from the map, so each show sees this
			// call's args.
			ReflectionHelpers.callInstanceMethod(mActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
			        ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
			dialog.show();
			return true;
		}
	}

	/** The app's files folder, fixed by the code. */
	public static final File APP_FILES = new File("/data/data/com.dralatix.multievent.pharma2014");

	/**
	 * Set by startServer in startClean and stopped by stopAll; subclasses read it to inspect what
	 * the app changed on the server.
	 */
	protected StubServer mServer;
	/** What the app hands on to other apps' activities (a browser, a mail composer): nothing here opens them. */
	protected final List<Intent> mStartedInOtherApps = new ArrayList<Intent>();

	/**
	 * Back stack, bottom first, so the last entry is the top; an entry's request code is -1 when
	 * its activity was not started for a result.
	 */
	private final List<Entry> mStack = new ArrayList<Entry>();
	/**
	 * One controller per service class, reused for later starts until that service stops itself.
	 */
	private final Map<Class<?>, ServiceController<?>> mServices = new HashMap<Class<?>, ServiceController<?>>();
	/**
	 * Start id passed to onStartCommand, counted across all services of the test: the first start
	 * gets 1.
	 */
	private int mStartId = 0;
	/**
	 * Captured when the test instance is built, before placeNowAtNoon can change it, so stopAll
	 * can put it back.
	 */
	private final TimeZone mTimeZone = TimeZone.getDefault();

	/**
	 * One activity on the simulated back stack, with the request code that decides whether its
	 * result is delivered.
	 */
	private static class Entry {
		ActivityController<? extends Activity> mController;
		int mRequestCode;
	}

	@Before
	public void startClean() throws Exception {
		// Statics go first, so the database handles they hold are closed before delete removes
		// their files.
		resetStatics();
		delete(APP_FILES);
		// Points Globals at this test's application, replacing the one the previous test left.
		Globals.setContext(RuntimeEnvironment.getApplication());
		startServer();
	}

	/** Starts the local server on the app's port, with the seed's data. */
	protected void startServer() throws Exception {
		// The folder passed is the working directory of the test run.
		mServer = StubServer.start(StubServer.DEFAULT_PORT, new File(System.getProperty("user.dir")));
	}

	@After
	public void stopAll() {
		// Closing from the top down mirrors the stack's order; close ignores activities already
		// destroyed.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			close(mStack.get(i).mController);
		}
		mServer.stop();
		TimeZone.setDefault(mTimeZone);
	}

	/**
	 * The app and the server read the local time: a time zone where it is now about noon keeps
	 * the events near now within one day. The test's end restores the time zone.
	 */
	protected static void placeNowAtNoon() {
		// Minutes to add to UTC so that local time is 12:00: 720 minus the minutes since UTC
		// midnight. At 15:30 UTC (930 minutes) the offset is -210, giving GMT-03:30; at 02:00 UTC
		// (120) it is +600, giving GMT+10:00. The range runs from -719 to +720.
		long offset = 720 - System.currentTimeMillis() / 60000 % 1440;
		// The sign is written by hand and hours and minutes come from the absolute value, because
		// the format needs both parts positive after the sign.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+",
		        Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** The shipped application.xml. */
	protected static String shippedApplicationXml() throws IOException {
		// Read from the source tree, so the relative path depends on the working directory of the
		// test run.
		return new String(Files.readAllBytes(new File("src/main/assets/application.xml").toPath()), StandardCharsets.UTF_8);
	}

	/** Installs the event's application.xml as a copy of the asset's version, which the start keeps. */
	protected static void installApplicationXml(String xml) throws IOException {
		// Written under the Default event folder, and the parent folders are made first because
		// startClean has deleted everything.
		File installed = new File(APP_FILES, "events/Default/application.xml");
		installed.getParentFile().mkdirs();
		Files.write(installed.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// The version preference is written together with the file, so the start finds both an
		// installed configuration and its recorded version.
		QMSharedPreferenceUtility.putFloatSharedPreferences(RuntimeEnvironment.getApplication(), "applicationXMLMostRecentVersion", 1.0f);
	}

	/** The day that is days after today, in that pattern. */
	protected static String day(int days, String pattern) {
		// For example, day(1, "yyyy-MM-dd") formats the moment 86,400,000 ms from now in the
		// default time zone, which placeNowAtNoon may have moved.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000L));
	}

	/** Launches ApplicationStart as the launcher does and runs the app until it settles. */
	protected Activity startApp() {
		// Request code -1 marks a start without a result, so no calling activity is set and no
		// result is delivered later.
		open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), ApplicationStart.class.getName()), -1);
		return settle();
	}

	/** startApp, asserting that it ends on the main drawer. */
	protected MainDrawerActivity startToDrawer() {
		Activity top = startApp();
		assertTrue("ended on " + top, top instanceof MainDrawerActivity);
		return (MainDrawerActivity) top;
	}

	/** Types the user name and password into the login screen on top, taps Login and settles. */
	protected Activity logIn(String username, String password) {
		Activity login = top();
		assertTrue("no login screen but " + login, login instanceof ApplicationStart);
		((EditText) login.findViewById(R.id.loginUsernameEditText)).setText(username);
		((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
		// click settles, so the returned activity is whatever the login led to.
		return click(login.findViewById(R.id.loginButton));
	}

	protected Activity click(View view) {
		// performClick returns false when the view has no click listener, which fails the test
		// here instead of settling on nothing.
		assertTrue(view + " is not clickable", view.performClick());
		return settle();
	}

	/** Taps the drawer's item of that title and settles; returns the activity on top. */
	protected Activity tapInDrawer(MainDrawerActivity drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		// Searches by title and taps the first match; a missing title falls through to the
		// AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DrawerItem) list.getAdapter().getItem(i)).getTitle())) {
				return tapRow(list, i);
			}
		}
		throw new AssertionError("no drawer item " + title);
	}

	/** Taps the list's row and settles; returns the activity on top. */
	protected Activity tapRow(ListView list, int position) {
		// The row view is built fresh by the adapter, so the tap does not depend on whether the
		// list has laid out that row.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** Opens the drawer's component of that title and taps its list's row: the intent that the tap starts, taken before the app runs it; null when none. */
	protected Intent startedByRow(MainDrawerActivity drawer, String component, int position) {
		tapInDrawer(drawer, component);
		ListView list = list(content(drawer));
		// No settle here: the start is read from the drawer's shadow before the app runs it.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		// Null when the tap started nothing for the drawer.
		ShadowActivity.IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	/** The titles in the list of the drawer's component of that title. */
	protected List<String> titles(MainDrawerActivity drawer, String component) {
		tapInDrawer(drawer, component);
		return texts(list(content(drawer)), R.id.tableRowTitle);
	}

	/** The fragment the drawer shows. */
	protected static Fragment content(MainDrawerActivity drawer) {
		// The drawer shows the selected component in R.id.content, so tapInDrawer must run first
		// for it to hold the right fragment.
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listView);
	}

	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new view, so each call returns a detached
		// copy.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view of that id in each row; for a header row, its single line. */
	protected static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = row(list, i).findViewById(id);
			// Rows without the view fall back to android.R.id.text1, the single line of a header
			// row.
			texts.add(text(view != null ? view : row(list, i).findViewById(android.R.id.text1)));
		}
		return texts;
	}

	protected static String text(View view) {
		// Throws ClassCastException when the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	/** The activity on top of the back stack, null when none is left. */
	protected Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).mController.get();
	}

	/**
	 * Runs the main looper, the started activities and services and the background work until
	 * nothing is left to do (30 s at most); returns the activity on top.
	 */
	protected Activity settle() {
		long deadline = System.currentTimeMillis() + 30000;
		// Counts consecutive rounds with nothing moving and nothing busy; work finished in one
		// round can post follow-up work that only shows in a later round, so a single quiet round
		// is not enough.
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit | runs followActivities even when services moved, so activity
			// starts from the same round are not left for later.
			boolean moved = runServices() | followActivities();
			String busy = busy();
			quiet = moved || busy != null ? 0 : quiet + 1;
			if (System.currentTimeMillis() > deadline) {
				// The message names what was still busy in the last round, or null when only
				// starts and services kept moving.
				fail("the app did not settle in 30 s: " + busy);
			}
			// Gives background threads time to post their results to the main looper before the
			// next round.
			sleep(10);
		}
		return top();
	}

	/** Opens an activity as the app's startActivity(ForResult) would, above the current top. */
	protected Activity open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// Only intents naming a class reach here; the class must be an Activity, or asSubclass
			// throws.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// CLEAR_TOP closes the first entry of the same class and everything above it before the
		// new instance goes on top. With stack A, B, C and a CLEAR_TOP start of B, C and B are
		// closed and the new B lands on A.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < mStack.size(); i++) {
				if (mStack.get(i).mController.get().getClass() == cls) {
					while (mStack.size() > i) {
						close(mStack.remove(mStack.size() - 1).mController);
					}
				}
			}
		}
		Entry entry = new Entry();
		entry.mRequestCode = requestCode;
		entry.mController = Robolectric.buildActivity(cls, intent);
		Activity below = top();
		if (below != null) {
			// Only a start for a result sets the calling activity, which is what
			// getCallingActivity then reports to the new screen.
			if (requestCode >= 0) {
				shadowOf(entry.mController.get()).setCallingActivity(below.getComponentName());
			}
			// Order kept here: pause the one below, create and resume the new one, then stop the
			// one below.
			pause(mStack.get(mStack.size() - 1).mController);
		}
		mStack.add(entry);
		// setup runs create, start, postCreate, resume and visible on the new activity.
		entry.mController.setup();
		// An activity below that finished itself while starting this one is not stopped here;
		// followActivities removes it in the next round.
		if (below != null && !below.isFinishing()) {
			mStack.get(mStack.indexOf(entry) - 1).mController.stop();
		}
		return entry.mController.get();
	}

	private boolean followActivities() {
		boolean moved = false;
		ShadowActivity.IntentForResult next;
		// Drains every recorded start first, each opened above the previous, so two starts in a
		// row stack in the order they were made.
		while ((next = nextStarted()) != null) {
			// An intent without a component names no class to build, as for another app's screen,
			// and is only recorded.
			if (next.intent.getComponent() == null) {
				mStartedInOtherApps.add(next.intent);
			} else {
				open(next.intent, next.requestCode);
			}
			moved = true;
		}
		// Scans from the top, and at most one finished activity is removed per call; returning
		// true makes settle run another round for the next one.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Entry entry = mStack.get(i);
			Activity activity = entry.mController.get();
			if (activity.isFinishing()) {
				boolean wasTop = i == mStack.size() - 1;
				mStack.remove(i);
				pause(entry.mController);
				// Only when the finished one was on top does the one below come back: restart,
				// then the result, then resume. A finished activity lower down is only closed.
				if (wasTop && i > 0) {
					ActivityController<? extends Activity> below = mStack.get(i - 1).mController;
					below.restart();
					// Results go back only for starts made for a result; with -1 the result is
					// dropped.
					if (entry.mRequestCode >= 0) {
						shadowOf(below.get()).callOnActivityResult(entry.mRequestCode,
						        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
					below.resume();
				}
				close(entry.mController);
				return true;
			}
		}
		return moved;
	}

	/**
	 * Robolectric records each start twice, with its request code (-1 for none) and without: the
	 * first record is taken and the second dropped, so that a start is followed once.
	 */
	private ShadowActivity.IntentForResult nextStarted() {
		// The instrumentation's shadow holds the record of starts made by any activity or by the
		// application.
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
		if (next != null) {
			// List.remove drops the first entry equal to this intent, which is the duplicate
			// record of the same start.
			ReflectionHelpers.<List<Intent>>getField(instrumentation, "startedActivities").remove(next.intent);
		}
		return next;
	}

	private boolean runServices() {
		boolean moved = false;
		Intent intent;
		// Drains every service start recorded on the application.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<?> controller = mServices.get(cls);
				// A service that stopped itself gets a fresh instance with onCreate; a running one
				// receives the start on its existing instance.
				if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
					controller = Robolectric.buildService(cls, intent).create();
					mServices.put(cls, controller);
				}
				// Flags are 0, and each start gets the next id, so the ids a service sees keep
				// rising across the test.
				controller.get().onStartCommand(intent, 0, ++mStartId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			moved = true;
		}
		return moved;
	}

	/** What is still at work: the main looper, an AsyncTask or another thread in app code; null when none. */
	private String busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			return "main looper";
		}
		// A task is queued before a thread takes it.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return "AsyncTask";
		}
		// Another thread counts as busy when it is runnable or blocked with a frame in the app's
		// own packages anywhere on its stack, so a library call made from app code still counts.
		// Waiting or sleeping threads, and threads in the stub server alone, do not hold up
		// settle.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = thread.getKey().getState();
			if (thread.getKey() != Thread.currentThread()
			        && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.dralatix.")
					        && !frame.getClassName().startsWith("com.dralatix.stubserver.")) {
						return thread.getKey().getName() + " in " + frame;
					}
				}
			}
		}
		return null;
	}

	private static void pause(ActivityController<? extends Activity> controller) {
		try {
			// A controller that is already paused throws, which is ignored.
			controller.pause();
		} catch (RuntimeException e) {
			// already paused
		}
	}

	private static void close(ActivityController<? extends Activity> controller) {
		try {
			// Each step may throw for an activity already stopped or destroyed, which ends the
			// chain there.
			controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			// already stopped or destroyed
		}
	}

	/**
	 * Static state that would carry one test's configuration, database handles, analytics session
	 * and singletons (bound to that test's main looper) into the next.
	 */
	private static void resetStatics() throws Exception {
		QMComponent.resetComponentsXML();
		QMSnapEvent.clearParsedXml();
		Class<?> database = Class.forName("com.dralatix.quickstart.activerecord.Database");
		// Each cached database has its handle in SQL_DB closed before the caches are emptied; a
		// handle that is already closed or null only throws, and that is ignored.
		for (Object db : ((Map<?, ?>) getStatic(database, "QMDATABASES")).values()) {
			try {
				Object handle = field(database, "SQL_DB").get(db);
				handle.getClass().getMethod("close").invoke(handle);
			} catch (Exception e) {
				// closed with its test
			}
		}
		((Map<?, ?>) getStatic(database, "QMDATABASES")).clear();
		((Map<?, ?>) getStatic(database, "ATTACHED_DATABASES")).clear();
		Class<?> analytics = Class.forName("com.dralatix.analytics.QuickAnalytics");
		// Waits up to five seconds for the analytics worker of the last test to end before its
		// fields are cleared under it.
		Thread worker = (Thread) getStatic(analytics, "thread");
		if (worker != null) {
			worker.join(5000);
		}
		for (String name : new String[] {"myDatabase", "SESSION_ID", "CONTEXT", "thread", "ANALYTICS_ID", "UDID"}) {
			setStatic(analytics, name, null);
		}
		setStatic(Class.forName("com.dralatix.quickstart.configuration.QMGlobalsXMLParser"), "XML_PATH", "");
		setStatic(Class.forName("com.dralatix.tools.bus.QPOttoNotification"), "singleton", null);
		setStatic(Class.forName("com.dralatix.utility.BackgroundDatabaseUpdateReminder"), "sInstance", null);
		setStatic(Class.forName("com.dralatix.twitter.TwitterHelper"), "sInstance", null);
		setStatic(Class.forName("com.dralatix.analytics.Installation"), "sID", null);
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		// getDeclaredField finds only fields declared on that class, private ones included but not
		// inherited ones; setAccessible lets get and set reach them.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object getStatic(Class<?> cls, String name) throws Exception {
		// A null target reads the static field.
		return field(cls, name).get(null);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so recursion stops there and
		// a missing APP_FILES is no error.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first because File.delete removes only empty folders; its result is ignored.
		file.delete();
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException clears.
			Thread.currentThread().interrupt();
		}
	}
}
