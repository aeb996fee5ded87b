/*
 * Active record type for scanned contacts; it shares the MyScannedObjects table with MyLead and
 * inherits all behaviour from ActiveRecord.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Scanned contacts: rows of MyScannedObjects (UserInfoDB.db) with objectType "contact".
 */
public class MyContact extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();
}
