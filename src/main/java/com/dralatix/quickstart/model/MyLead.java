package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Scanned leads: rows of MyScannedObjects (UserInfoDB.db) with objectType "lead".
 */
public class MyLead extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();
}
