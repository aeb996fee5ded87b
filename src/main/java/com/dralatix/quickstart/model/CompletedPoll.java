/*
 * Reads a user's poll answer status from the completedPolls table in UserInfoDB.db. Constructors
 * query that table and keep the cursor in mCursor, while static helpers return raw Cursors or a
 * wrapped record. getCompletedPollStateWithSurveyTemplateEventLinkId turns a row's state text into
 * a SurveySession.SURVEY_STATE, and isPollCompleted compares the count of sent rows against the
 * number of questions in the session's survey.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class CompletedPoll extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedPolls.toString();
	public static final String CompletedPollId = "completedPollId";
	public static final String SurveySessionId = "surveySessionId";
	public static final String SurveyQuestionId = "surveyQuestionId";
	public static final String AttendeeId = "attendeeId";
	public static final String State = "state";

	public CompletedPoll() {
		super(TABLE_NAME, "UserInfoDB.db");
	}
	
	public CompletedPoll(String primaryKey) {
		super(TABLE_NAME, "UserInfoDB.db");
		// completedPollId is matched with quotes doubled, so an id containing an apostrophe stays
		// inside the literal.
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(CompletedPollId + "=\'" + escapeQuotes(primaryKey) + "\'")
			.execute();
	}

	/**
	 * Doubles single quotes so the value can be embedded in a SQL string literal.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public CompletedPoll(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	/**
	 * surveyTemplateId is matched against the surveySessionId column, and the attendee is the
	 * current user from User.getUserAttendeeId.
	 */
	public CompletedPoll(String surveyTemplateId, String surveyQuestionId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(CompletedPoll.SurveySessionId, surveyTemplateId)
			.setWhereClause(CompletedPoll.SurveyQuestionId, surveyQuestionId)
			.setWhereClause(CompletedPoll.AttendeeId, User.getUserAttendeeId())
			.execute();
	}
	
	public CompletedPoll(String surveyTemplateId, String surveyQuestionId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(CompletedPoll.SurveySessionId, surveyTemplateId)
			.setWhereClause(CompletedPoll.SurveyQuestionId, surveyQuestionId)
			.setWhereClause(CompletedPoll.AttendeeId, attendeeId)
			.execute();
	}
	
	/**
	 * Variant for another app's data: appId goes to both the record and a QueryBuilder built
	 * without Globals.context.
	 */
	public CompletedPoll(String surveyTemplateId, String surveyQuestionId, String attendeeId, String appId) {
		super(TABLE_NAME, "UserInfoDB.db", appId);
		mCursor = new QueryBuilder("UserInfoDB.db", appId)
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(CompletedPoll.SurveySessionId, surveyTemplateId)
			.setWhereClause(CompletedPoll.SurveyQuestionId, surveyQuestionId)
			.setWhereClause(CompletedPoll.AttendeeId, attendeeId)
			.execute();
	}

	public static Cursor getCompletedPolls() {
		return new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.execute();
	}
	
	public static Cursor getCompletedPollsWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId) {
		return new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(CompletedPoll.SurveySessionId, surveyTemplateEventLinkId)
		.execute();
	}
	

	public static CompletedPoll getCompletedPollsWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId, String surveyQuestionId, String attendeeId) {
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(CompletedPoll.SurveySessionId, surveyTemplateEventLinkId)
		.setWhereClause(CompletedPoll.SurveyQuestionId, surveyQuestionId);

		// With an empty or null attendeeId no attendee filter is added, so the record wraps rows
		// from any attendee for that session and question.
		if(!TextUtils.isEmpty(attendeeId)){
			qb.setWhereClause(CompletedPoll.AttendeeId, attendeeId);
		}

		Cursor cursor = qb.execute();
		return new CompletedPoll(cursor);
	}
	
	public static SurveySession.SURVEY_STATE getCompletedPollStateWithSurveyTemplateEventLinkId(String surveyTemplateEventLinkId, String surveyQuestionId, String attendeeId) {
		CompletedPoll cp = getCompletedPollsWithSurveyTemplateEventLinkId(surveyTemplateEventLinkId, surveyQuestionId, attendeeId);
		// Reads state before calling invalidate on the temporary record, then maps the text
		// through SURVEY_STATE.getValue.
		String state = cp.getString(State);
		cp.invalidate();

		return SurveySession.SURVEY_STATE.getValue(state);
	}

	public static boolean isPollCompleted(SurveySession surveySession, String attendeeId) {
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(CompletedPoll.SurveySessionId, surveySession.getObjectId())
				.setWhereClause(State, SurveySession.SURVEY_STATE.sent.name());

		if(!TextUtils.isEmpty(attendeeId)){
			qb.setWhereClause(CompletedPoll.AttendeeId, attendeeId);
		}

		// Counts this session's rows in state sent, for one attendee when given, and closes each
		// cursor once counted.
		Cursor polls = qb.execute();
		int numberOfAnsweredPollQuestions = polls.getCount();
		polls.close();
		Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId(surveySession.getString("surveyId"));
		int numberOfPollQuestions = questions.getCount();
		questions.close();

		// Complete when sent answers reach the survey's question count, e.g. 3 sent of 4 questions
		// gives false and 4 of 4 gives true; a survey with 0 questions counts as complete.
		if(numberOfAnsweredPollQuestions < numberOfPollQuestions){
			return false;
		}else{
			return true;
		}

	}

}
