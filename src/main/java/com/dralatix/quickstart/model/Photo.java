/*
 * Active-record class for the Photos table, adding nothing beyond its table name.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Photo extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Photos.toString();
}
