/*
 * Shared base of screens. The component resolved from the launch extras drives the up button, the
 * title, the header menu items and the analytics name. Details screens are opened by type name,
 * resolved first through the detail-component registry and then through the class mappings.
 * Observer calls are forwarded to one ObserverableSubjectImpl, which is emptied on destroy. A
 * loading indicator is added to the content view the first time it is shown. Window features are
 * requested in onCreate, before the subclass sets its content view.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;

import java.util.ArrayList;

/**
 * Base of every screen. onCreate only resolves qComponent from the launching intent and creates
 * the observable; subclasses set their content view and then call setupActivity, bindContents
 * and styleViews themselves.
 */
public abstract class QMActionBarFragmentActivity extends AppCompatActivity implements ObservableSubject {

	/**
	 * The component of this screen: the details entry named by "detail_key", else the list item
	 * or component given by index. Null when the intent names none.
	 */
	protected QMComponent qComponent;
	/**
	 * Created in onCreate, so observer calls must not come before it.
	 */
	protected ObserverableSubjectImpl mObservable;

	/**
	 * Null until the first request to show it; after that the same view is reused.
	 */
	private ProgressBar mLoadingProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the subclass sets its content view.
		if (!shouldShowActionBar()) {
			// Without an action bar, getSupportActionBar can return null, which setupActivity
			// checks for.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (shouldRequestActionBarDeterminateProgressBar()) {
			supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		}
		mObservable = new ObserverableSubjectImpl();
		// Resolved only once, so later changes to the intent do not change the component.
		qComponent = getComponentFromIntent(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start of a component's screen is reported under its analytics view key.
		String analyticsName = getAnalyticsComponentName();
		if (!TextUtils.isEmpty(analyticsName)) {
			QuickAnalytics.reportEvent(QMAnalytics.getAnalyticsEventName(analyticsName, getAnalyticsViewKey()), getAnalyticsParams());
		}
	}

	@Override
	protected void onDestroy() {
		// Observers are dropped before teardown so no handler is messaged by a destroyed screen.
		mObservable.removeAllObservers();
		super.onDestroy();
	}

	/**
	 * A details launch names its details entry under "detail_key"; a list item or component
	 * launch gives its indexes.
	 */
	private static QMComponent getComponentFromIntent(Intent intent) {
		QMComponent component = null;
		Bundle extras = intent.getExtras();
		// A "list_item_index" extra makes the indexes win even when "detail_key" is present, and
		// getDetailsIntent puts "detail_key" on every details launch.
		if (extras != null && extras.containsKey("detail_key") && !extras.containsKey("list_item_index")) {
			// Null when no details entry has that name, which leads to the index lookup.
			component = QMDetailComponent.getDetailComponentByName(extras.getString("detail_key"));
		}
		if (component == null) {
			component = getComponentFromBundle(extras);
		}
		return component;
	}

	/**
	 * The list item at "list_item_index" of the component at "component_index", else that
	 * component. Null for a missing or negative index, as in the login bundle of a logout.
	 */
	static QMComponent getComponentFromBundle(Bundle bundle) {
		QMComponent component = null;
		// A missing index reads as -1, which the range check rejects.
		int index = bundle != null ? bundle.getInt("component_index", -1) : -1;
		// Example: component_index 2 with list_item_index 5, when component 2 has only 3 list
		// items, gives component 2 itself.
		if (index >= 0 && index < QMComponent.getComponentSize()) {
			component = QMComponent.getComponentWithIndex(index);
			int itemIndex = bundle.getInt("list_item_index", -1);
			if (itemIndex >= 0 && component.getListItems() != null && itemIndex < component.getListItems().size()) {
				component = component.getListItems().get(itemIndex);
			}
		}
		return component;
	}

