/*
 * Feeds the generic table list with Surveys rows of one "type", shown by "description" and
 * "title"; subclasses choose the type through mSurveyType.
 */
package com.dralatix.conference.survey;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Lists the active surveys of type "Survey" by sort order and title.
 */
public class SurveysListFragment extends TableListFragment {

	/**
	 * The Surveys table holds polls and surveys, told apart by this value of the "type" column.
	 */
	protected String mSurveyType = "Survey";

	public SurveysListFragment() {
		super("description", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		// The filter is built on each load from the current mSurveyType. Titles sort in lower case
		// within equal sortOrder.
		return getActiveRows(new QueryBuilder().setWhereClause("type", mSurveyType),
				Database.TABLES_INFO.TABLES.Surveys.toString(), "sortOrder", "lower(title)");
	}

}
