package com.dralatix.webservice.module;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class that implements default getUrl, getPriority, and handleResponse methods. This class
 * also implements an unified getRequestParams method that sets the url after implementation
 * specific parameters are built through getWebServiceRequestParams.
 */
public abstract class WebServiceModule implements WebServiceModuleInterface {

    /**
     * Remote method names sent with each request. ADD_MY_SCHEDULE and REMOVE_MY_SCHEDULE share one
     * name, so within a RequestBundle only the method type tells them apart.
     */
    public interface METHOD_NAMES {

        String PUSH_MESSAGE_REGISTER = "pushRegister";
        String PUSH_MESSAGE_UNREGISTER = "pushUnregister";

        String LOGIN = "login";
        String FORGET_PASSWORD = "forgetPassword";
        String GET_COMOPLETED_SURVEYS = "getCompletedSurveys";
        String SUBMIT_POST = "submitPost";
        String SUBMIT_SURVEY = "submitSurvey";
        String SNAP_GET_SNAP_EVENTS = "getSnapEvents";
        String SNAP_VERIFY_EVENT_PWD = "verifySnapEventPwd";
        String SNAP_GET_SNAP_SYNOPSIS = "getSnapEventSynopsis";
        String SAVE_SETTINGS = "saveSettings";
        String GET_DB_LIST = "getDBList";
        String GET_MESSAGES = "getMessages";
        String DATABASE_UPDATE_CHECK = "checkDBUpdates";
        String DATABASE_DOWNLOAD = "downloadDB";
        String DATABASE_UPDATE = "downloadDeltaDB";
        String SEND_EMAIL_MESSAGE = "sendEmailMessage";
        String SEND_APP_MESSAGE = "sendInAppMessage";
        String GET_SETTINGS = "getSettings";

        String ADD_MY_SCHEDULE = "AddRemoveMySchedule";
        String REMOVE_MY_SCHEDULE = "AddRemoveMySchedule";
        String GET_MY_SCHEDULE = "getMySchedule";

        String CONTRIBUTE_PHOTO = "contributePhoto";
        String APPOINTMENT_REQUEST = "requestAppointment";
        String APPOINTMENT_ACCEPT = "acceptAppointmentRequest";
        String APPOINTMENT_DENY = "denyAppointmentRequest";
        String APPOINTMENT_WITHDRAW = "withdrawAppointmentRequest";
        String APPOINTMENT_CANCEL = "cancelAppointment";
        String APPOINTMENT_GET = "getAppointmentRequests";
        String ACCOUNTS_FOR_APPOINTMENT_GET = "getAccountsForAppointment";
        String GET_FACETIME_PROFILE = "getAttendeeProfile";
        String GET_FACETIME_SCHEDULE = "getUserSchedule";

        String ADD_MY_CONTACT = "addMyContact";
        String REMOVE_MY_CONTACT = "removeMyContact";
        String GET_MY_CONTACT = "getMyContacts";

        String ADD_MY_LEAD = "addMyLead";
        String REMOVE_MY_LEAD = "removeMyLead";
        String GET_MY_LEAD = "getMyLeads";

        String SUBMIT_SPEAKOUT = "submitSpeakOut";
        String GET_SPEAKOUTS = "getSpeakOuts";
        String DELETE_SPEAKOUT = "deleteSpeakOut";

        String MEETING_CREATE = "createMeeting";
        String MEETING_GET = "getMyMeetings";
        String MEETING_EDIT = "editMeeting";
        String MEETING_SEND_MEETING_RESPONSE = "sendMeetingResponse";
        String MEETING_OWNER_HAS_READ_MEETING = "ownerHasReadMeetingResponse";

        String GAME_SUBMIT = "gameSubmit";
        String GAME_LEADERBOARD = "getGameLeaderboard";

        String LOCALIZATION_GET_AVAILABLE_LOCALES = "getLocaleList";

    }

