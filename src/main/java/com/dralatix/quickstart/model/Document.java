/*
 * Active record type naming the Documents table, with an enum of document view types.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Document extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Documents.toString();

	public static enum DOCUMENT_VIEW_TYPE {
		SHOW_SUMMARY
	}
}
