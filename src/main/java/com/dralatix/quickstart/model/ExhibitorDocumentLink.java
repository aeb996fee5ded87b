package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Active record for rows of the ExhibitorDocumentLinks table, bound to "ConferenceDB.db".
 */
public class ExhibitorDocumentLink extends ActiveRecord {
    public static final String ExhibitorId = "exhibitorId";
    public static final String DocumentId = "DocumentId";
    public static final String ExhibitorDocumentLinkId = "exhibitorDocumentLinks";

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.ExhibitorDocumentLinks.toString();

    public ExhibitorDocumentLink() {
       super(TABLE_NAME, "ConferenceDB.db");
    }

    /**
     * Creates an ExhibitorDocumentLink from a cursor with the cursor's current position.
     * @param cursor
     */
    public ExhibitorDocumentLink(Cursor cursor) {
        super(TABLE_NAME, cursor, "ConferenceDB.db");
    }

    /**
     * Creates an ExhibitorDocumentLink from a cursor at the given row position
     * @param cursor
     * @param position
     */
    public ExhibitorDocumentLink(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position, "ConferenceDB.db");
    }

    /**
     * Creates an ExhibitorDocumentLink using an exhibitorId
     * @param exhibitorId The exhibitorId of the link in the database
     */
    public ExhibitorDocumentLink(String exhibitorId) {
        super(TABLE_NAME, "ConferenceDB.db");
        // This QueryBuilder is given an explicit context and database file name.
        mCursor = new QueryBuilder(Globals.context, "ConferenceDB.db").
                setSelect("*").
                setFrom(TABLE_NAME).
                setWhere("exhibitorId='" + escapeSqlString(exhibitorId) + "'").
                execute();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlString(String value) {
        // Null is returned unchanged, and concatenation writes it into the query as the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
