/*
 * Holds the SurveySessions table name and the state values stored for a session's answers.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class SurveySession extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveySessions.toString();

	/**
	 * State of a user's answers to a poll or survey; "sent" once they reached the server.
	 */
	public static enum SURVEY_STATE {
		notStarted,
		sent;

		/**
		 * A missing, empty or unknown state gives notStarted.
		 */
		public static SURVEY_STATE getValue(String state) {
			// Exact, case-sensitive match on the enum name, e.g. "sent" gives sent but "Sent"
			// gives notStarted.
			for (SURVEY_STATE value : values()) {
				if (value.name().equals(state)) {
					return value;
				}
			}
			return notStarted;
		}
	}
}
