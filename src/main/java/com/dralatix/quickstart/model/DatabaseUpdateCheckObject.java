/*
 * Parses an update-check response into public fields holding sizes, timestamps and download URLs.
 * The constructor walks every key of the JSON object and fills the field whose key matches;
 * unknown keys are ignored and missing ones keep their defaults. Reading initDBUrl also writes it
 * into Globals.CUSTOM.DB_DOWNLOAD_URL, state shared across the application.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.configuration.Globals;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdateCheckObject {
    private static final String k_IS_UPDATE_AVAILABLE = "isUpdateAvailable";
    private static final String k_INIT_SIZE = "initSize";
    private static final String k_TIMEZONE_ID = "timezoneId";
    private static final String k_DELTA_SIZE = "deltaSize";
    private static final String k_CURRENT_TIMESTAMP = "currentTimestamp";
    private static final String k_VINTAGE = "vintage";
    private static final String k_INIT_DB_URL = "initDBUrl";
    private static final String k_PACKAGE_UPDATE_URL = "packageUpdateUrl";
    private static final String k_PACKAGE_UPDATE_TIME = "packageUpdateTime";
    public boolean isUpdateAvailable;
    public long initSize;
    public String timezoneId;
    public long deltaSize;
    public long currentTimestamp;
    public long vintage;
    public String initDBUrl;
    public String packageUpdateUrl;
    /**
     * Defaults to -1 so an absent packageUpdateTime can be told apart from a sent 0.
     */
    public long packageUpdateTime = -1;
    
    /**
     * Throws JSONException if the text is not a JSON object or a known key holds a value of the
     * wrong type, e.g. a non-numeric string under initSize.
     */
    public DatabaseUpdateCheckObject(String jsonString) throws JSONException {
        JSONObject responseObj = new JSONObject(jsonString);
        Iterator<String> keys = responseObj.keys();
        String key = "";
        while(keys.hasNext()){
            key = keys.next();
            if(key.equals(k_IS_UPDATE_AVAILABLE)){
                isUpdateAvailable = responseObj.getBoolean(key);
            }else if(key.equals(k_INIT_SIZE)){
                initSize = responseObj.getLong(key);
            }else if(key.equals(k_TIMEZONE_ID)){
                timezoneId = responseObj.getString(key);
            }else if(key.equals(k_DELTA_SIZE)){
                deltaSize = responseObj.getLong(key);
            }else if(key.equals(k_CURRENT_TIMESTAMP)){
                currentTimestamp = responseObj.getLong(key);
            }else if(key.equals(k_VINTAGE)){
                vintage = responseObj.getLong(key);
            }else if(key.equals(k_INIT_DB_URL)){
                initDBUrl = responseObj.getString(key);
                // The global download URL is overwritten whenever the response carries initDBUrl,
                // even before the rest of the response is parsed.
                Globals.CUSTOM.DB_DOWNLOAD_URL = initDBUrl;
            }else if(key.equals(k_PACKAGE_UPDATE_URL)){
                packageUpdateUrl = responseObj.getString(key);
            }else if(key.equals(k_PACKAGE_UPDATE_TIME)){
                packageUpdateTime = responseObj.getLong(key);
            }
        }
    }
}
