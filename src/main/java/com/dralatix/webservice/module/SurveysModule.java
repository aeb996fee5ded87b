/*
 * Builds survey and post submission requests for the web service. Each static entry point stores
 * its call's arguments in a new module and queues it with WebService.requestAsynchronously under a
 * method type. The base class's getRequestParams then calls getWebServiceRequestParams, which
 * switches on that type to build a RequestBundle, and sets the URL afterwards. Every parameter
 * array starts with the user's authentication token and appends the locale only when locale
 * support is enabled.
 */
package com.dralatix.webservice.module;

import android.util.Log;

import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

import org.json.JSONArray;

public class SurveysModule extends WebServiceModule{

    private static final String TAG = SurveysModule.class.getSimpleName();

    /**
     * Each instance fills only one field group: survey fields or post fields, depending on the
     * constructor; the other group stays null.
     */
    private String mSurveySessionId;
    private JSONArray mResponse;
    private String mObjectId;
    private String mContent;
    private String mLocale;

    /**
     *
     * Static methods that should be used to make webservice calls specific to this module.
     */

    public static void submitPost(WebService webService, String objectId, String content, String locale) {
        SurveysModule module = new SurveysModule(objectId, content, locale);
        webService.requestAsynchronously(METHOD_TYPES.SUBMIT_POST, module, true);
    }

    public static void submitSurvey(WebService webService, String surveySessionId, JSONArray response, String locale) {
        SurveysModule module = new SurveysModule(surveySessionId, response,locale);
        webService.requestAsynchronously(METHOD_TYPES.SUBMIT_SURVEY, module, true);
    }

    /**
     * The two constructors differ only in the second parameter's type, so passing a bare null
     * there would be ambiguous and fail to compile.
     */
    private SurveysModule(String surveySessionId, JSONArray response, String locale) {
        this.mSurveySessionId = surveySessionId;
        this.mResponse = response;
        this.mLocale = locale;
    }

    private SurveysModule(String objectId, String content, String locale){
        this.mObjectId = objectId;
        this.mContent = content;
        this.mLocale = locale;
    }

    @Override
    public int getPriority() {
        // Overrides the base class's medium default.
        return PRIORITY_HIGH;
    }

    @Override
    public RequestBundle getWebServiceRequestParams(int methodType) {
        RequestBundle bundle = null;
        switch (methodType){
            case METHOD_TYPES.SUBMIT_SURVEY:
                bundle = getSubmitSurveyParams(methodType);
                break;
            // This type yields a null bundle, which getRequestParams returns without setting a
            // URL.
            case METHOD_TYPES.GET_COMOPLETED_SURVEYS:
                break;
            case METHOD_TYPES.SUBMIT_POST:
                bundle = getSubmitPostParams(methodType);
                break;
            default:
                Log.e(TAG, "No matching Method types found in getRequestParams");
                break;
        }
        return bundle;
    }

    private RequestBundle getSubmitPostParams(int methodType) {
        // The parameter order is content before objectId, the reverse of the constructor order,
        // e.g. {token, content, objectId, locale}, or just three items when locales are off.
        if(QMSnapApp.isLocaleEnabled()){
            Object[] params = {User.getUserAuthenticationToken(), mContent, mObjectId, mLocale};
            return new RequestBundle(METHOD_NAMES.SUBMIT_POST, methodType, "", params);
        } else {
            Object[] params = {User.getUserAuthenticationToken(), mContent, mObjectId};
            return new RequestBundle(METHOD_NAMES.SUBMIT_POST, methodType, "", params);
        }
    }

    private RequestBundle getSubmitSurveyParams(int methodType){
        if(QMSnapApp.isLocaleEnabled()){
            Object[] params = {User.getUserAuthenticationToken(), mSurveySessionId, mResponse, mLocale};
            // Unlike posts, which keep the default empty callback key, survey bundles name a
            // receiver class as their callback key.
            return new RequestBundle(METHOD_NAMES.SUBMIT_SURVEY, methodType, "", params, "com.dralatix.callback.SurveyCallbackReceiver");
        }else {
            Object[] params = {User.getUserAuthenticationToken(), mSurveySessionId, mResponse};
            return new RequestBundle(METHOD_NAMES.SUBMIT_SURVEY, methodType, "", params, "com.dralatix.callback.SurveyCallbackReceiver");
        }
    }

}
