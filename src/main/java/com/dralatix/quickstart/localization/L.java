/*
 * Maps enum keys to display text and fills `{n}` placeholders in that text. The static `getString`
 * overloads resolve a key by reading `UiString` only when locale support is on. If no non-empty
 * value comes back, they fall back to a caller's default string or Android string resource. When a
 * developer flag is set, the key name itself is shown instead of any text. The `format` and
 * `formatWithLocalizedKey` methods run the resolved text through `MessageFormat`. All lookups
 * share one static flag, which is read once from shared preferences unless `setLocaleKeyIndicator`
 * ran earlier, so `Globals.context` must be usable by the first lookup in that case.
 */
package com.dralatix.quickstart.localization;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.UiString;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.text.MessageFormat;

import net.sqlcipher.database.SQLiteException;

/**
 * Each constant's name, as returned by the enum's `toString` (not overridden here), is the exact
 * key passed to `UiString.getValue`. Renaming a constant changes the key that is looked up.
 * Mixed-case names such as `BUTTON_ADD_Exhibitor` are matched exactly as written.
 */
public enum L {

    ALERT_ADD_MESSAGE,
    ALERT_ALERT_TITLE,
    ALERT_APP_EXIT_MESSAGE,
    ALERT_APP_DOWNLOADED_TITLE,
    ALERT_ATTENDEE_ADD_TO_CONTACT_MESSAGE,
    ALERT_ATTENDEE_SUCCESSFULLY_ADDED_MESSAGE,
    ALERT_CALL_NUMBER,
    ALERT_CANCELLING,
    ALERT_CANNOT_CALL_MESSAGE,
    ALERT_CELLULAR,
    ALERT_CHECK_EMAIL_FOR_PASSWORD_MESSAGE,
    ALERT_COMPONENT_EMPTY_MESSAGE,
    ALERT_CONFIRM_TITLE,
    ALERT_CONFIRM_SUBMIT_SURVEY,
    ALERT_CONNECTING,
    ALERT_CONNECTION_ERROR_TITLE,
    ALERT_CONNECTION_ERROR_MESSAGE,
    ALERT_DATABASE_APPLYING_UPDATES_MESSAGE,
    ALERT_DATABASE_DOWNLOAD,
    ALERT_DATABASE_UPDATE_MESSAGE,
    ALERT_DELETE_CONFIRM_MESSAGE,
    ALERT_CHECKING_FOR_UPDATES,
    ALERT_DATABASE_DOWNLOADING_UPDATES_MESSAGE,
    ALERT_DISCLAIMER_MESSAGE,
    ALERT_DOWNLOADING,
    ALERT_DOWNLOADING_FILE,
    ALERT_EMPTY_POST,
    ALERT_ENTER_ANSWER_MESSAGE,
    ALERT_ENTERCODE_BODY,
    ALERT_ERROR_MESSAGE,
    ALERT_ERROR_SUBMITTING_CONTENT,
    ALERT_ERROR_TITLE,
    ALERT_ENABLE_ACCESS_SETTINGS_MESSAGE,
    ALERT_ENTER_EMAIL_ADDRESS_MESSAGE,
    ALERT_EVENT_ID_INVALID_TITLE,
    ALERT_EVENT_ID_INVALID_MESSAGE,
    ALERT_EVENT_QR_CODE_INVALID_TITLE,
    ALERT_EVENT_QR_CODE_INVALID_MESSAGE,
    ALERT_EVENT_ID_MISSING_MESSAGE,
    ALERT_EVENT_EXISITING_MESSAGE,
    ALERT_EVENT_OPTIONS_TITLE,
    ALERT_EXISTING_EVENT,
    ALERT_FAILED_TITLE,
    ALERT_FIELD_MISSING_TITLE,
    ALERT_INITIALIZING,
    ALERT_LOADING_MESSAGE,
    ALERT_LOGIN_FAILED_TITLE,
    ALERT_LOGIN_INCORRECT_MESSAGE,
    ALERT_LOGIN_MISSING_FIELDS_MESSAGE,
    ALERT_LOGIN_REQUIRED_MESSAGE,
    ALERT_LOGGING_IN_MESSAGE,
    ALERT_MAP_DOWNLOAD_ERROR_MESSAGE,
    ALERT_MAP_LOADING_MESSAGE,
    ALERT_MAP_LOADED,
    ALERT_MESSAGE_CACHED,
    ALERT_MESSAGE_SENT,
    ALERT_EMPTY_MESSAGE,
    ALERT_MY_ATTENDEES_ADD_MESSAGE,
    ALERT_MY_ATTENDEES_TITLE,
    ALERT_MY_BRIEFCASE_ADD_MESSAGE,
    ALERT_MY_BRIEFCASE_REMOVE_MESSAGE,
    ALERT_MY_BRIEFCASE_TITLE,
    ALERT_MY_COMPONENT_EMPTY_MESSAGE,
    ALERT_MY_COMPONENT_EMPTY_SUBTEXT,
    ALERT_MY_COMPONENT_EMPTY_SUBTEXT1,
    ALERT_MY_EXHIBITORS_TITLE,
    BUTTON_ADD_Exhibitor,
    ALERT_MY_EXHIBITORS_ADD_MESSAGE,
    ALERT_MY_EXHIBITORS_LOGIN_REQUIRED_MESSAGE,
    ALERT_MY_EXHIBITORS_REMOVE_MESSAGE,
    ALERT_MY_DOCUMENTS_TITLE,
    ALERT_MY_DOCUMENTS_ADD_MESSAGE,
    ALERT_MY_DOCUMENTS_REMOVE_MESSAGE,
    ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_MY_SCHEDULE_ADD_MESSAGE,
    ALERT_MY_SCHEDULE_NOT_LOGGED_IN_MESSAGE,
    ALERT_MY_SCHEDULE_REMOVE_MESSAGE,
    ALERT_MY_SCHEDULE_TITLE,
    ALERT_MY_SCHEDULE_UPDATE_ERROR_MESSAGE,
    ALERT_MSG_MISSING_ATTENDEE_MESSAGE,
    ALERT_MSG_UPDATE_ERROR_MESSAGE,
    ALERT_NO,
    ALERT_NO_COMPONENT_AVAILABLE,
    ALERT_NO_MEETINGS_MESSAGE,
    ALERT_WIFI,
    ALERT_NO_CONNECTION_TITLE,
    ALERT_NO_DETAILS_MESSAGE,
    ALERT_NO_EMAIL_CLIENT_MESSAGE,
    ALERT_NO_ICAL_ACCESS_TITLE,
    ALERT_NO_LOCALES_MESSAGE,
    ALERT_NO_RESULTS_MESSAGE,
    ALERT_PASSWORD_REQUIRED_MESSAGE,
    ALERT_PHOTO_UPLOAD_MESSAGE,
    ALERT_PHOTO_SIZE_TOO_BIG,
    ALERT_PSW_INVALID_TITLE,
    ALERT_PSW_MISSING_MESSAGE,
    ALERT_QA_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QA_EMPTY_TITLE,
    ALERT_QA_EMPTY_MESSAGE,
    ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE,
    ALERT_CANCEL_MEETING_MESSAGE,
    ALERT_QUICKMEETINGS_CANCEL_TITLE,
    ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE,
    ALERT_QUICKMEETINGS_MESSAGE_PERSON_IN_LIST,
    ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE,
    ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE,
    ALERT_QUICKMEETINGS_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QUICKMEETINGS_RESPONSE_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_QUESTION_CANCEL_MEETING_MESSAGE,
    ALERT_QRCODE_INVALID_MESSAGE,
    ALERT_QRCODE_INVALID_TITLE,
    ALERT_SAVING,
    ALERT_SENDING,
    ALERT_LOST_CHANGE_MESSAGE,
    ALERT_REMOVE_MESSAGE,
    ALERT_SENDING_RESPONSE_MESSAGE,
    ALERT_SESSION_QA_SUBMITTED_MESSAGE,
    ALERT_SESSION_QA_SUBMIT_FAILED,
    ALERT_SETTING_LANGUAGE,
    ALERT_SNAP_EVENT_DEL_MESSAGE,
    ALERT_SNAP_LOOKING_FOR_EVENT_MESSAGE,
    ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,
    ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
    ALERT_SPEAKOUT_DELETE_POST_MESSAGE,
    ALERT_SPEAKOUT_EMPTY_MESSAGE,
    ALERT_SPEAKOUT_POST_MESSAGE,
    ALERT_SPEAKOUT_CLOSE_WITHOUT_SAVING_MESSAGE,
    ALERT_SPEAKOUT_UNABLE_TO_DELETE_MESSAGE,
    ALERT_SPEAKOUT_UNABLE_TO_RETRIEVE_MESSAGE,
    ALERT_START_DOWNLOADING,
    ALERT_SUCCESS_TITLE,
    ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE,
    ALERT_TWITTER_LOGOUT,
    ALERT_TWITTER_SEND_SUCCESS,
    ALERT_TWITTER_SEND_FAIL,
    ALERT_VERIFYING_EVENT_ID,
    ALERT_VIEW_ONLINE,
    ALERT_WARNING_TITLE,
    ALERT_XML_NOT_FOUND_TITLE,
    ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
    ALERT_YES,
    BODY_DELETE_NOTE,
    BUTTON_ACCEPT,
    BUTTON_ADD_NOTE,
    BUTTON_ADD_TO_CALENDAR,
    BUTTON_ADD_TO_MYSCHEDULE,
    BUTTON_AGREE,
    BUTTON_ACK,
    BUTTON_ADD_ATTENDEE,
    BUTTON_ADD_CONTACT,
    BUTTON_ADD_TO_BRIEFCASE,
    BUTTON_CALL,
    BUTTON_CANCEL,
    BUTTON_CANCEL_MEETING,
    BUTTON_CHANGE,
    BUTTON_COMPOSE_MESSAGE,
    BUTTON_DECLINE,
    BUTTON_DECLINE_MSG,
    BUTTON_DELETE,
    BUTTON_DISAGREE,
    BUTTON_DISCARD,
    BUTTON_DONE,
    BUTTON_DOWNLOAD,
    BUTTON_EDIT_NOTES,
    BUTTON_EMAIL,
    BUTTON_EVENT_ID,
    BUTTON_EXPORT_NOTES,
    BUTTON_FORGOT_PWD,
    BUTTON_FIND,
    BUTTON_FIND_EVENTS,
    BUTTON_FULL_SCHEDULE,
    BUTTON_INVITE_TO_MEETING,
    BUTTON_LEFT,
    BUTTON_LOGIN,
    BUTTON_LOGOUT,
    BUTTON_OK,
    BUTTON_REMOVE_SCHEDULE,
    BUTTON_PHONE,
    BUTTON_PHOTO_UPLOAD,
    BUTTON_POST,
    BUTTON_QA,
    BUTTON_REMOVE_BRIEFCASE,
    BUTTON_REMOVE_FROM_MY_SCHEDULE,
    BUTTON_RIGHT,
    BUTTON_SAVE,
    BUTTON_SCAN_A_CODE,
    BUTTON_SEARCH,
    BUTTON_SEND,
    BUTTON_CLEAR,
    BUTTON_SEND_A_MESSAGE,
    BUTTON_SHARE,
    BUTTON_SUBMIT,
    BUTTON_TITLE,
    BUTTON_WEBSITE,
    BUTTON_NO_EMAIL,
    BUTTON_NO_PHONE,
    BUTTON_UNLOCK,
    BUTTON_VIEW_DOCUMENT,
    BUTTON_VIEW_PROFILE,
    BUTTON_INVITE_TO_FACETIME,
    HEADING_INVITE_ATTENDEES,
    LABEL_ABOUT,
    LABEL_ACCEPTED,
    LABEL_ACTIVITY_INDICATOR_AUTHORIZE,
    LABEL_ACTIVITY_INDICATOR_LOAD_MAP,
    LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO,
    LABEL_ADMIN,
    LABEL_ADD_EVENTS_ABOVE,
    LABEL_ADD_TO_COMPONENT,
    LABEL_ADDRESS,
    LABEL_ALLOW_MSG,
    LABEL_APPLYING_UPDATES,
    LABEL_ATTENDEE,
    LABEL_ATTENDEES,
    LABEL_BOOTH_NUMBER,
    LABEL_COMMUNITY_PREFERENCES,
    LABEL_CANCELLED,
    LABEL_COMPANY,
    LABEL_COMPOSE_MESSAGE,
    LABEL_CONFIRM,
    LABEL_CONTACT,
    LABEL_COUNTRY,
    LABEL_CURRENT,
    LABEL_DECLINED,
    LABEL_DECLINE_MEETING_TITLE,
    LABEL_DESCRIPTION,
    LABEL_DETAILS,
    LABEL_DOWNLOAD,
    LABEL_EDIT,
    LABEL_EDIT_MY_NOTE_TITLE,
    LABEL_EMPTY_ARTICLES,
    LABEL_EMPTY_DOCUMENTS_TITLE,
    LABEL_EMPTY_DOCUMENTS_MESSAGE,
    LABEL_EMPTY_GALLERY_TITLE,
    LABEL_EMPTY_GALLERY_MESSAGE,
    LABEL_EMPTY_MY_DOCUMENT_TITLE,
    LABEL_EMPTY_MY_BRIEFCASE_MESSAGE,
    LABEL_EMPTY_MY_SCHEDULE_TITLE,
    LABEL_EMPTY_MY_SCHEDULE_MESSAGE,
    LABEL_EMPTY_MY_EXHIBITORS_TITLE,
    LABEL_EMPTY_MY_EXHIBITORS_MESSAGE,
    LABEL_EMPTY_MY_NOTES_TITLE,
    LABEL_EMPTY_MY_NOTES_MESSAGE,
    LABEL_EMPTY_POLLS_TITLE,
    LABEL_EMPTY_POLLS_MESSAGE,
    LABEL_EMPTY_QUICKMEETINGS_TITLE,
    LABEL_EMPTY_SURVEYS_TITLE,
    LABEL_EMPTY_WHATS_ON_TITLE,
    LABEL_EMPTY_WHATS_ON_MESSAGE,
    LABEL_EMPTY_SPEAKERS,
    LABEL_EMPTY_SPEAKOUT_MESSAGE,
    LABEL_EMPTY_SPEAKOUT_TITLE,
    LABEL_EMPTY_SPONSORS,
    LABEL_ENTER_DECLINE_MESSAGE,
    LABEL_ENTER_NAME,
    LABEL_ENTER_YOUR_ANSWER,
    LABEL_DAY_AGO,
    LABEL_DAYS_AGO,
    LABEL_DISPLAY_EMAIL,
    LABEL_DISPLAY_PHONE,
    LABEL_DOCUMENTS,
    LABEL_DATE,
    LABEL_DELETE,
    LABEL_DOWNLOAD_IN_PROGRESS,
    LABEL_EMAIL,
    LABEL_ENTER_YOUR_NOTE,
    LABEL_ENDS,
    LABEL_EVENT,
    LABEL_EVENTS_HEADER,
    LABEL_FILTER,
    LABEL_FORWARD,
    LABEL_FUTURE,
    LABEL_GAME_CHECKIN_PIN_INSTRUCTION,
    LABEL_GAME_CHECKIN_TITLE,
    LABEL_GAME_ENTER_PIN,
    LABEL_GAME_LEADERBOARD_TITLE,
    LABEL_GAME_RULES_TITLE,
    LABEL_GENERAL,
    LABEL_GENERAL_NOTES,
    LABEL_HAPPENING_NOW,
    LABEL_HOME,
    LABEL_HOUR_AGO,
    LABEL_HOURS_AGO,
    LABEL_INBOX,
    LABEL_INFO,
    LABEL_INVALID_QR,
    LABEL_INVALID_QR_MSG,
    LABEL_INVITATION_FROM,
    LABEL_INVITATION_RESPONSE,
    LABEL_INVITE_RESPONSES_TITLE,
    LABEL_INVITES_TITLE,
    LABEL_INVITEES_TITLE,
    LABEL_LANGUAGE,
    LABEL_LOADING,
    LABEL_LOCATION,
    LABEL_LOGIN,
    LABEL_LOGIN_REQUIRED,
    LABEL_LOGOUT,
    LABEL_LOGOUT_CONFIRMATION,
    LABEL_MAP,
    LABEL_MEETING_INVITES_TITLE,
    LABEL_EMPTY_MEETINGS,
    LABEL_MESSAGE_UNREAD_NOTIFICATION,
    LABEL_MODIFIED_ON,
    LABEL_MINUTE_AGO,
    LABEL_MINUTES_AGO,
    LABEL_MY_LANGUAGE,
    LABEL_MY_NOTES,
    LABEL_MY_SCHEDULE,
    LABEL_MEETINGS,
    LABEL_NEW_NOTE,
    LABEL_NEW_NOTES,
    LABEL_NEW_POST_TITLE,
    LABEL_NOTIFICATIONS_FROM,
    LABEL_NOTIFICATION_DOWNLOAD_FAIL,
    LABEL_NOTIFICATION_DOWNLOAD_COMPLETE,
    LABEL_NOTIFICATION_UPDATE_COMPLETE,
    LABEL_NOTIFICATION_FILE_DOWNLOAD_TITLE,
    LABEL_NOTIFICATION_FILE_DOWNLOAD_MSG,
    LABEL_NO_DETAILS_AVAILABLE,
    LABEL_NO_EVENTS,
    LABEL_NO_EVENTS_AVAILABLE_NOW,
    LABEL_NO_TWEETS,
    LABEL_TWITTER_UNAVAILABLE,
    LABEL_NOTES,
    LABEL_PAST,
    LABEL_PASSWORD,
    LABEL_PENDING,
    LABEL_PHONE,
    LABEL_PHOTO_DESCRIPTION,
    LABEL_PHOTO_PREVIEW,
    LABEL_PHOTO_UPLOAD,
    LABEL_POLLS,
    LABEL_POLL_COMPLETE,
    LABEL_PROGRESS,
    LABEL_PROGRESS_SUBMITTING,
    LABEL_PRIVACY_ON,
    LABEL_PULL_REFRESH,
    LABEL_REFRESH,
    LABEL_RELEASE_REFRESH,
    LABEL_RETWEET,
    LABEL_REMOVE,
    LABEL_REMOVE_FROM_COMPONENT,
    LABEL_REPLY,
    LABEL_SCAN,
    LABEL_SNAP_ENTER_ID,
    LABEL_SEARCH,
    LABEL_SEARCH_BOOTH,
    LABEL_SEARCH_BY,
    LABEL_SEARCH_COMPANY,
    LABEL_SEARCH_COUNTRY,
    LABEL_SEARCH_EVENT_PLACEHOLDER,
    LABEL_SEARCH_LOCATION,
    LABEL_SELECT_LANGUAGE,
    LABEL_SEARCH_NAME,
    LABEL_SEARCH_SPONSOR,
    LABEL_SEARCH_NO_RESULTS,
    LABEL_SEARCH_MESSAGE_FROM,
    LABEL_SEARCH_MESSAGE_SUBJECT,
    LABEL_SEARCH_MESSAGE_TO,
    LABEL_SECOND_AGO,
    LABEL_SECONDS_AGO,
    LABEL_SENT_CONFIRMATION,
    LABEL_SESSION,
    LABEL_SESSION_QA_INSTRUCTIONS,
    LABEL_SESSIONS,
    LABEL_SETTINGS,
    LABEL_SNAP_ADD_EVENTS,
    LABEL_STARTING_SOON,
    LABEL_STARTS,
    LABEL_SENT,
    LABEL_SESSION_QA_TITLE,
    LABEL_SESSION_QA_QUESTION,
    LABEL_SNAP_FIND_EVENTS,
    LABEL_SNAP_NO_EVENTS,
    LABEL_SPEAKER,
    LABEL_SPEAKOUT_MESSAGE,
    LABEL_SUBJECT,
    LABEL_SUBJECT_TITLE,
    LABEL_SURVEYS,
    LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION,
    LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION,
    LABEL_SURVEY_COMPLETE,
    LABEL_TITLE,
    LABEL_TIME,
    LABEL_TO,
    LABEL_TWEET_TITLE,
    LABEL_TWITTER_LOGOUT,
    LABEL_UNABLE_TO_SEND_SURVEY,
    LABEL_UPLOADING,
    LABEL_UPLOAD_PHOTO_TITLE,
    LABEL_UPLOAD_PHOTO_DISCLAIMER,
    LABEL_USERNAME,
    LABEL_WEBSITE,
    LABEL_WELCOME_MESSAGE,
    LABEL_WELCOME_MESSAGE_GENERIC,
    LABEL_WHO,
    LABEL_YES,
    LABEL_NO,
    ALERT_QRCODE_SCAN_MESSAGE,
    LABEL_YOUR_SCORE,
    LABEL_SCORE,
    NOTIFICATION_Inviting_Attendee,
    DIALOG_UPLOAD_PHOTO,
    OPTION_CAPTURE_PHOTO,
    OPTION_CHOOSE_FROM_GALLERY,
    MESSAGE_MISSING_FIELDS,
    MESSAGE_INCONSISTENT_TIME,
    NOTIFICATION_ACKNOWLEDGING,
    SNAP_ADD_EVENT_BUTTON,
    SNAP_ID_CODE_DESCRIPTION,
    SNAP_ID_CODE_HINT,
    SNAP_LOOKING_FOR_EVENT,
    SNAP_UNLOCKING_EVENT_MSG,
    SNAP_PWD_REQUIRED,
    /**
     * These lower-camel-case constants are used as keys verbatim, just like the upper-case ones;
     * their case is part of the key.
     */
    componentSpeakersTitle,
    componentSurveysTitle,
    componentDocumentsTitle;


