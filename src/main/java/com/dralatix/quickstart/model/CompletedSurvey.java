/*
 * Reads survey completion status per session and attendee from the completedSurveys table in
 * UserInfoDB.db. Constructors run a query and keep its cursor in mCursor;
 * getCompletedSurveyStateWithSurveySessionId reads the state column of a matching row and maps it
 * to SurveySession.SURVEY_STATE.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class CompletedSurvey extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedSurveys.toString();
	public static final String CompletedSurveyId = "completedSurveyId";
	public static final String SurveySessionId = "surveySessionId";
	public static final String AttendeeId = "attendeeId";
	public static final String State = "state";

	public CompletedSurvey() {
		super(TABLE_NAME, "UserInfoDB.db");
	}

	/**
	 * Filters on the session and the current user's attendeeId from User.getUserAttendeeId.
	 */
	public CompletedSurvey(String surveySessionId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(CompletedSurvey.SurveySessionId, surveySessionId)
				.setWhereClause(CompletedSurvey.AttendeeId,
						User.getUserAttendeeId()).execute();
	}

	public CompletedSurvey(String surveySessionId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(CompletedSurvey.SurveySessionId, surveySessionId)
				.setWhereClause(CompletedSurvey.AttendeeId,
						attendeeId)
				.execute();
	}


	/**
	 * Variant for another app's data: appId goes to both the record and a QueryBuilder built
	 * without Globals.context.
	 */
	public CompletedSurvey(String surveySessionId, String attendeeId, String appId) {
		super(TABLE_NAME, "UserInfoDB.db", appId);
		mCursor = new QueryBuilder("UserInfoDB.db", appId)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(CompletedSurvey.SurveySessionId, surveySessionId)
				.setWhereClause(CompletedSurvey.AttendeeId, attendeeId)
				.execute();
	}

	public CompletedSurvey(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public static Cursor getCompletedSurveys() {
		return new QueryBuilder(Globals.context,
				"UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME)
				.execute();
	}

	public static CompletedSurvey getCompletedSurveysWithSurveySessionId(
			String surveySessionId, String attendeeId) {
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(CompletedSurvey.SurveySessionId, surveySessionId);
		
		// An empty or null attendeeId leaves the attendee unfiltered, so a row from any attendee
		// of the session may be read.
		if(!TextUtils.isEmpty(attendeeId)){
			qb.setWhereClause(CompletedSurvey.AttendeeId, attendeeId);
		}

		Cursor cursor = qb.execute();
		return new CompletedSurvey(cursor);
	}

	public static SurveySession.SURVEY_STATE getCompletedSurveyStateWithSurveySessionId(
			String surveySessionId, String attendeeId) {
		CompletedSurvey cs = CompletedSurvey
				.getCompletedSurveysWithSurveySessionId(surveySessionId, attendeeId);
		// State is read before invalidate is called on the temporary record, then mapped through
		// SURVEY_STATE.getValue.
		String state = cs.getString(State);
		cs.invalidate();

		return SurveySession.SURVEY_STATE.getValue(state);
	}
}
