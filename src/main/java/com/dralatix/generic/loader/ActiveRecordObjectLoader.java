/*
 * Loads a value on a background thread through a caller-supplied QMCustomLoaderQuery. It also
 * reports progress to a Handler: LOADING when work starts, COMPLETE when a result is delivered or
 * cancelled. The BaseLoaderHelper only decides on start whether the held object still has entries.
 */
package com.dralatix.generic.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

public class ActiveRecordObjectLoader<T> extends AsyncTaskLoader<T> implements ActiveRecordLoaderQuery<T> {

    private static final String TAG = ActiveRecordObjectLoader.class.getSimpleName();
    /**
     * These are the message what codes the handler receives; LOADING is sent from the background
     * thread.
     */
    public static final int LOADER_STATUS_LOADING = 23;
    public static final int LOADER_STATUS_COMPLETE = 24;
    /**
     * Every status change obtains a message from this handler, so it must not be null.
     */
    private Handler mHandler;
    private T mObject;

    private QMCustomLoaderQuery<T> customLoaderQuery;
    private BaseLoaderHelper<T> mQueryHelper;

    public ActiveRecordObjectLoader(Context context, QMCustomLoaderQuery<T> customLoaderQuery, BaseLoaderHelper<T> queryHelper, Handler handler) {
        super(context);
        this.customLoaderQuery = customLoaderQuery;
        mHandler = handler;
        mQueryHelper = queryHelper;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A held object is delivered again only if the helper reports more than zero entries; an
        // empty or missing object forces a fresh background load.
        if (mObject != null) {
            int size = mQueryHelper.getSize(mObject);
            if (size > 0) {
                deliverResult(mObject);
            } else {
                forceLoad();
            }
        } else {
            forceLoad();
        }
    }

    @Override
    public T loadInBackground() {
    	sendHandlerMessage(LOADER_STATUS_LOADING);
        return query();
    }
    
    @Override
    public void deliverResult(T data) {
    	// COMPLETE follows both delivery and cancellation, so each LOADING is matched by an end
    	// message.
    	super.deliverResult(data);
        sendHandlerMessage(LOADER_STATUS_COMPLETE);
    }
    
    @Override
    public void onCanceled(T data) {
    	super.onCanceled(data);
        sendHandlerMessage(LOADER_STATUS_COMPLETE);
    }
    

    @Override
    public T query() {
        T toReturn = null;
        if (customLoaderQuery != null) {
            // Any exception from the custom query is logged, and the result is null. With no query
            // supplied, null is returned as well.
            try {
                toReturn = customLoaderQuery.getLoaderContents();
            } catch (Exception e) {
                Log.d(TAG, "Could not load contents from the customLoaderQuery.");
            }
        } else {
            Log.d(TAG, "Nothing provided for the CursorLoader to load.");
        }
        return toReturn;
    }

    private void sendHandlerMessage(int messageWhat) {

        Message msg = mHandler.obtainMessage();
        msg.what = messageWhat;
        msg.sendToTarget();

    }

}