    /**
     * Tri-state flag shared by every lookup. Null means the preference has not been read yet, true
     * means lookups return raw key names, and false means normal localized lookup.
     */
    private static Boolean SHOW_LOCALE_KEY_IND;

    /**
     * Once this sets a non-null value, `getString` no longer consults the
     * `settingDev_showLocaleKey` preference, so the explicit setting wins for the rest of the
     * process.
     */
    public static void setLocaleKeyIndicator(boolean showLocaleKey) {
        SHOW_LOCALE_KEY_IND = showLocaleKey;
    }

    /**
     * Returns String value associated with the provided name. If a matching value is not found, an empty String is returned.
     *
     * @param context context
     * @param name    name
     * @return localized string or an empty String
     */
    public static String getString(Context context, L name) {
        // The context argument is not used; the result is the same as `getString(name)`, with an
        // empty string when nothing is found.
        return getString(name, "");
    }

    /**
     * Returns String value associated with the provided name. If a matching value is not found, an empty String is returned.
     *
     * @param name name
     * @return localized string or an empty String
     */
    public static String getString(L name) {
        return getString(name, "");
    }

    /**
     * Returns String value associated with the provided name. If a matching value is not found, defaultString is returned.
     *
     * @param name          name
     * @param defaultString to use if no localized String is found
     * @return the localized String or defaultString if not found
     */
    public static String getString(L name, String defaultString) {
        // The enum constant is turned into its name string, and the string-keyed overload does the
        // actual lookup.
        return getString(name.toString(), defaultString);
    }

