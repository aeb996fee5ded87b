/*
 * Shows the user's community preferences (receive messages, show email, show phone), lets them
 * change the app language, log in or out, and open developer settings through a hidden button
 * sequence. onCreate loads the Attendee for the stored attendee id and then calls setupActivity,
 * styleViews and bindContents. setupActivity finds the views, bindContents fills them and attaches
 * listeners, and configuration flags decide which rows are visible. Saving from the options menu
 * copies the checkbox states into mAttendee as 0/1 and sends them over JSON-RPC; on success the
 * attendee is saved locally and the screen closes. Picking a language puts
 * AvailableLanguagesFragment on the back stack under "language". Selecting a locale shows a
 * blocker fragment, and dbListener removes it when the database download finishes or fails.
 */
package com.dralatix.conference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.AvailableLanguagesFragment;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.developer.QMDeveloperSettingsFragmentActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SettingsModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsActivity extends QMActionBarFragmentActivity implements AvailableLanguagesFragment.OnLocaleSelectedListener {
    /**
     * Dialog id handled by onCreateDialog, which builds the logout confirmation for it and passes
     * any other id to the superclass.
     */
    public static final int DIALOG_LOGOUT = 347;
    /**
     * Progress dialog created in handleSaveAction and dismissed by both web service callbacks. The
     * local variable of the same name in onCreateDialog is a separate variable.
     */
    private ProgressDialog dialog = null;
    private CheckBox receiveMessagesCheckBox;
    private TextView receivingMessagesLabelTextView, showEmailLabelTextView, showPhoneLabelTextView;
    private CheckBox displayEmailCheckBox, displayPhoneCheckBox;
    private Button languageButton;
    private LinearLayout mSettingsLayout;
    private TextView welcomeTextLineTextView, settingsLanguageTextView;
    private ViewGroup settingsHeading, languageHeading;
    private DownloadReceiverHelper mReceiverHelper;
    private Button mButtonDevEasterLeft, mButtonDevEasterRight;
    /**
     * Developer button presses since the last check. checkDevEasterCombination clears it as soon
     * as its size reaches the unlock combination's length, so it never grows past that length.
     */
    private ArrayList<QMDeveloperSettingsFragmentActivity.DEV_EASTER_KEYS> mDevEasterKeyLog = new ArrayList<QMDeveloperSettingsFragmentActivity.DEV_EASTER_KEYS>();
    private Button mLogoutButton;
    /**
     * Attendee for the current user's attendee id. It supplies the checkbox states and holds the
     * edited 0/1 flags until they are sent. onDestroy invalidates it.
     */
    private Attendee mAttendee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // The id can be empty when nobody is logged in. bindContents then hides the preferences
        // unless the event uses global login.
        String attendeeId = User.getUserAttendeeId();
        this.mAttendee = new Attendee(attendeeId);
        // Order matters: setupActivity assigns the view fields that styleViews and bindContents
        // dereference, so calling either of those first would throw a NullPointerException.
        setupActivity();
        styleViews();
        bindContents();
    }

    /**
     * Placeholders are the attendee id, then the email, phone and message flags. For example, id
     * 42 with flags 1, 0, 1 gives "attendeeId=42&allowEmail=1&allowPhone=0&allowMessage=1".
     */
    private static final String SETTINGS_URL_PARAMS = "attendeeId=%s&allowEmail=%s&allowPhone=%s&allowMessage=%s";

    /**
     * The flags sent are read from mAttendee, so handleSaveAction must set them first. Both
     * callbacks dismiss the dialog field, so it must already be shown when this runs.
     */
    private void saveSettings(String params) {
        WebServiceCallback cb = new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle extras) {
                try {
                    // The attendee is saved locally only once the server has accepted the change.
                    // A failure here is only logged.
                    mAttendee.save();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // Flags are passed to User.setUserSettings in the order email, message, phone.
                    // If this throws, finish is skipped and the screen stays open, but the dialog
                    // below is still dismissed.
                    User.setUserSettings(mAttendee.getInt("allowEmail")
                            , mAttendee.getInt("allowMessage"),
                            mAttendee.getInt("allowPhone"));
                    // A successful save closes the settings screen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // runOnUiThread runs the dismissal at once when already on the UI thread and posts
                // it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void webServiceFail(final String errorMessage, Bundle extras) {
                // On failure the dialog is closed and the message shown, but the activity stays
                // open, so the checkbox choices remain on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        TextUtility.showToast(SettingsActivity.this, errorMessage);
                    }
                });
            }
        };

        WebService ws = new JSONRPCWebService(cb);
        // SettingsModule.saveSettings receives the flags in the order email, phone, message, and
        // the result arrives through cb.
        SettingsModule.saveSettings(ws,this.mAttendee.getInt("allowEmail"),
                this.mAttendee.getInt("allowPhone"),
                this.mAttendee.getInt("allowMessage"));
    }

    @Override
    protected void bindContents() {

        // Section headings use the localized key, fall back to the string resource, and are drawn
        // in black at size 16.
        TextUtility.setLocalizedSectionHeaderView(languageHeading, L.LABEL_MY_LANGUAGE, TextUtility.getTextFromResource(this, R.string.LABEL_MY_LANGUAGE), Color.BLACK, 16f);
        TextUtility.setLocalizedSectionHeaderView(settingsHeading, L.LABEL_COMMUNITY_PREFERENCES, TextUtility.getTextFromResource(this, R.string.LABEL_COMMUNITY_PREFERENCES), Color.BLACK, 16f);


        String attendeeName;
        // A logged-out user gets an empty name, which selects the generic greeting below.
        if (User.getUserLoggedIn()) {
            attendeeName = User.getUserName();
        } else {
            attendeeName = "";
        }

        // The generic message gets two arguments, a newline and the app short name. The personal
        // one gets three; for a user named Ana they are {"Ana", "\n", short name}.
        if (TextUtility.isEmpty(attendeeName)) {
            TextUtility.setText(welcomeTextLineTextView,
                    L.formatWithLocalizedKey(SettingsActivity.this, L.LABEL_WELCOME_MESSAGE_GENERIC,
                            R.string.LABEL_WELCOME_MESSAGE_GENERIC,
                            new String[]{"\n", QMSnapEvent.APPLICATION.APP_SHORT_NAME}));

        } else {
            TextUtility.setText(welcomeTextLineTextView,
                    L.formatWithLocalizedKey(SettingsActivity.this, L.LABEL_WELCOME_MESSAGE, R.string.LABEL_WELCOME_MESSAGE,
                            new String[]{attendeeName, "\n", QMSnapEvent.APPLICATION.APP_SHORT_NAME}));
        }

        TextUtility.setLocalizedText(settingsLanguageTextView, L.LABEL_LANGUAGE);
        TextUtility.setLocalizedText(receivingMessagesLabelTextView, L.LABEL_ALLOW_MSG);
        TextUtility.setLocalizedText(showEmailLabelTextView, L.LABEL_DISPLAY_EMAIL);
        TextUtility.setLocalizedText(showPhoneLabelTextView, L.LABEL_DISPLAY_PHONE);

        // Checkbox states come from the attendee's stored flags. handleSaveAction reads them back
        // as 1 for checked and 0 for unchecked.
        receiveMessagesCheckBox.setChecked(mAttendee.getBoolean("allowMessage"));
        displayEmailCheckBox.setChecked(mAttendee.getBoolean("allowEmail"));
        displayPhoneCheckBox.setChecked(mAttendee.getBoolean("allowPhone"));

        // The preferences are made visible first, and the checks below may hide them again.
        mSettingsLayout.setVisibility(LinearLayout.VISIBLE);
        Button logoutButton = (Button) findViewById(R.id.settingsLogoutButton);
        logoutButton.setText(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT));

        // No attendee id and no global login means nobody can own these settings, so the
        // preferences are hidden and the button turns into a login button. The text set here is
        // replaced by the localized label further down.
        if (TextUtility.isEmpty(User.getUserAttendeeId()) && !QMSnapEvent.isGlobalLogin()) {
            mSettingsLayout.setVisibility(LinearLayout.GONE);
            logoutButton.setText("Login");
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time, not at bind time, so the action follows the
                // current state.
                if (!User.getUserLoggedIn()) {
                    handleLoginAction();
                } else {
                    handleLogoutAction();
                }
            }
        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Changing language needs a connection. Any earlier "language" fragment is removed
                // first so two pickers are never stacked. The back stack entry name "language" is
                // what popFragments later pops inclusively.
                if (Globals.isOnline(SettingsActivity.this)) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("language");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    mLanguageSelectionFragment = new AvailableLanguagesFragment();
                    ft.add(R.id.fragmentContainer, mLanguageSelectionFragment, "language");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("language");
                    ft.commit();

                } else {
                    ActivityUtility.showMissingInternetToast(SettingsActivity.this);
                }


            }
        });

        // The button shows the name of the currently selected locale.
        languageButton.setText(MySnapEvent.getSelectedLocaleName());
        RelativeLayout receiveMessagesBox = (RelativeLayout) findViewById(R.id.messageSettings);
        RelativeLayout showEmailBox = (RelativeLayout) findViewById(R.id.showEmailSettings);
        RelativeLayout showPhoneBox = (RelativeLayout) findViewById(R.id.showPhoneSettings);


        // The messaging row needs both the Messaging component and its setting flag. The email and
        // phone rows depend only on their own flags.
        if (QMComponent.componentsContain("Messaging") && Globals.SETTINGS.SETTINGS_RECEIVE_MESSAGES) {
            receiveMessagesBox.setVisibility(View.VISIBLE);
        } else {
            receiveMessagesBox.setVisibility(View.GONE);
        }

        if (Globals.SETTINGS.SETTINGS_SHOW_EMAIL) {
            showEmailBox.setVisibility(View.VISIBLE);
        } else {
            showEmailBox.setVisibility(View.GONE);
        }

        if (Globals.SETTINGS.SETTINGS_SHOW_PHONE) {
            showPhoneBox.setVisibility(View.VISIBLE);
        } else {
            showPhoneBox.setVisibility(View.GONE);
        }


        // mLogoutButton comes from the same view id as logoutButton. This block therefore resets
        // its text to the logout label and replaces its listener.
        if ((mLogoutButton != null)) {
            TextUtility.setText(mLogoutButton, L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT));
            mLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!User.getUserLoggedIn()) {
                        handleLoginAction();
                    } else {
                        handleLogoutAction();
                    }
                }
            });

        }


        // Same condition as above; it replaces the plain "Login" text with the localized login
        // label, using the resource string as fallback.
        if (TextUtility.isEmpty(User.getUserAttendeeId()) && !QMSnapEvent.isGlobalLogin()) {
            TextUtility.setText(logoutButton, L.getString(L.BUTTON_LOGIN, getString(R.string.BUTTON_LOGIN)));
        }


        // Runs after the visibility settings above, so it wins over them. Without global login and
        // with settings disabled, both the preferences and the logout button are hidden.
        if (!QMSnapEvent.isGlobalLogin() && !QMSnapEvent.isSettingsEnabled()) {
            TextUtility.setViewVisibility(mSettingsLayout, View.GONE);
            TextUtility.setViewVisibility(mLogoutButton, View.GONE);
        }


        bindDevEasterButtons();
    }

    /**
     * Each press appends its key to mDevEasterKeyLog and then checks the sequence.
     */
    private void bindDevEasterButtons() {
        mButtonDevEasterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevEasterKeyLog.add(QMDeveloperSettingsFragmentActivity.DEV_EASTER_KEYS.left);
                checkDevEasterCombination();
            }
        });

        mButtonDevEasterRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevEasterKeyLog.add(QMDeveloperSettingsFragmentActivity.DEV_EASTER_KEYS.right);
                checkDevEasterCombination();
            }
        });
    }

    // Once enough keys were pressed, opens the developer settings if they match the unlock combination.
    private void checkDevEasterCombination() {
        // The sequence is checked only at the exact length. With a four-key combination, the
        // fourth press is checked and the log is cleared whether it matched or not, so a wrong
        // attempt starts again from zero.
        if (mDevEasterKeyLog.size() == QMDeveloperSettingsFragmentActivity.DEV_EASTER_UNLOCK_COMBINATION.length) {
            boolean deveasterUnlocked = QMDeveloperSettingsFragmentActivity.checkDevEasterUnlockCombination(mDevEasterKeyLog);
            if (deveasterUnlocked) {
                // Opens the developer settings screen with no extras.
                launchDetailsActivity(null, "SettingsDeveloper");
            }
            mDevEasterKeyLog.clear();
        }
    }

    /**
     * The welcome line uses the primary colour, bold, two units above the default size (a default
     * of 14 gives 16). The three labels use the secondary colour, bold, at the default size.
     */
    @Override
    protected void styleViews() {
        welcomeTextLineTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(welcomeTextLineTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
        welcomeTextLineTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        receivingMessagesLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(receivingMessagesLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        receivingMessagesLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        showEmailLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(showEmailLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        showEmailLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        showPhoneLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(showPhoneLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        showPhoneLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextUtility.setTextStyle(languageButton,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getButtonTextColor(),
                Typeface.BOLD);
    }

    /**
     * Logs out, reports a "Logon" analytics event and opens ApplicationStart with the show-login
     * bundle. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ApplicationStart in the
     * task. The logout dialog's positive button repeats these steps.
     */
    private void handleLogoutAction() {
        User.logout(SettingsActivity.this);
        QMAnalyticsHelper.reportAnalytics(this, "Logon", "success:secondary", "");
        launchDetailsActivity(ApplicationStart.getShowLoginIntentBundle(-1), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Starts the login screen with request code 56, forwarding this activity's extras, and then
     * closes this screen.
     */
    private void handleLoginAction() {
        if (!User.getUserLoggedIn()) {
            launchDetailsActivityForResult(this, getIntent().getExtras(), "LoginDetails", 56);
            finish();
        }
    }

    /**
     * When offline it only shows a toast and nothing changes. Otherwise mAttendee is updated in
     * memory before the request, so its flags stay changed even if the server rejects them.
     */
    private void handleSaveAction() {
        if (Globals.isOnline(SettingsActivity.this)) {
            dialog = ProgressDialog.show(SettingsActivity.this, null, L.getString(SettingsActivity.this, L.ALERT_SAVING, R.string.ALERT_SAVING), true);


            // For example, messages checked, email unchecked and phone checked give
            // allowMessage=1, allowEmail=0, allowPhone=1, which formats as
            // "attendeeId=<id>&allowEmail=0&allowPhone=1&allowMessage=1".
            mAttendee.setValue("allowMessage", receiveMessagesCheckBox.isChecked() ? 1 : 0);
            mAttendee.setValue("allowEmail", displayEmailCheckBox.isChecked() ? 1 : 0);
            mAttendee.setValue("allowPhone", displayPhoneCheckBox.isChecked() ? 1 : 0);

            String attendeeId = User.getUserAttendeeId();
            String params = String.format(SETTINGS_URL_PARAMS, attendeeId, mAttendee.getInt("allowEmail"), mAttendee.getInt("allowPhone"), mAttendee.getInt("allowMessage"));
            saveSettings(params);

        } else {
            ActivityUtility.showMissingInternetToast(SettingsActivity.this);
        }
    }

    /**
     * Called after a language download finishes or fails, so the title is set again.
     */
    @Override
    public void refresh() {
        super.refresh();
        setTitle();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The cancel button has an empty listener; AlertDialog dismisses itself when any of
            // its buttons is clicked.
            case DIALOG_LOGOUT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(L.getString(this, L.BUTTON_LOGOUT,
                                R.string.BUTTON_LOGOUT))
                        .setMessage(
                                L.getString(
                                        this,
                                        L.LABEL_LOGOUT_CONFIRMATION,
                                        R.string.LABEL_LOGOUT_CONFIRMATION))
                        .setPositiveButton(
                                L.getString(this, L.BUTTON_LOGOUT,
                                        R.string.BUTTON_LOGOUT),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        User.logout(SettingsActivity.this);
                                        QMAnalyticsHelper.reportAnalytics(SettingsActivity.this, "Logon", "success:secondary", "");
                                        launchDetailsActivity(ApplicationStart.getShowLoginIntentBundle(-1), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                })
                        .setNegativeButton(
                                L.getString(this, L.BUTTON_CANCEL,
                                        R.string.BUTTON_CANCEL),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Looks up all view fields, decides whether the language container is visible, and finds the
     * developer buttons. bindContents depends on these fields.
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mSettingsLayout = (LinearLayout) findViewById(R.id.settingsSectionLayout);
        settingsHeading = (ViewGroup) findViewById(R.id.communityHeading);
        languageHeading = (ViewGroup) findViewById(R.id.languageHeading);
        welcomeTextLineTextView = (TextView) findViewById(R.id.settingsWelcomeText);
        receivingMessagesLabelTextView = (TextView) findViewById(R.id.settingsReceiveMessagesLabel);
        showEmailLabelTextView = (TextView) findViewById(R.id.showEmailLabel);
        showPhoneLabelTextView = (TextView) findViewById(R.id.showPhoneLabel);
        languageButton = (Button) findViewById(R.id.languageButton);
        settingsLanguageTextView = (TextView) findViewById(R.id.settingsLanguageTextView);
        receiveMessagesCheckBox = (CheckBox) findViewById(R.id.settingsMessageCheckBox);
        displayEmailCheckBox = (CheckBox) findViewById(R.id.settingsEmailCheckBox);
        displayPhoneCheckBox = (CheckBox) findViewById(R.id.settingsPhoneCheckBox);
        mLanguageContainer = ((ViewGroup) findViewById(R.id.languageContainer));
        // This uses the container's visibility before it is recomputed below. bindContents sets
        // the button text again in any case.
        if (mLanguageContainer.getVisibility() == View.VISIBLE) {
            languageButton.setText(MySnapEvent.getSelectedLocaleName());
        }
        mLogoutButton = (Button) findViewById(R.id.settingsLogoutButton);



        // The language container appears only when locales are enabled, a current event exists and
        // it has more than one locale language. A single language hides it, because there is
        // nothing to switch to.
        if (QMSnapApp.isLocaleEnabled()) {
            MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
            JSONObject locales = null;
            if (event != null) {
                locales = event.getLocaleLanguages();
                event.invalidate();
            }

            if ((locales != null) && (locales.length() > 1)) {
                mLanguageContainer.setVisibility(View.VISIBLE);
            } else {
                mLanguageContainer.setVisibility(View.GONE);
            }
        } else {
            // don't show container if config setting is turned off
            mLanguageContainer.setVisibility(View.GONE);
        }
        // Initial helper. onLocaleSelected replaces it with a new one registered with dbListener.
        mReceiverHelper = new DownloadReceiverHelper(this);

        mButtonDevEasterLeft = (Button) findViewById(R.id.settingsDevButtonLeft);
        mButtonDevEasterRight = (Button) findViewById(R.id.settingsDevButtonRight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mAttendee != null) {
            this.mAttendee.invalidate();
        }
    }

    /**
     * popFragments sets isCallBackInterrupted when the blocker was not resumed. The deferred back
     * navigation runs once here and the flag is cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isCallBackInterrupted) {
            onBackPressed();
            isCallBackInterrupted = false;
        }
    }

    /**
     * Blocker created in onLocaleSelected; it receives download progress and its presence marks a
     * download in progress.
     */
    private UiBlockerFragment mBlockerFragment;
    private ViewGroup mLanguageContainer;


    /**
     * Registered in onLocaleSelected. Each terminal callback except "no update" unregisters the
     * receivers, so one listener serves one language change.
     */
    private DownloadReceiverHelper.OnDownloadStatusChangedListener dbListener = new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
        @Override
        public void onDownloadFinished(Intent intent) {

            // On success the picker and blocker are removed, the receivers are dropped, and the
            // screen is refreshed in the new language.
            popFragments();

            mReceiverHelper.unregisterReceivers();
            refresh();
        }

        @Override
        public void onDownloadNoUpdate() {

        }

        @Override
        public void onDownloadProgressChange(Intent intent, int percent) {
            // Progress is forwarded only when a blocker exists; otherwise it is ignored.
            if (mBlockerFragment != null) {
                mBlockerFragment.updateProgress(percent);
            }
        }

        @Override
        public void onDownloadFailed(Intent intent, String message) {
            mReceiverHelper.unregisterReceivers();
            popFragments();
            // The selection is reset to the locale in effect, undoing the choice that failed to
            // download.
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());
            refresh();
            TextUtility.showToast(SettingsActivity.this, L.getString(SettingsActivity.this, L.ALERT_WIFI, R.string.ALERT_CONNECTION_ERROR_MESSAGE));

        }

        @Override
        public void onDownloadCanceled() {
            // Unlike the failure path this pops nothing, since handleBackAction already removed
            // the blocker when it requested the cancel. The selection is still reset to the
            // current locale.
            mReceiverHelper.unregisterReceivers();
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());
            TextUtility.showToast(SettingsActivity.this, "Change language canceled.");

        }
    };
    private AvailableLanguagesFragment mLanguageSelectionFragment;
    /**
     * Set when popFragments cannot pop because the blocker is not resumed; cleared in onStart.
     */
    private boolean isCallBackInterrupted = false;

    /**
     * Popping "language" inclusively removes the picker and every entry added after it, including
     * the blocker. The pop is deferred while the blocker exists but is not resumed, so the back
     * stack is left unchanged while the activity is not in the foreground.
     */
    private void popFragments() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment uiBlockerFragment = fm.findFragmentByTag(UiBlockerFragment.TAG);
        if (uiBlockerFragment != null && uiBlockerFragment.isResumed()) {
            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (uiBlockerFragment != null) {
            // The blocker is not resumed; go back once the activity starts again.
            isCallBackInterrupted = true;
        } else {
            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onLocaleSelected(Locale locale) {
        // A new helper is created and registered for each selection, so the listener tracks the
        // download for this locale.
        mReceiverHelper = new DownloadReceiverHelper(SettingsActivity.this);
        mReceiverHelper.registerWithDatabaseDownloadReceiver(dbListener);
        FragmentManager fm = getSupportFragmentManager();
        // Blocks the whole layout with a non-cancelable progress message and keeps the fragment
        // for progress updates. The flag stored below records that the locale was changed.
        mBlockerFragment = UiBlockerFragment.block(fm, R.id.layout, false, L.getString(SettingsActivity.this, L.ALERT_SETTING_LANGUAGE, R.string.LABEL_SETTING_LANGUAGE));
        QMSharedPreferenceUtility.putBooleanSharedPreferences(SettingsActivity.this, "applicationHasChangedLocale", true);
    }

    @Override
    public void onLocaleListLoaded(ArrayList<Locale> locales) {
        // A null or empty list shows a toast on the UI thread; otherwise nothing happens here.
        if (locales == null || locales.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingsActivity.this, L.getString(SettingsActivity.this, L.ALERT_NO_LOCALES_MESSAGE, R.string.ALERT_NO_LOCALES_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stops at the first save item. It is hidden while the picker occupies fragmentContainer
        // and visible when the picker is not visible. For any other fragment, or none, it keeps
        // the visibility set in onCreateOptionsMenu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.save) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (frag instanceof AvailableLanguagesFragment) {
                    boolean visible = !frag.isVisible();
                    item.setVisible(visible);
                }
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isLanguageSelectionFragmentActive() {
        // True only when a fragment tagged "language" exists and is currently visible.
        Fragment languageFragment = getSupportFragmentManager().findFragmentByTag("language");
        return languageFragment == null ? false : languageFragment.isVisible();

    }

    private boolean isLanguageDownloading() {
        // A visible blocker fragment is taken to mean a language download is in progress.
        Fragment languageDownloadUIBlockerFrag = getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG);
        return languageDownloadUIBlockerFrag == null ? false : languageDownloadUIBlockerFrag.isVisible();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Only the first back event is consumed; a held key's repeats are ignored. Every other key
        // returns false without calling the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handleBackAction();
            res = true;
        }
        return res;
    }

    /**
     * The back key and the home button share this order: cancel a running download first, else
     * close the picker, else close the screen.
     */
    private void handleBackAction() {
        if (isLanguageDownloading()) {
            // Cancelling means starting DatabaseUpdateService with the cancel flag. The blocker is
            // removed right away instead of waiting for the cancel callback.
            Intent intent = new Intent(this, DatabaseUpdateService.class);
            intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
            this.startService(intent);
            UiBlockerFragment.unblock(getSupportFragmentManager());

        } else if (isLanguageSelectionFragmentActive()) {
            popFragments();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save visibility comes from getMenuItemIsVisible, which ties it to the login state.
        getMenuInflater().inflate(
                R.menu.menu_my_profile, menu);
        updateOptionsMenuTitle(menu);
        MenuItem saveItem = menu
                .findItem(R.id.save);
        if (saveItem != null) {
            saveItem.setVisible(
                    getMenuItemIsVisible(saveItem
                            .getItemId(), null));
        }
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId, QMHeader qmHeader) {
        boolean visible;
        switch (menuItemId) {

            case R.id.save: {
                // Only a logged-in user has settings to save, so the save item is shown only then.
                visible = User.getUserLoggedIn();
                break;
            }
            default:
                visible = super.getMenuItemIsVisible(menuItemId, qmHeader);
                break;
        }
        return visible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Home and save are handled here and reported as handled; other items go to the
        // superclass, which decides the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackAction();
                break;
            case R.id.save:
                handleSaveAction();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
