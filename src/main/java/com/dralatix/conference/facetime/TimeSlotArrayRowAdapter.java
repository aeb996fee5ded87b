/*
 * Shows meeting time slots as list rows grouped under headers that name each slot's date. Each row
 * shows the start and end time and is tagged with the slot's slotId, which the activity reads on
 * click. One clicked position is remembered, so every rebind marks only that row as selected.
 */
package com.dralatix.conference.facetime;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class TimeSlotArrayRowAdapter extends QMArrayAdapter {

    protected String TAG = TimeSlotArrayRowAdapter.class.getSimpleName();
    
    /**
     * Reassigned on every bind, so they hold only the most recently bound row's views.
     */
    private TextView mTimeTextView = null;
    private TextView mDateTextView = null;
    
    /**
     * -1 means no row is picked; notifyDataSetChanged(int) sets it.
     */
    private int clickedPosition = -1;
    private String startTime = "";
    private String endTime = "";
    public TimeSlotArrayRowAdapter( Context context, int rowResourceId, ArrayList listContent) {
	super(context, rowResourceId, listContent);
    }
    
    @Override
    protected void bindViews(View view, int position) {
	Object obj = getItem(position);      
	mTimeTextView = (TextView)view.findViewById(R.id.rowTextBottom);
	mDateTextView = (TextView)view.findViewById(R.id.rowTextCenter);
	TextUtility.setTextStylePrimary(mDateTextView);
	TextUtility.setTextStyleSecondary(mTimeTextView);
              
	 // Items that are not Meeting objects keep whatever text, tag and selection the recycled view
	 // had.
	 if(Meeting.class.isInstance(obj)) {
	     Meeting meeting = (Meeting)obj;
	      
	     startTime = DateTimeExtensions.formatTime(meeting.getLong("startTime"));
	     endTime = DateTimeExtensions.formatTime(meeting.getLong("endTime"));
		
	    TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
	    // The two flags occupy separate bits, so adding them equals OR-ing them: 1 + 16 = 17,
	    // which centres the text both ways.
	    mTimeTextView.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
	    
	    view.setTag(meeting.getString("slotId"));
	    
	    // Set on every bind, so a recycled view drops a selection left over from another position.
	    view.setSelected(clickedPosition == position);

	}
    }
    
    public void notifyDataSetChanged(int position) {
    	clickedPosition = position;
    	super.notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
	Object obj = getItem(position);
	// Falls back to the position unless the item is a Meeting, in which case the id of the stored
	// record with that meetingId is returned.
	long id = position;
      
	if(Meeting.class.isInstance(obj)) {
      
	    Meeting m = (Meeting)obj;
	 	Meeting meetingRecord = new Meeting(m.getString("meetingId"));
            id = meetingRecord.getId();
            meetingRecord.invalidate();
        }

        return id;
    }
    
    @Override
    public long getHeaderId(int position) {
        // Slots with the same formatted date produce the same string and so the same header id,
        // which puts them under one header.
        return getHeaderViewText(position).hashCode();
    }
    
    @Override
    protected String getHeaderViewText(int position) {
	// The cast assumes every item is a Meeting.
	Meeting meeting = (Meeting)getItem(position);
	   
	return DateTimeExtensions.formatDateString(meeting.getString("meetingDate"), "EEEE MMMM d");
    }
}
