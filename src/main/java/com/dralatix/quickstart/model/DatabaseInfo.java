/*
 * Holds column-name constants for the database-info table, including names, time zone and colour
 * settings, and is marked deprecated. Nothing here reads or writes a row.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

@Deprecated
public class DatabaseInfo extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.DatabaseInfo.toString();

	public static final String DatabaseId = "qmDatabaseId";
	public static final String FullName = "fullName";
	public static final String ShortName = "shortName";
	public static final String Description = "description";
	public static final String TimeZone = "timeZone";
	public static final String Header1Color = "header1Colour";
	public static final String Header2Color = "header2Colour";
	public static final String BackgroundColor = "backgroundColour";
	public static final String Foreground1Color = "foreground1Colour";
	public static final String Foreground2Color = "foreground2Colour";
	
	public static final String Category = "category";
	
	/**
	 * Returns a fixed value without reading any column.
	 */
	public String getIntendedDatabasePath() {
		return "";
	}
}