    public static String getString(String name, String defaultString) {
        // Lazy one-time read: the preference is fetched from `Globals.context` on the first lookup
        // only, and the cached value is reused afterwards.
        if (SHOW_LOCALE_KEY_IND == null) {
            SHOW_LOCALE_KEY_IND = QMSharedPreferenceUtility.getBooleanSharedPreferences(
                    Globals.context, "settingDev_showLocaleKey");
        }
        String result = defaultString;
        // The Boolean is unboxed here. When the flag is true, the key name replaces both the
        // database value and the default, e.g. a lookup for `BUTTON_OK` yields "BUTTON_OK".
        if (SHOW_LOCALE_KEY_IND) {
            result = name;
        } else if (!TextUtils.isEmpty(name) && QMSnapApp.isLocaleEnabled()) {
            String returnValue = "";
            // A SQLite failure during the lookup is caught and leaves `returnValue` empty, so the
            // default string is used instead of the exception reaching UI code.
            try {
                returnValue = UiString.getValue(name);
            } catch (SQLiteException e) {
            }
            // An empty stored value counts as missing. For example, a key stored as "" still
            // returns `defaultString`, and a null result from `getValue` also keeps the default.
            if (!TextUtils.isEmpty(returnValue)) {
                result = returnValue;
            }

        }

        return result;
    }

