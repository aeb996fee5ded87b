/*
 * Active record type naming the Messages table, with an enum of messaging types whose only value
 * is None.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Message extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Messages.toString();

	public static enum MESSAGING_TYPE {
		None
	}
}