	/**
	 * Generic view setup: the up button, the title and the background. Subclasses call it after
	 * setContentView.
	 */
	protected void setupActivity() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// With no component the up button is shown.
			actionBar.setDisplayHomeAsUpEnabled(qComponent == null || qComponent.isHomeButtonVisible());
		}
		// This is the no-argument overload below, not Activity.setTitle.
		setTitle();
		setBackground();
	}

	protected abstract void bindContents();

	protected abstract void styleViews();

	/**
	 * Sends the refresh message to every registered observer.
	 */
	public void refresh() {
		notifyObservers();
	}

	/**
	 * The "activity_title" extra wins over the component title; with neither the title is kept.
	 */
	public void setTitle() {
		String title = getIntent().getStringExtra("activity_title");
		if (TextUtils.isEmpty(title) && qComponent != null) {
			title = qComponent.getTitle();
		}
		if (!TextUtils.isEmpty(title)) {
			// Passing a CharSequence selects the Activity overload, so this does not call itself.
			setTitle(title);
		}
	}

	protected void resetActionBarTitle() {
		setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);
	}

	/**
	 * Restores the regular background: the "activity_backgroundColor" extra, else the event's
	 * default background.
	 */
	protected void setBackground() {
		Drawable background;
		if (getIntent().hasExtra("activity_backgroundColor")) {
			// The extra must hold an int color. hasExtra ensures the key exists, and Color.WHITE
			// is only what getIntExtra gives when the stored value is not an int.
			background = new ColorDrawable(getIntent().getIntExtra("activity_backgroundColor", Color.WHITE));
		} else {
			background = QMSnapEvent.getDefaultBackground();
		}
		setBackground(background);
	}

	protected void setBackground(Drawable background) {
		// A null background, for example when no default is configured, keeps the window's current
		// one.
		if (background != null) {
			getWindow().setBackgroundDrawable(background);
		}
	}

	protected boolean shouldShowActionBar() {
		return true;
	}

	/**
	 * When true, the loading indicator is a bar across the top instead of a small spinner.
	 */
	protected boolean shouldRequestActionBarDeterminateProgressBar() {
		return false;
	}

	/**
	 * May be called from any thread; the indicator is changed on the UI thread.
	 */
	public void setLoadingProgressBarVisible(final boolean visible) {
		// runOnUiThread runs the body at once when already on the UI thread, otherwise it posts
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding before the indicator exists creates nothing.
				if (mLoadingProgressBar == null && visible) {
					boolean bar = shouldRequestActionBarDeterminateProgressBar();
					mLoadingProgressBar = new ProgressBar(QMActionBarFragmentActivity.this, null,
							bar ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyleSmall);
					mLoadingProgressBar.setIndeterminate(true);
					// The content view is a FrameLayout, hence the FrameLayout params with
					// gravity; added last, the indicator draws over the screen's own views.
					ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
					content.addView(mLoadingProgressBar, new FrameLayout.LayoutParams(
							bar ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
				}
				if (mLoadingProgressBar != null) {
					mLoadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	protected void launchSearchView() {
		// With a null bundle the intent carries only "detail_key".
		launchDetailsActivity(null, QMComponentKeys.DetailsType.UNIVERSAL_SEARCH_TYPE);
	}

	public void launchDetailsActivity(Bundle data, String detailsType) {
		// Flags 0 adds no flags.
		launchDetailsActivity(data, detailsType, 0);
	}

	public void launchDetailsActivity(Bundle data, String detailsType, int intentFlags) {
		Intent intent = getDetailsIntent(this, data, detailsType);
		if (intent != null) {
			intent.addFlags(intentFlags);
			startActivity(intent);
		}
	}

	public static void launchDetailsActivityForResult(Activity activity, Bundle data, String detailsType, int requestCode) {
		Intent intent = getDetailsIntent(activity, data, detailsType);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The details type names a Components.xml details entry whose class name is the screen, or
	 * else an application.xml class mapping. The intent carries the data and, under "detail_key",
	 * the type, from which the started screen resolves its component. Returns null, after a debug
	 * message, when no class is found.
	 */
	public static Intent getDetailsIntent(Context context, Bundle data, String detailsType) {
		String className = "";
		QMDetailComponent detail = QMDetailComponent.getDetailComponentByName(detailsType);
		if (detail != null) {
			className = detail.getClassName();
		} else if (QMSnapEvent.CLASSMAPPINGS.classMappings != null && QMSnapEvent.CLASSMAPPINGS.classMappings.containsKey(detailsType)) {
			className = QMSnapEvent.CLASSMAPPINGS.classMappings.get(detailsType).getClassName();
		}
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(className));
			if (data != null) {
				// The data goes in first and "detail_key" after it, so a "detail_key" inside the
				// data is overwritten.
				intent.putExtras(data);
			}
			intent.putExtra("detail_key", detailsType);
		} catch (ClassNotFoundException e) {
			// Failure only shows a debug message; callers get null and start nothing.
			ActivityUtility.showDebugMessage(context, "Class not found exception: " + className);
		}
		return intent;
	}

	public void launchDialog(DialogFragment dialog, String tag) {
		dialog.show(getSupportFragmentManager(), tag);
	}

	public void reportAnalytics(String analyticsKey, String value) {
		// Uses the same analytics name as onStart, so the override extra applies here too.
		QMAnalyticsHelper.reportAnalytics(this, getAnalyticsComponentName(), analyticsKey, value);
	}

	/**
	 * The "component_name_analytics_override" extra replaces the component's analytics name.
	 */
	private String getAnalyticsComponentName() {
		String name = getIntent().getStringExtra("component_name_analytics_override");
		if (TextUtils.isEmpty(name) && qComponent != null) {
			name = qComponent.getAnalyticsName();
		}
		return name;
	}

	protected String getAnalyticsViewKey() {
		return QMAnalytics.KEYS.LISTING_PRIMARY;
	}

	public String[] getAnalyticsParams() {
		// A new empty array each call; subclasses override it to add parameters to the
		// screen-start event.
		return new String[0];
	}

	/**
	 * The index this screen was launched with, else the index of its component, else -1.
	 */
	public int getComponentIndex() {
		int index = getIntent().getIntExtra("component_index", -1);
		// An explicit launch index wins over the component's own.
		if (index < 0 && qComponent != null && qComponent.getId() != null) {
			index = qComponent.getComponentIndex();
		}
		return index;
	}

	/**
	 * Each configured header whose key names an id becomes a menu item with that id, e.g. the
	 * "send" header becomes R.id.send. Home, title and progress bar headers are not menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (qComponent != null) {
			ArrayList<QMHeader> headers = qComponent.getHeaders();
			// A null header list skips the loop through its condition.
			for (int i = 0; headers != null && i < headers.size(); i++) {
				QMHeader header = headers.get(i);
				// getIdentifier returns 0 when the key names no id resource, and such headers are
				// skipped.
				int id = getResources().getIdentifier(header.key, "id", getPackageName());
				if (id != 0 && !QMHeader.HOME.equals(header.key) && !QMHeader.TITLE.equals(header.key) && !QMHeader.PROGRESS_BAR.equals(header.key)) {
					// An empty label falls back to titleOfActionClass.
					MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, TextUtils.isEmpty(header.label) ? header.titleOfActionClass : header.label);
					Drawable icon = DrawableUtility.getDrawable(this, header.icon);
					if (icon != null) {
						item.setIcon(icon);
					}
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					// Subclasses can override getMenuItemIsVisible to decide visibility per item
					// id.
					item.setVisible(getMenuItemIsVisible(id, header));
				}
			}
		}
		// Runs over every item now in the menu, not only the ones added from headers.
		updateOptionsMenuTitle(menu);
		return true;
	}

	/**
	 * Items without a header are visible; others follow the header's visibility.
	 */
	protected boolean getMenuItemIsVisible(int menuItemId, QMHeader header) {
		return header == null || header.isVisible();
	}

	/**
	 * Puts the localized title on the known items; the given title is the fallback.
	 */
	protected void updateOptionsMenuTitle(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			L key;
			switch (item.getItemId()) {
			case R.id.main_about:
				key = L.LABEL_ABOUT;
				break;
			case R.id.settings:
				key = L.LABEL_SETTINGS;
				break;
			case R.id.snap_home:
				key = L.LABEL_HOME;
				break;
			case R.id.search:
				key = L.LABEL_SEARCH;
				break;
			case R.id.refresh:
				key = L.LABEL_REFRESH;
				break;
			case R.id.save:
				key = L.BUTTON_SAVE;
				break;
			case R.id.send:
				key = L.BUTTON_SEND;
				break;
			case R.id.scan:
				key = L.LABEL_SCAN;
				break;
			case R.id.webview_forward:
				key = L.LABEL_FORWARD;
				break;
			default:
				key = null;
				break;
			}
			// Items with other ids keep the title they already have.
			if (key != null) {
				item.setTitle(L.getString(key, String.valueOf(item.getTitle())));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key opens the universal search and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			launchSearchView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Up closes the screen.
		if (item.getItemId() == android.R.id.home) {
			// Up finishes this screen, which returns to whatever screen is below it in the task.
			finish();
			handled = true;
		} else if (item.getItemId() == R.id.search) {
			launchSearchView();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void registerObserver(Object key, Handler handler) {
		// All observer calls are delegated to mObservable, which exists only from onCreate on.
		mObservable.registerObserver(key, handler);
	}

	@Override
	public void unRegisterObserver(Object key) {
		mObservable.unRegisterObserver(key);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void notifyObservers(int message, Object object) {
		mObservable.notifyObservers(message, object);
	}

}
