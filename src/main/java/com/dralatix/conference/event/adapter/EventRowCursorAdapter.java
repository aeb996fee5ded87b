/*
 * Constructor-only subclass: all row binding comes from ParentRowCursorAdapter, and both trailing
 * flags are passed as true.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Event rows with the requery and item click behaviour turned on; the binding is the parent's.
 */
public class EventRowCursorAdapter extends ParentRowCursorAdapter {

	public EventRowCursorAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout, true, true);
	}

}
