/*
 * Sends game actions and leaderboard requests, and turns a game-submit reply into two strings in
 * the caller's bundle. submitGameAction stores an action and a code in a new module and queues
 * GAME_SUBMIT. getGameLeaderboard queues GAME_LEADERBOARD with no stored state. The submit builder
 * reads the stored fields along with the token, the attendee id and the selected locale.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameModule extends WebServiceModule {

	private static final String TAG = GameModule.class.getSimpleName();
	
	//Game Specific Code 
	public enum GAME_ACTIVITY_ACTION_CODE { checkin, survey, contact, message, twitter, flash, speakout, photo, mySchedule, note, myBriefcase, sessionQA, checkIn };	
	
	/**
	 * Set only by the two-argument constructor. Both stay null in a leaderboard module, whose
	 * builder does not read them.
	 */
	private String activityActionCode;
	private String gameCode;
	
	/**
	 * Queued as GAME_SUBMIT. The action and code are sent unchanged as the third and fourth params.
	 */
	public static void submitGameAction(WebService ws , String action, String code) {
		GameModule module = new GameModule(action, code);
		ws.requestAsynchronously(METHOD_TYPES.GAME_SUBMIT, module, false);
	}

	
	public static void getGameLeaderboard(WebService ws) {
		GameModule module = new GameModule();
		ws.requestAsynchronously(METHOD_TYPES.GAME_LEADERBOARD, module, false);
	}
	
	private GameModule() {
		super();
	}
	
	private GameModule( String action, String code ){
		super();
		activityActionCode = action;
		gameCode = code;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		// An unknown method is logged and returns a null bundle.
		RequestBundle bundle = null;
		switch (method) {
		case METHOD_TYPES.GAME_SUBMIT:
			bundle = getGameSubmitParams(method);
			break;
		case METHOD_TYPES.GAME_LEADERBOARD:
			bundle = getGameLeaderboardParams(method);
			break;
		
		
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject response, Bundle bundle)	throws JSONException {
		ArrayList<? extends ActiveRecord> incomingQuickStartObjects = null;

		// Only GAME_LEADERBOARD is skipped. Every other method, GAME_SUBMIT included, is treated as a
		// game submit. The result is always null, and the submit reply reaches the caller through the
		// bundle.
		switch (method) {
		case METHOD_TYPES.GAME_LEADERBOARD:
			break;
		
			
		default:
			handleGameSubmitResponses(response, bundle);
			break;
		}

		return incomingQuickStartObjects; 
	}

	private void handleGameSubmitResponses( JSONObject response, Bundle bundle) throws JSONException {
		String text = "";
		String headerNote = "";
		try {
			// If "text" is missing, the read throws before headerNote is read, so both stay "". If
			// only "headerNote" is missing, text is kept and the header is "". A non-string "text"
			// value is turned into a string by toString.
			text = response.get("text").toString();
			headerNote = response.getString("headerNote");
		} catch (JSONException e) {
			Log.e(TAG,"Parsing Game Submit JSON", e);
		}
		
		// The caller reads the result from the bundle under these two keys, since handleResponse
		// returns null.
		bundle.putString("gameResponseText", text);
		bundle.putString("gameResponseHeaderText", headerNote);
	}
	
	/**
	 * Request Building methods
	 */
	private RequestBundle getGameSubmitParams( int method ){
		// Order: token, attendee id, action, code, the current selected locale, then an empty
		// string.
		Object[] params = {	User.getUserAuthenticationToken(), User.getUserAttendeeId(),	activityActionCode, gameCode, 
				MySnapEvent.getCurrentSnapEventSelectedLocale(),	"" };
		return new RequestBundle(METHOD_NAMES.GAME_SUBMIT, method, "", params );
	}
	
	private RequestBundle getGameLeaderboardParams( int method ){
		// Unlike submit, this sends no locale, and the reply is not parsed because handleResponse
		// skips GAME_LEADERBOARD.
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(), "data" };
		return new RequestBundle(METHOD_NAMES.GAME_LEADERBOARD, method, "", params );
	}
	
	
	
}