    /**
     * Integer ids that modules switch on. Each feature has its own range, mostly starting at a
     * multiple of 16 (surveys 32-34, database updates 256-257). Values must stay distinct, or a
     * module could route one call as another. Some blocks, such as schedule and contacts, are not
     * listed in numeric order.
     */
    public interface METHOD_TYPES {
        // push notifications
        int REGISTER_PUSH_NOTIFICATION = 1;
        int UNREGISTER_PUSH_NOTIFICATION = 2;
        // account actions
        int LOGIN = 16;
        int FORGET_PASSWORD = 17;
        // surveys

        int SUBMIT_SURVEY = 32;
        int GET_COMOPLETED_SURVEYS = 33;
        int SUBMIT_POST = 34;
        // messaging

        int GET_MESSAGES = 51;
        int SEND_EMAIL_MESSAGE = 52;
        int SEND_APP_MESSAGE = 53;


        // app data and settings
        int GET_APP_XML = 64;
        int GET_DB_LIST = 65;
        int SAVE_SETTINGS = 96;
        int GET_SETTINGS = 97;

        // facetime
        int CONTRIBUTE_PHOTO = 112;
        int GET_FACETIME_PROFILE = 113;
        int GET_TIMESLOT_SCHEDULE = 114;
        int GET_FACETIME_SCHEDULE = 115;
        int APPOINTMENT_GET = 116;
        int APPOINTMENT_REQUEST = 117;
        int APPOINTMENT_ACCEPT = 118;
        int APPOINTMENT_WITHDRAW = 119;
        int APPOINTMENT_CANCEL = 120;
        int APPOINTMENT_DENY = 121;



        // speakouts
        int DELETE_SPEAKOUT = 144;
        int SUBMIT_SPEAKOUT = 145;
        int GET_SPEAKOUTS = 146;

        // database updates
        int DATABASE_UPDATE_CHECK = 256;
        int DATABASE_UPDATE = 257;

        // schedule
        int SYNC_MY_SCHEDULE = 81;
        int REMOVE_MY_SCHEDULE = 82;
        int ADD_MY_SCHEDULE = 83;
        int GET_MY_SCHEDULE = 80;

        // meetings
        int MEETING_CREATE = 128;
        int MEETING_GET = 129;
        int MEETING_EDIT = 130;
        int MEETING_SEND_MEETING_RESPONSE = 131;
        int MEETING_OWNER_HAS_READ_MEETING = 132;

        // SNAP
        int SNAP_GET_SNAP_EVENTS = 272;
        int SNAP_GET_SNAP_SYNOPSIS = 273;
        int SNAP_GET_SNAP_INFO = 274;
        int SNAP_VERIFY_EVENT_PWD = 275;

        // localization
        int LOCALIZATION_GET_AVAILABLE_LOCALES = 288;

        // contacts
        int GET_MY_CONTACT = 304;
        int ADD_MY_CONTACT = 306;
        int REMOVE_MY_CONTACT = 305;

        // leads
        int GET_MY_LEAD = 320;
        int REMOVE_MY_LEAD = 321;
        int ADD_MY_LEAD = 322;

        // games
        public static final int GAME_SUBMIT = 336;
        public static final int GAME_LEADERBOARD = 337;

    }

    static final String IS_ERROR = "isError";
    static final String IS_OK = "isOk";

    /**
     * A larger number means a higher priority: LOW 1, MEDIUM 2, HIGH 3.
     */
    public final static int PRIORITY_LOW = 1;
    public final static int PRIORITY_MEDIUM = 2;
    public final static int PRIORITY_HIGH = 3;