    /**
     * Returns String value associated with the provided name. If a matching value is not found, the text of the default resource is returned.
     *
     * @param context         context
     * @param name            name
     * @param defaultResource default resource
     * @return localized string
     */
    public static String getString(Context context, L name, final int defaultResource) {
        return getString(context, name.toString(), defaultResource);
    }

    /**
     * Returns String value associated with the provided name. If a matching value is not found, the text of the default resource is returned.
     * If the default resource does not exist, an empty String is used as the default.
     *
     * @param context         context
     * @param name            name
     * @param defaultResource default resource
     * @return localized string
     */
    public static String getString(Context context, String name, final int defaultResource) {
        // The resource text is resolved before the database lookup, even when the database value
        // will be used. This is because it serves as the fallback passed into `getString`.
        String result;
        try {
            // If `defaultResource` names no existing resource, `Resources.NotFoundException` is
            // expected from here. Control then jumps to the catch block, and the lookup is
            // repeated with an empty default.
            String defaultLocalized = TextUtility.getTextFromResource(context, defaultResource);
            // A stored non-empty value wins over the resource text. The resource text appears only
            // when the lookup is skipped or finds nothing, or when the key flag is off and the key
            // is blank.
            result = getString(name, defaultLocalized);
        } catch (Resources.NotFoundException e) {
            // Same lookup as above but with "" as the fallback. The result can be empty when
            // neither the database nor a resource supplies text.
            result = getString(name, "");
        }
        return result;
    }

