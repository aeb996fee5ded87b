/*
 * submitGamePoint sends the action through the game module and turns the web service callback into
 * a message for the handler from getHandler, which shows the text and calls the listener on the
 * main thread. The handler must be created first and passed in, since the callback only holds a
 * reference to it.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

/**
 * Submits game actions (such as a check-in code) to the server. The result is posted to a handler
 * that shows the server's text and tells the listener.
 */
public class GameSubmitUtility {

	/**
	 * The message codes that tell success from failure in handleMessage.
	 */
	private static final int MSG_GAME_SUBMIT_SUCCESS = 3;
	private static final int MSG_GAME_SUBMIT_FAIL = 4;

	public interface GameSubmitCustomResultListener {
		void onGameSubmitSuccess();
		void onGameSubmitFail();
	}

	/**
	 * The handler runs on the main thread. Its message carries the server's reply text or error.
	 */
	public static Handler getHandler(final Context context, final GameSubmitCustomResultListener listener) {
		return new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// The text may be null or empty, e.g. a success without reply text; the toast is
				// then skipped but the listener is still told.
				String text = (String) msg.obj;
				if (!TextUtils.isEmpty(text)) {
					ActivityUtility.showShortToastMessage(context, text);
				}
				if (msg.what == MSG_GAME_SUBMIT_SUCCESS) {
					listener.onGameSubmitSuccess();
				} else {
					listener.onGameSubmitFail();
				}
			}
		};
	}

	public static void submitGamePoint(final Handler handler, Context context, String actionCode, String code) {
		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle) {
				// GameModule puts the reply's text into the bundle.
				handler.obtainMessage(MSG_GAME_SUBMIT_SUCCESS, bundle.getString("gameResponseText")).sendToTarget();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				// The error text goes to the same handler, so a failure also shows its message.
				handler.obtainMessage(MSG_GAME_SUBMIT_FAIL, errorMessage).sendToTarget();
			}
		});
		// The call returns at once; the result arrives later through the callback.
		GameModule.submitGameAction(ws, actionCode, code);
	}
}
