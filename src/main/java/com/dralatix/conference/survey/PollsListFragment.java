/*
 * Changes only the type filter of SurveysListFragment.
 */
package com.dralatix.conference.survey;

/**
 * Lists the active surveys of type "Poll", like SurveysListFragment.
 */
public class PollsListFragment extends SurveysListFragment {

	public PollsListFragment() {
		mSurveyType = "Poll";
	}

}