    /**
     * Takes a localized/dynamic string, and replaces any arguments represented by '{x}' with the arguments provided in the args array.
     * Strings that are empty or contain no '{' are returned unchanged.
     *
     * @param string String to format
     * @param args   Array of arguments to replace in the string
     * @return new String representing the result of the format
     */
    public static String format(String string, String... args) {

        // `string` must be non-null, because `equals` is called on it directly. Text with no '{'
        // is returned untouched and never passes through `MessageFormat`, so its apostrophes stay
        // literal. Otherwise standard `MessageFormat` rules apply: single quotes act as quote
        // characters, and a malformed brace pattern throws `IllegalArgumentException`. Example:
        // "Saved {0} of {1}" with args "2" and "5" gives "Saved 2 of 5". Missing arguments leave
        // their `{n}` text in place.
        return !string.equals("") && string.contains("{") ? MessageFormat.format(string, (Object[]) args) : string;

    }

    public static String formatWithLocalizedKey(Context context, L key, String... args) {
        String result = "";
        // Uses the overload whose fallback is an empty string, so an unknown key with the key flag
        // off yields "".
        String keyValue = L.getString(context, key);
        // Formatting runs only on non-empty text. An empty lookup returns "" without calling
        // `format`.
        if (!TextUtils.isEmpty(keyValue)) {
            result = L.format(keyValue, args);
        }
        return result;
    }


    /**
     * Same as the overload above, except the fallback text comes from an Android string resource
     * when the key has no non-empty stored value.
     */
    public static String formatWithLocalizedKey(Context context, L key, int defaultresource, String... args) {
        String result = "";
        // This chain returns "" only when the stored value is empty or absent and the resource is
        // missing or empty; in that case the method returns "" too.
        String keyValue = L.getString(context, key, defaultresource);
        if (!TextUtils.isEmpty(keyValue)) {
            result = L.format(keyValue, args);
        }
        return result;
    }

    /**
     * Needs no `Context`; `defaultValue` is the fallback text, and it is formatted with the same
     * args when used.
     */
    public static String formatWithLocalizedKey(L key, String defaultValue, String... args) {
        String result = "";
        // If `defaultValue` is null and no stored text is found, `keyValue` is null.
        // `TextUtils.isEmpty` treats null as empty, so the method returns "" rather than
        // formatting null.
        String keyValue = L.getString(key, defaultValue);
        if (!TextUtils.isEmpty(keyValue)) {
            result = L.format(keyValue, args);
        }
        return result;
    }
}
