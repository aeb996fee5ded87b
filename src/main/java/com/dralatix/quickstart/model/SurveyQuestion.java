/*
 * Reads the questions of one survey from the SurveyQuestions table, in display order.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class SurveyQuestion extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestions.toString();
	public static final String SurveyId = "surveyId";
	public static final String SortOrder = "sortOrder";

	/**
	 * The active questions of the survey, in their sort order. The caller closes the cursor.
	 */
	public static Cursor getSurveyQuestionsBySurveyId(String surveyId) {
		// Unlike the builder in SnapEvent, this one is given no context or database name.
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(SurveyId, surveyId)
				.setOrderBy(SortOrder)
				.execute();
	}
}