    // by default no records are produced from the response.
    @Override
    public ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response,
                                                            Bundle callbackData) throws JSONException {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    //getPriority defaults to returning the medium priority value.
    public int getPriority() {
        return PRIORITY_MEDIUM;
    }

    //getUrl defaults to QMSnapBase.getOptRpcUrl
    public String getUrl(String method, int methodType) {
        // Override to send a module's calls to a different endpoint.
        return QMSnapBase.getOptRpcUrl(method, methodType);
    }
    /*
        Builds the params for making the request through getWebServiceRequestParams and sets the
        url on them.
     */
    @Override
    public final RequestBundle getRequestParams(int methodType) {
        RequestBundle parameters = getWebServiceRequestParams(methodType);

        // A null bundle is returned as is, so callers must handle null for method types a module
        // does not build.
        if(parameters != null){
            // The url is derived from the bundle's own method and type, and it replaces any url
            // passed to a constructor.
            parameters.setUrl(getUrl(parameters.getMethod(), parameters.getMethodType()));
        }

        return parameters;
    }

    /*
        Called when setting up the parameters needed to make the request. methodType is one of the
        METHOD_TYPES values.
     */
    protected abstract RequestBundle getWebServiceRequestParams(int methodType);



    /**
     * This class is meant to encompass all data needed to make the webservice request.
     */
    public class RequestBundle {
        private String mUrl;
        private String mMethod;
        private int mMethodType;
        private String mRequest;
        private Object[] mParams;
        /**
         * Constructors that take no callback key leave this as an empty string rather than null.
         */
        private String mCallbackKey = "";

        // creates an empty bundle; the cursor is not read.
        public RequestBundle(Cursor cursor) {

        }

        /**
         * Set the initial request parameters
         * @param method - string listed in web service
         * @param methodType - integer identifying this request
         * @param request - string defining data post method
         */
        public RequestBundle(String method, int methodType, String request, Object[] params){
            mMethod = method;
            mMethodType = methodType;
            mRequest = request;
            mParams = params;
        }

        /**
         * Set the initial request parameters
         * @param method - string listed in web service
         * @param methodType - integer identifying this request
         * @param request - string defining data post method
         * @param callbackKey - receiver key for firing of event
         */
        public RequestBundle(String method, int methodType, String request, Object[] params, String callbackKey){

            // Chains to the four-argument constructor, then replaces the default empty callback
            // key.
            this(method, methodType, request, params);
            mCallbackKey = callbackKey;
        }

        /**
         * Set the initial request parameters
         * @param url - rpc url for connection
         * @param method - string listed in web service
         * @param methodType - integer identifying this request
         * @param request - string defining data post method
         */
        public RequestBundle(String url, String method, int methodType, String request, Object[] params) {
            // Passes an empty callback key, which matches the default.
            this(url, method, methodType, request, params, "");
        }

        public RequestBundle(String url, String method, int methodType, String request, Object[] params, String callbackKey) {
            // The url is assigned after chaining because the chained constructors never set it.
            this(method, methodType, request, params, callbackKey);
            mUrl = url;
        }
        /**
         * @return string listed in web service. This value should not change for the same call. These are predefined by the service we are calling.
         */
        public String getMethod() {
            return mMethod;
        }

        /**
         * @param method string listed in web service
         */
        public void setMethod(String method) {
            this.mMethod = method;
        }

        /**
         * @return value used to define what this request is.
         */
        public int getMethodType() {
            return mMethodType;
        }

        /**
         * @param methodType integer used for defining what this call is used for.
         */
        public void setMethodType(int methodType) {
            this.mMethodType = methodType;
        }

        /**
         * @return string defining data post method
         */
        public String getRequest() {
            return mRequest;
        }

        /**
         * @param request string defining data post method
         */
        public void setRequest(String request) {
            this.mRequest = request;
        }

        public void setParams(Object[] params) {
            this.mParams = params;
        }

        public Object[] getParams() {
            return mParams;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public String getCallbackKey() {
            return mCallbackKey;
        }

        public void setCallbackKey(String callbackKey) {
            this.mCallbackKey = callbackKey;
        }

        /**
         * Flattens the bundle into an Android Bundle. The callback key is not included. The url
         * may be null if it was never set. When params is null, the params key is absent.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_URL, getUrl());
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD, getMethod());
            bundle.putInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID, getMethodType());
            bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_REQUEST, getRequest());
            if(getParams() != null) {
                JSONArray params = new JSONArray();
                // Each param is appended in order. A JSONArray param, such as the survey response,
                // stays nested in the output, e.g. [token, sessionId, [...], locale].
                for(int i = 0; i < getParams().length; i++) {
                    params.put(getParams()[i]);
                }
                bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_PARAMS, params.toString());
            }
            return bundle;
        }
    }

}
