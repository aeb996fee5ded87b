/*
 * Fills an event list row from the cursor's current record: the title, a start-end time range
 * optionally preceded by the event date, the location with its venue, and a marker shown only for
 * events that have a myScheduleId. styleContents applies stylesheet sizes and colours to the views
 * that bindContents last looked up, so it relies on running after bindContents for the same row.
 * Text filtering runs a title query unless a filter query provider is set.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter{
	
	/**
	 * These are reassigned on every bind, so they point only at the views of the most recently
	 * bound row.
	 */
	protected TextView mTitleTextView, mTimeTextView, mLocationTextView;
	protected ImageView mMyScheduleIndImageView;
	/**
	 * Both flags are off by default, which gives a plain time range; the short-day flag only
	 * matters while mShowDate is true.
	 */
	private boolean mShowDate = false, mShowShortDay = false;

	public ParentRowCursorAdapter(Context context, Cursor c, int layout,
			boolean autoRequery, boolean allowListItemClick) {
		super(context, c, layout, autoRequery, allowListItemClick);
	}

	public void setShowDate(boolean flag) {
		mShowDate = flag;
	}
	
	public void setShowShortDay(boolean flag) {
		mShowShortDay = flag;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Event event = new Event(cursor);
		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		mMyScheduleIndImageView = (ImageView) view.findViewById(R.id.eventMyScheduleInd);

		String eventTitle = event.getString("title");
		TextUtility.setText(mTitleTextView,eventTitle);
		String startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
		String endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
		if (mShowDate ){
			String date = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d");
			// The abbreviated pattern with the year replaces the full weekday and month names
			// computed just above.
			if(mShowShortDay)
				date = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
			TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
		} else {
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		}

		String locationText = Event.getEventLocationWithVenue(event);
		TextUtility.setText(mLocationTextView, locationText);
		// TextUtils.isEmpty treats a null id and an empty id alike, and INVISIBLE rather than GONE
		// keeps the marker's space so the row text stays aligned.
		String myScheduleId = event.getString("myScheduleId");		
		
		// Hide the "in my schedule" marker for events not added to the schedule
		if(TextUtils.isEmpty(myScheduleId)) {
			mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
		} else {
			mMyScheduleIndImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void styleContents() {
		// The title is drawn two units above the default size in the primary colour, while time
		// and location use the secondary colour.
		TextUtility.setTextStyle(mTitleTextView,
				QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);					
		TextUtility.setTextStyle(mTimeTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);				
		TextUtility.setTextStyle(mLocationTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);					
		
	}
	
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor c;
        // A custom provider takes over the whole query, and in that case no count message is sent.
        if(getFilterQueryProvider() != null){            
            c = getFilterQueryProvider().runQuery(constraint);
        } else{
        	// Both branches run the same title filter, so the search type does not change the
        	// result.
        	switch(getSearchType()){
        	case 0:
        		c = Event.getEventsListFilterByTitle(constraint.toString());
        		break;
        	default:
        		c = Event.getEventsListFilterByTitle(constraint.toString());
        		break;
        	}
            // Reports the number of matching rows after the built-in title query.
            sendMessageHandle(c.getCount());
        }
        return c;
    }

}
