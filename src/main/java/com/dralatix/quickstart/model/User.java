package com.dralatix.quickstart.model;

import android.content.Context;

import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * Static accessors for the signed-in user's state in shared preferences. Most keys are prefixed
 * with the current snap event id or an app id, so each event or app keeps separate values.
 */
public class User {
	
	/** Key for user name */
	private static final String k_USER_NAME = "user_name";
	
	
	/** Key for user attendee id */
	private static final String k_ATTENDEE_ID = "user_attendeeId";
	
	
	/** Key for user email */
	private static final String k_USER_EMAIL = "user_email";
	
	
	/** Key for user login */
	private static final String k_LOGGED_IN = "loggedIn";
	
	
	/** Key for user chose an event */
	private static final String k_HAS_CHOSEN_EVENT = "userHasChosenEvent";
	
	
	/** Key for user mySchedule downloaded */
	private static final String k_MYSCHEDULE_DOWNLOAD_IND = "myScheduleDownloadInd";
	
	/** Key for the session token */
	private static final String k_AUTHENTICATION_TOKEN = "token";
	
	/** Key for user PhotoUpload Disclaimer */
    private static final String k_PHOTO_UPLOAD_DISCLAIMER = "photoDisclaimer";
	
	private static final String k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU = "hasSeenComponentLoginPromptOnMainMenu";
	/**
	 * Logs out the current user
	 * @param context
	 */
	public static void logout(Context context) {
		// This must stay first. Its key includes the current attendee id, which is cleared on the
		// next line; once that id is blank, the reset would land under a different key.
		setMeetingLastUpdateTimeStamp("0");
		setUserAttendeeId("");
		setUserEmail("");
		setUserLoggedIn(false);
		setUserShouldDownloadMySchedule(true);
		setUserName("");
		setUserAuthenticationToken("");
		setUserHasSeenComponentLoginWarningOnMainMenu(false);
		// Push unregistration uses the current registration id. The app id is then stored under
		// "appIDToBeUnregistered".
		MyGCM.unregisterFromQS(MyGCM.getRegistrationId(Globals.context), QMSnapApp.getRpcUrlWithAppId("pushUnregister", QMSnapBase.getAppId()));
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", QMSnapBase.getAppId());
	}
	
