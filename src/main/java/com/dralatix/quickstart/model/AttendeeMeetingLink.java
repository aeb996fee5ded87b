/*
 * Active record type for links between attendees and meetings. It only names its table, taken from
 * the Database table list, and inherits all reading and writing from ActiveRecord.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Links of attendees to meetings, with each attendee's response. Lives in UserInfoDB.db, beside the
 * Meetings it is joined to.
 */
public class AttendeeMeetingLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AttendeeMeetingLinks.toString();
}
