/*
 * Dialog in which the user picks one locale from a spinner and confirms it. The list comes from
 * the event the host set or, failing that, from the current event, optionally after a forced
 * refresh that reloads all snap events from the server into the local table. Choosing a spinner
 * item enables the confirm button; confirming, or calling selectLocale, records the previous and
 * the new locale for the app id when online, notifies the host and dismisses the dialog, which in
 * turn fires the dismissal callback.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectFragment extends QMDialogFragment implements
		DialogInterface.OnDismissListener {

	public static final String FRAGMENT_IDENTIFIER = "language";

	private OnLanguageSelectedListener mOnSelected;

	private ArrayList<Locale> mLocales;

	private Spinner mLanguageDropDown;
	private Button mConfirmButton;
	/**
	 * Set by the host through setCurrentEvent before the list loads; when null, the current event
	 * is used and confirming sends an empty app id.
	 */
	private SnapEvent mCurrentEvent;

	/**
	 * Last spinner choice; it stays null until onItemSelected fires.
	 */
	private Locale selectedLocale;

	public static LanguageSelectFragment getInstance() {

		return new LanguageSelectFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.language_select_view, container,
				false);
		mLanguageDropDown = (Spinner) view
				.findViewById(R.id.selectLanguageDropDown);
		mConfirmButton = (Button) view.findViewById(R.id.selectLanguageOk);
		// The button is enabled only in onItemSelected, right after selectedLocale is set.
		mConfirmButton.setEnabled(false);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String currentAppId = "";
				if ((mCurrentEvent != null) && (mCurrentEvent.getAppId() != null)) {
					currentAppId = mCurrentEvent.getAppId();
				}
				startDownload(selectedLocale, currentAppId);
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.mOnSelected = (OnLanguageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}

	public void setCurrentEvent(SnapEvent event) {
		mCurrentEvent = event;
	}

	/**
	 * Sets the listener outside onAttach, with the same cast check.
	 */
	public void setOnSelected(Activity activity) {
		try {
			this.mOnSelected = (OnLanguageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}

	public void selectLocale(String lang, String appId) {
		// Builds a Locale with an empty first argument and lang as the second, bypassing the
		// spinner and the confirm button.
		Locale locale = new Locale("", lang);
		startDownload(locale, appId);
	}

	/**
	 * @param force
	 *            - Set to true if you want to call the server explicitly
	 */
	public void refresh(boolean force) {
		// Non-forced shows only the cache; forced fetches when online and does nothing offline.
		if (!force) {
			showCachedLocales();
		} else if (ActivityUtility.isOnlineForAction(getActivity())) {
			JSONRPCWebService ws = new JSONRPCWebService(
					new WebServiceCallbackAdapter() {

						@Override
						public void webServiceCallback(
								ArrayList<? extends ActiveRecord> objects,
								Bundle data) {
							// The SnapEvents table is emptied before the server's rows are saved,
							// so it then holds only that list; only events that already have a
							// MySnapEvent are updated from it.
							Database.clearTable(QMSnapApp.getAppKey(),
									"SnapEvents", "SnapAppDB.db");
							ActiveRecord.save(objects);
							for(int i = 0; i < objects.size(); i++) {
								SnapEvent event = (SnapEvent) objects.get(i);
								MySnapEvent myEvent = new MySnapEvent(event.getAppId());
								if(myEvent.exists()) {
									MySnapEvent.updateMyEventFromSnapEvent(event);
								}
								myEvent.invalidate();
							}
							showCachedLocales();
						}

						@Override
						public void webServiceFail(String errorMessage,
								Bundle data) {
							showCachedLocales();
						}

					});

			SnapModule.getSnapEvents(ws);
		}
	}

	private void showCachedLocales() {

		// The event set by the host, which is not current before its first download.
		MySnapEvent event = mCurrentEvent != null ? new MySnapEvent(mCurrentEvent.getAppId()) : MySnapEvent.getCurrentMySnapEvent();
		if (event != null) {
			mLocales = event.getAvailableLanguages();
			event.invalidate();
			// The listener hears about the list even when no activity is attached to update the
			// spinner.
			notifyOnLocaleListLoaded(mLocales);
			FragmentActivity act = getActivity();
			if (act != null) {
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateDropDownMenu(mLocales);
					}

				});
			}
		}
	}

	private void updateDropDownMenu(final ArrayList<Locale> locales) {

		// Spinner positions match the locales list one to one, so position indexes locales directly.
		List<String> list = new ArrayList<String>();

		for (int i = 0; i < locales.size(); i++) {
			Locale locale = locales.get(i);
			list.add(locale.getName());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mLanguageDropDown.getContext()
				.getApplicationContext(), R.layout.language_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.locale_items);
		mLanguageDropDown.setAdapter(dataAdapter);

		mLanguageDropDown
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Example: choosing the third spinner entry stores locales.get(2) and
						// enables confirm.
						selectedLocale = locales.get(position);
						mConfirmButton.setEnabled(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						mConfirmButton.setEnabled(false);
					}
				});

	}

	private void startDownload(Locale locale, String appId) {

		// Offline, nothing is recorded, the listener is not told and the dialog stays open.
		if (ActivityUtility.isOnlineForAction(getActivity())) {
			// The event's previously selected locale becomes current, then the chosen code is
			// stored as selected for appId.
			MySnapEvent.setCurrentLocale(MySnapEvent
					.getCurrentSnapEventSelectedLocale());
			MySnapEvent.setCurrentSelectedLocale(locale.getLocale(), appId);

			notifyLocaleSelected(locale);
		}

	}

	private void notifyLocaleSelected(Locale locale) {
		if (mOnSelected != null)
			this.mOnSelected.OnLanguageSelected(locale);

		// getDialog is null when the fragment is not shown as a dialog; dismissing it fires
		// onDismiss below.
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	private void notifyOnLocaleListLoaded(ArrayList<Locale> locales) {
		if (mOnSelected != null)
			this.mOnSelected.OnLanguageListLoaded(locales);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, both after a confirm and on cancel.
		if (mOnSelected != null)
			this.mOnSelected.OnLanguageDialogDismissed();
	}

	public interface OnLanguageSelectedListener {
		public void OnLanguageSelected(Locale locale);

		public void OnLanguageListLoaded(ArrayList<Locale> locales);

		public void OnLanguageDialogDismissed();
	}

}