	/**
	 * Logs out the user of the given app
	 * @param context
	 * @param appId
	 */
	public static void logout(Context context, String appId) {
		// Only keys prefixed with appId are cleared. Entries for the current snap event are left
		// untouched.
		setMeetingLastUpdateTimeStamp("0", appId);
		setUserAttendeeId("", appId);
		setUserEmail("", appId);
		setUserLoggedIn(false, appId);
		setUserShouldDownloadMySchedule(true, appId);
		setUserName("", appId);
		setUserAuthenticationToken("", appId);
		//do not log out of HasSeenComponentLoginWarningOnMainMenu
		//do not Unregister from push notifications
	}
	/**
	 * Saves user's information to shared preferences
	 * @param user
	 */
	public static void setUser(Attendee user) {
		setUserAttendeeId(user.getString("attendeeId"));
		setUserName(user.getFullName());
		setUserEmail(user.getString("email"));
		setUserEmailSetting(user.getInt("allowEmail"));
		setUserMessageSetting(user.getInt("allowMessage"));
		setUserPhoneSetting(user.getInt("allowPhone"));
	}
	/**
	 * Get the current user's authentication token from shared preferences.
	 * @return authentication token
	 */
	public static String getUserAuthenticationToken() {
		// The key is the context name followed by "token", which is the same shape
		// setUserAuthenticationToken writes, so the getter and setter meet.
		return getUserAuthenticationToken(SnapEvent.getCurrentContextName(null));
	}
	public static String getUserAuthenticationToken(String appId) {
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, appId + k_AUTHENTICATION_TOKEN, "");
	}
	/**
	 * Sets the current user's authentication token in shared preferences.
	 * @param token
	 */
	public static void setUserAuthenticationToken(String token) {
	    setUserAuthenticationToken(token, SnapEvent.getCurrentContextName(null));
	}
    public static void setUserAuthenticationToken(String token, String appId) {
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_AUTHENTICATION_TOKEN), token);
    }
	/**
	 * Get the current user's id from shared preferences.
	 * @return attendee id
	 */
	public static String getUserAttendeeId() {
		return getUserAttendeeId(MySnapEvent.getCurrentSnapEventId());
	}
	
    /**
     * Gets the id of the given app's user from shared preferences.
     * @param appId
     * @return attendee id
     */
    public static String getUserAttendeeId(String appId) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_ATTENDEE_ID), "");
    }
	
	/**
	 * Sets the current user's id in shared preferences.
	 * @param attendeeId
	 */
	public static void setUserAttendeeId(String attendeeId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(k_ATTENDEE_ID), attendeeId);
	}

    public static void setUserAttendeeId(String attendeeId, String appId) {
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_ATTENDEE_ID), attendeeId);
    }
	
	/**
	 * Get the current user's full name from the attendee record.
	 * @return user's name
	 */
	public static String getUserName() {
		// The name comes from the attendee record, not from the "user_name" preference that
		// setUserName writes. An unknown id yields whatever Attendee gives for a missing row.
		Attendee currentAttendee = new Attendee(getUserAttendeeId());
		String name = currentAttendee.getFullName();
		currentAttendee.invalidate();
		return name;
	}
	/**
	 * Set the current user's name in shared preferences.
	 * @param name
	 */
	public static void setUserName(String name) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(k_USER_NAME), name);
	}

	public static void setUserName(String name, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_USER_NAME), name);
	}
	
	/**
	 * Set the current user's meeting last updated time stamp in shared preferences.
	 * The key includes the current user's attendee id.
	 * @param timeStamp
	 */
	public static void setMeetingLastUpdateTimeStamp(String timeStamp) {
		// The key chains the event id, a fixed label and the attendee id. For example, event "12"
		// and attendee "a7" give "12LastMeetingUpdateTimeStampa7", so changing the attendee id
		// moves the key.
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier("LastMeetingUpdateTimeStamp" + getUserAttendeeId()), timeStamp);
	}
	
	public static void setMeetingLastUpdateTimeStamp(String timeStamp, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, "LastMeetingUpdateTimeStamp" + getUserAttendeeId(appId)), timeStamp);
	}
	
	public static String getMeetingLastUpdateTimeStamp() {
		// This defaults to "0" when unset, the same value logout writes.
		return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getUserInfoIdentifier("LastMeetingUpdateTimeStamp" + getUserAttendeeId()), "0");
	}
	
	/**
	 * Get the current user's email from shared preferences.
	 * @return user's email
	 */
	public static String getUserEmail() {
		return getUserEmail(MySnapEvent.getCurrentSnapEventId());
	}
	
	
	/**
	 * Gets the user's email from shared preferences
	 * @param appId
	 * @return user's email
	 */
    public static String getUserEmail(String appId) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_USER_EMAIL), "");
    }

	/**
	 * Set the current user's email in shared preferences.
	 * @param email
	 */
	public static void setUserEmail(String email) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(k_USER_EMAIL), email);
	}

	public static void setUserEmail(String email, String appId) {
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_USER_EMAIL), email);
	}
	
	/**
	 * Get whether current user is logged in.
	 * @return true if user is logged in
	 */
	public static boolean getUserLoggedIn() {
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_LOGGED_IN), false);
	}
	/**
	 * Set whether current user is logged in
	 * @param isLogin true if user is logged in
	 */
	public static void setUserLoggedIn(boolean isLogin) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_LOGGED_IN), isLogin);
	}

	public static void setUserLoggedIn(boolean isLogin, String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_LOGGED_IN), isLogin);
	}
	/**
	 * Get whether current user has seen the component login warning on main menu.
	 */
	public static boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
	    
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU), false);
	}
	
	public static void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeenWarning) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU), hasSeenWarning);
	}

	public static void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeenWarning, String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU), hasSeenWarning);
	}
	
	/**
	 * Builds a preference key from the current snap event id and the setting type
	 * @param type
	 * @return preference key
	 */
	private static String getUserInfoIdentifier(String type)  {
		// Nothing separates the parts: event id "12" and "loggedIn" give "12loggedIn".
		return MySnapEvent.getCurrentSnapEventId() + type;
	}

    private static String getUserInfoIdentifier(String appId, String type) {
        return appId + type;
    }
	/**
	 * Get whether the user has chosen an event.
	 * @return true if the user has chosen an event
	 */
	public static boolean getUserHasChosenEvent() {
		// This key has no event prefix, so the flag is shared by all events.
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, k_HAS_CHOSEN_EVENT, false);
	}
	/**
	 * Set whether the user has chosen an event
	 * @param hasChosenEvent true if user has chosen an event
	 */
	public static void setUserHasChosenEvent(boolean hasChosenEvent) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, k_HAS_CHOSEN_EVENT, hasChosenEvent);
	}
	/**
	 * Get whether the current user needs to download myAgenda after logging in
	 * @return true if the mySchedule should be downloaded
	 */
	public static boolean getUserShouldDownloadMySchedule() {
	    // When My Schedule is read once, the stored flag decides, defaulting to true. Otherwise
	    // the result is true only when My Schedule comes via the CMS.
	    boolean toReturn = true;
	    if(MySchedule.isMyScheduleReadOnce()) {
	        toReturn = QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_MYSCHEDULE_DOWNLOAD_IND), true);
	    } else if(!MySchedule.isMyScheduleViaCMS()) {
	        toReturn = false;
	    }
		return toReturn;
	}
	/**
	 * Set whether the current user needs to download myAgenda after logging in
	 * @param shouldDownloadMySchedule true if the myAgenda should be downloaded
	 */
	public static void setUserShouldDownloadMySchedule(boolean shouldDownloadMySchedule) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_MYSCHEDULE_DOWNLOAD_IND), shouldDownloadMySchedule);
	}
	public static void setUserShouldDownloadMySchedule(boolean shouldDownloadMySchedule, String appId) {
		QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(appId, k_MYSCHEDULE_DOWNLOAD_IND), shouldDownloadMySchedule);
	}
    public static boolean getUserHadSeenPhotoUploadDisclaimer() {
        return QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_PHOTO_UPLOAD_DISCLAIMER), false);
    }
    public static void setUserHadSeenPhotoUploadDisclaimer(boolean flag) {
        QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, getUserInfoIdentifier(k_PHOTO_UPLOAD_DISCLAIMER), flag);
    }
	public static int getUserEmailSetting(){
		Attendee qAttendee = new Attendee(getUserAttendeeId());
		int _setting=0;
		// A NullPointerException while reading maps to 0. invalidate runs on every path.
		try {
			_setting = qAttendee.getInt("allowEmail");
		} catch (NullPointerException e) {
			_setting = 0;
		} finally {
			qAttendee.invalidate();
		}
		return _setting;
	}
	public static int getUserMessageSetting(){
		Attendee qAttendee = new Attendee(getUserAttendeeId());
		int _setting=0;
		try{
			_setting = qAttendee.getInt("allowMessage");
		}catch(NullPointerException e)
		{
			_setting=0;
		}finally{
			qAttendee.invalidate();
		}
		return _setting;
	}
	public static int getUserPhoneSetting(){
		Attendee qAttendee = new Attendee(getUserAttendeeId());
		int _setting=0;
		try{
			_setting= qAttendee.getInt("allowPhone");
		}catch(NullPointerException e)
		{
			_setting=0;
		}finally{
			qAttendee.invalidate();
		}
		return _setting;
	}
	
	/**
	 * The value is written as its decimal string. A failed save is only printed, and the caller is
	 * not told.
	 */
	public static void setUserEmailSetting(int _setting) {
		Attendee attendee = new Attendee(getUserAttendeeId());
		attendee.setValue("allowEmail", Integer.toString(_setting));
		try {
			attendee.save();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			attendee.invalidate();
		}
	}
	public static void setUserMessageSetting(int _setting) {
		Attendee attendee = new Attendee(getUserAttendeeId());
		attendee.setValue("allowMessage",Integer.toString(_setting));
		try {
			attendee.save();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			attendee.invalidate();
		}
	}
	public static void setUserPhoneSetting(int _setting) {
		Attendee attendee = new Attendee(getUserAttendeeId());
		attendee.setValue("allowPhone", Integer.toString(_setting));
		try {
			attendee.save();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			attendee.invalidate();
		}
	}
	/**
	 * Each setting is saved separately, in the order message, email, phone. If one save fails, the
	 * others are still saved.
	 */
	public static void setUserSettings(int emailSetting, int messageSetting, int phoneSetting) {
		setUserMessageSetting(messageSetting);
		setUserEmailSetting(emailSetting);
		setUserPhoneSetting(phoneSetting);
	}

}
