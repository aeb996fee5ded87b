/*
 * Shows a single-choice list of languages and acts on a tap. On start, refresh fills the list from
 * the current event's cached locales or, in container mode, from the names in the app locale map;
 * outside container mode, when online, it also asks the server for the locale list. bindContents
 * reuses one adapter per mode and installs the click handler, and a tap disables the list, ticks
 * the row and switches either the event locale or the app language through a forced background
 * update. The host activity receives selection and list-loaded callbacks, and can push forced
 * refreshes through the handler registered in onAttach.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverMessageKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.LocaleModule;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class AvailableLanguagesFragment extends QMFragment {
	private static final String TAG = "AvailableLanguagesFragment";
	public static final String FRAGMENT_IDENTIFIER = "language";
	/**
	 * Host activity cast to an observable subject in onAttach; it stays null when the host is not
	 * one.
	 */
	private ObservableSubject mObserverable;
	
	private OnLocaleSelectedListener mOnSelected;
	private ListView mListView;
	private ArrayList<Locale> mLocales;
	private ArrayList<String> mLangs;
	private LangAdapter<Locale> mAdapter;
	private LangAdapter<String> mLAdapter;
	/**
	 * One flag per row; a tap clears all flags and sets only the tapped position, and getView
	 * reads them once isSelected is true.
	 */
	private boolean[] itemChecked = new boolean[50];
	/**
	 * False until the first tap; until then ticks follow the globally selected locale instead of
	 * itemChecked.
	 */
	private boolean isSelected;
	/**
	 * True only when the arguments carry activityArgument equal to "container"; it selects the
	 * mode that lists language names from the app locale map instead of Locale objects.
	 */
	private boolean isContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so the loaded lists, adapters and tick
		// flags are kept when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads the list without forcing the server.
		refresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			if (getArguments() != null
					&& getArguments().containsKey("activityArgument")) {

				isContainer = "container".equals(getArguments().getString(
						"activityArgument")) ? true : false;
			} else {
				isContainer = false;
			}
			if (isContainer) {
				// Only container hosts must also implement the name listener; a failed cast here
				// is caught below and rethrown with the same message as the locale-listener cast.
				this.mOnLangSelected = (OnLangNameSelectedListener) activity;
			}

			this.mOnSelected = (OnLocaleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}

		// Observer registration is optional. A host that is not an ObservableSubject only logs the
		// stack trace, and forced refreshes through the refresh message then never arrive.
		try {
			this.mObserverable = (ObservableSubject) activity;
			this.mObserverable.registerObserver(this.getClass().getName(),
					new AvailableLanguagesHandler(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
		refresh(false);
	}

	/**
	 * IMPORTANT: refresh() calls refresh() with paremeter false
	 * 
	 * @param force
	 *            - Set to true if you want to call the server explicitly
	 */

	public void refresh(boolean force) {

		// Non-forced: show the cache first. Container mode returns here either way, so it reaches
		// the server only when forced; the other mode falls through and also fetches when online.
		if (!force) {
			showCachedLocales();
			if (isContainer) {
				if (mLangs != null && !mLangs.isEmpty()) {
					return;
				} else {
					Log.d(TAG,
							"languages not set up properly in application.xml");
					return; // languages not set up properly in application.xml
				}
			}
		}

		// Offline, nothing more happens and whatever the cache showed stays in the list.
		if (ActivityUtility.isOnlineForAction(getActivity())) {
			JSONRPCWebService ws = new JSONRPCWebService(new WebServiceCallback() {

				@Override
				public void webServiceResponse(HttpResponse response) {
				}

				@Override
				public void webServiceFail(String errorMessage, Bundle data) {
					// On failure the cache is shown again so the list does not stay empty.
					setLoadingProgressBarVisible(false);
					showCachedLocales();
				}

				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord>lists, Bundle data) {
				}

				@Override
				public void webServiceCalbackWithJson(JSONObject json,
						Bundle data) {
					// The server result replaces mLocales; because bindContents prefers mLocales,
					// a forced refresh switches even container mode to Locale rows.
					mLocales = Locale.getLocales(json);
					notifyOnLocaleListLoaded(mLocales);
					// Binding is posted to the UI thread and is skipped when the fragment has no
					// activity.
					FragmentActivity act = getActivity();
					if (act != null) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bindContents();
							}

						});
					}
					setLoadingProgressBarVisible(false);
				}

			});

			// The bar is hidden again in both result callbacks and in onStop.
			setLoadingProgressBarVisible(true);
			LocaleModule.getAvailableLocales(ws);
		}

	}

	private void showCachedLocales() {

		// A current event wins, and its available languages become mLocales. Without one,
		// container mode builds mLangs from the keys of the app locale map; otherwise nothing is
		// loaded.
		MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
		if (event != null) {
			// Re-enables the list that a tap disabled.
			mListView.setEnabled(true);
			mLocales = event.getAvailableLanguages();
			event.invalidate();

			notifyOnLocaleListLoaded(mLocales);
			FragmentActivity act = getActivity();
			if (act != null) {
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						bindContents();
					}

				});
			}
		} else if (isContainer) {
			mListView.setEnabled(true);
			mLangs = new ArrayList<String>();
			for (String lang : QMSnapApp.getLocales().keySet()) {
				mLangs.add(lang);
			}
			FragmentActivity act = getActivity();
			if (act != null) {
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						bindContents();
					}

				});
			}
		}

	}

	@Override
	protected void bindContents() {
		// mLocales takes precedence: name rows are shown only while mLocales is null.
		if (mLocales != null || mLangs != null) {
			if (mLocales == null) {

				// The first bind creates the adapter; later binds empty and refill the existing
				// one before it is reattached.
				if (mLAdapter == null) {
					mLAdapter = new LangAdapter<String>(getActivity(), mLangs);
				} else {
					mLAdapter.clear();
					for (int i = 0; i < mLangs.size(); i++) {

						mLAdapter.add(mLangs.get(i));
					}
					mLAdapter.notifyDataSetChanged();
				}

				mListView.setAdapter(mLAdapter);
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Tap example: tapping position 2 disables the list, starts the
								// language switch, clears every flag, sets itemChecked[2] and
								// redraws, so only row 2 shows the tick.
								mListView.setEnabled(false);
								enterpriseLangSelected(position);
								Arrays.fill(itemChecked, false);
								itemChecked[position] = true;
								isSelected = true;
								mLAdapter.notifyDataSetChanged();

							}
						});
			} else {

				if (mAdapter == null) {
					mAdapter = new LangAdapter<Locale>(getActivity(), mLocales);
				} else {
					mAdapter.clear();
					for (int i = 0; i < mLocales.size(); i++) {

						mAdapter.add(mLocales.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}

				mListView.setAdapter(mAdapter);
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								mListView.setEnabled(false);
								// Same tick sequence as the name branch, but this one switches the
								// event locale.
								startDownload(position);
								Arrays.fill(itemChecked, false);
								itemChecked[position] = true;
								isSelected = true;
								mAdapter.notifyDataSetChanged();

							}
						});
			}

		}
	}

	private void startDownload(int position) {
		// Read before the online check; offline, the tap only leaves the list disabled and the row
		// ticked.
		Locale locale = mLocales.get(position);

		if (ActivityUtility.isOnlineForAction(mContext)) {
			notifyLocaleSelected(position);
			// The event's previously selected locale becomes the current locale before the tapped
			// code is stored as selected for the current event id.
			MySnapEvent.setCurrentLocale(MySnapEvent
					.getCurrentSnapEventSelectedLocale());
			MySnapEvent.setCurrentSelectedLocale(locale.getLocale(),
					MySnapEvent.getCurrentSnapEventId());
			String rpcUrl;
			// Inside a snap event the plain RPC URL is used; otherwise the optional variant with
			// the locale list method type is used.
			if (QMSnapEvent.isInSnapEvent()) {
				rpcUrl = QMSnapEvent.getRpcUrl("getLocaleList");
			} else {
				rpcUrl = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
			}
			BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder
					.getInstance(null);
			// Forces a background database update for the current event and the tapped locale
			// code.
			reminder.forceUpdate(rpcUrl, MySnapEvent.getCurrentSnapEventId(),
					locale.getLocale(), true);
		}
	}

	private void enterpriseLangSelected(int position) {

		if (!ActivityUtility.isOnlineForAction(mContext)) {
			// Offline, the fragment is popped from the back stack instead of switching the
			// language.
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			notifyLangNameSelected(position);
			String rpcUrl;
			rpcUrl = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
			BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder
					.getInstance(null);
			// The row name is mapped through the app locale map to its code, and the update is
			// keyed by the app key rather than by an event id.
			reminder.forceUpdate(rpcUrl, QMSnapApp.getAppKey(), QMSnapApp
					.getLocales().get(mLangs.get(position)), true);
		}
	}

	private void notifyLocaleSelected(int position) {
		if (mOnSelected != null)
			this.mOnSelected.onLocaleSelected(mLocales.get(position));
	}

	private void notifyOnLocaleListLoaded(ArrayList<Locale> locales) {
		if (mOnSelected != null)
			this.mOnSelected.onLocaleListLoaded(locales);
	}

	/**
	 * Set only in container mode in onAttach; otherwise null, and name notifications are skipped.
	 */
	private OnLangNameSelectedListener mOnLangSelected;

	private void notifyLangNameSelected(int position) {
		if (mOnLangSelected != null) {
			this.mOnLangSelected.OnLangNameSelected(mLangs.get(position));
		}
	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void onStop() {
		super.onStop();
		invalidateOptionsMenu();
		// Hides the progress bar that a pending server call could otherwise leave visible.
		setLoadingProgressBarVisible(false);
	}

	/**
	 * Serves both Locale rows and language-name rows; the row text is each item's toString, and
	 * the right-hand image carries the tick.
	 */
	public class LangAdapter<T> extends ArrayAdapter implements
			StickyListHeadersAdapter {

		private ArrayList<T> locales;

		@SuppressWarnings("unchecked")
		public LangAdapter(Context context, ArrayList<T> locales) {
			super(context, R.layout.list_generic_row, locales);
			this.locales = locales;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (row == null) {
				row = inflater.inflate(R.layout.list_generic_row, parent, false);
			}

			TextView tv = (TextView) row.findViewById(R.id.rowTextCenter);
			ImageView iv = (ImageView) row.findViewById(R.id.rowImageRight);
			// Rows are recycled, so the tick is hidden first and each branch below shows it again
			// only for a matching row.
			iv.setVisibility(View.GONE);

			// Tick rule: after a tap, only the row tapped last is ticked. Before that, a row is
			// ticked when its locale code equals QMSnapBase.getSelectedLocale(). For container rows,
			// the code mapped from the row's name is compared.
			if (isSelected) {

				if (itemChecked[position]) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_tick);
				}

			} else if (mLocales == null && mLangs != null && isContainer) {

				if (QMSnapApp.getLocales().get(mLangs.get(position))
						.equals(QMSnapBase.getSelectedLocale())) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_tick);
				}

			} else {
				if (mLocales != null) {

					if (mLocales.get(position).getLocale()
							.equals(QMSnapBase.getSelectedLocale())
							&& !isContainer) {
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.icon_tick);
					}
				}

			}

			TextUtility.setText(tv, locales.get(position).toString());
			TextUtility.setTextStyle(tv,
					(QMDefaultStyleSheet.getDefaultTextSize() + 4),
					QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);

			return row;
		}

		@Override
		public View getHeaderView(int position, View view, ViewGroup parent) {
			return null;
		}

		@Override
		public long getHeaderId(int position) {
			// Every row shares header id 0 and the header view is null, so all rows fall in one
			// header group.
			return 0;
		}
	}

	/**
	 * Static, holding the fragment explicitly. The refresh message triggers refresh(true); any
	 * other message goes to the base Handler.
	 */
	private static class AvailableLanguagesHandler extends Handler {
		/**
		 * Strong reference to the fragment for as long as the handler lives.
		 */
		AvailableLanguagesFragment parent;

		public AvailableLanguagesHandler(AvailableLanguagesFragment parent) {
			this.parent = parent;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ObserverMessageKeys.OBSERVER_HANDLER_REFRESH_MESSAGE:
				// A forced refresh goes to the server even in container mode.
				parent.refresh(true);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}

	/**
	 * Host callbacks: one for the tapped Locale and one for each list loaded from the cache or the
	 * server.
	 */
	public interface OnLocaleSelectedListener {
		public void onLocaleSelected(Locale locale);

		public void onLocaleListLoaded(ArrayList<Locale> locales);
	}

	public interface OnLangNameSelectedListener {
		public void OnLangNameSelected(String langname);
	}

}
