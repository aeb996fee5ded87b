/*
 * Binds one cursor mixing meetings and appointment requests into rows with two-line section
 * headers. Each row is wrapped as a Meeting and classified by having a "meetingId" or an
 * "appointmentRequestId" field; request rows take time, location and date from the Meeting found
 * by their "slotId". Headers come from comparing a row with the one above: a section title appears
 * at position 0, at visiblePosition and where a meeting follows a request, and the date line
 * appears unless the previous row of the same kind is on the same day. getHeaderViewText applies
 * these rules to derive header ids, bindHeaderViews to fill the views.
 */
package com.dralatix.conference.facetime;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.AppointmentRequest;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class FaceTimeInvitationsAndResponseCursorAdapter extends QMCursorAdapter {
    
    public FaceTimeInvitationsAndResponseCursorAdapter(
            Context context, Cursor c, int layoutId,
            boolean allowInvalidate, boolean selectionChangesHighlight) {
        super(context, c, layoutId, allowInvalidate, selectionChangesHighlight);
    }

	/**
	 * Overwritten on every bindContents, so they point at the views of the row bound most
	 * recently, which is the row styleContents styles.
	 */
	private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    private TextView mCompanyTextView = null;
    
    
	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mCompanyTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		mTimeTextView = (TextView) view.findViewById(R.id.facetimeRowTime);
		mTitleTextView = (TextView) view.findViewById(R.id.facetimeRowTitle);
		mCompanyTextView = (TextView) view.findViewById(R.id.facetimeRowCompany);
		mLocationTextView = (TextView) view.findViewById(R.id.facetimeRowLocation);
		// Cleared first so a recycled view never keeps the previous row's tag; a row with neither
		// id field stays tagged "", the others get their table name.
		view.setTag("");
		
		ActiveRecord ar = new Meeting(cursor);
		// The same Meeting wrapper reads both row kinds; the id field present decides how the row
		// is shown.
		if(ar.containsField("meetingId")){
			String startTime = DateTimeExtensions.formatTime(ar.getLong("startTime"));
			String endTime = DateTimeExtensions.formatTime(ar.getLong("endTime"));
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
			TextUtility.setText(mTitleTextView, ar.getString("name"));
			TextUtility.setText(mCompanyTextView, ar.getString("company"));
			TextUtility.setText(mLocationTextView, ar.getString("location"));
			view.setTag(Meeting.TABLE_NAME);
		} else if(ar.containsField("appointmentRequestId")){
			// Appointment requests take their time and location from the slot's meeting
			Meeting qMeeting = new Meeting("slotId", ar.getString("slotId"));
			String startTime = DateTimeExtensions.formatTime(qMeeting.getLong("startTime"));
			String endTime = DateTimeExtensions.formatTime(qMeeting.getLong("endTime"));
			TextUtility.setText(mTimeTextView,  startTime + " - " + endTime);
			TextUtility.setText(mTitleTextView,  ar.getString("name"));
			TextUtility.setText(mCompanyTextView,  ar.getString("company"));
			TextUtility.setText(mLocationTextView,  qMeeting.getString("location"));
			qMeeting.invalidate();
			view.setTag(AppointmentRequest.TABLE_NAME);
		}
	}

	@Override
	public long getHeaderId (int position) {
		return getHeaderViewText(position).hashCode();
	}
	
	@Override
	protected String getHeaderViewText(int position){
		
		ActiveRecord ar = new Meeting(getCursor(), position);
		
		String header1Text = "";
		String header2Text = "";
		if(ar.containsField("meetingId")){
			
			header1Text = "";
			header2Text = DateTimeExtensions.formatDateString(ar.getHeaderText(), "EEEE MMMM d");
			// Position 0 and visiblePosition always get the section title; any other meeting row
			// is judged against the row above.
			if(position != visiblePosition && position != 0){
				final ActiveRecord previousRow = new Meeting(getCursor(), position-1);
				// A meeting right after a request opens the meetings section, so it gets the title
				// and keeps its date.
				if(previousRow.containsField("appointmentRequestId")){
					header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
				} else if(previousRow.containsField("meetingId")){
					// The same meetingDate as the meeting above means the same day, so only the
					// first row of a day shows the date.
					if(previousRow.getString("meetingDate").equals(ar.getString("meetingDate"))){
						header2Text = "";
					} 
				}
			} else{
				header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
			}
		} else if(ar.containsField("appointmentRequestId")){
			
			// Request rows carry no date of their own here; it comes from the meeting that holds
			// their slot.
			final Meeting qMeeting = new Meeting("slotId",ar.getString("slotId"));
			header1Text = "";
			header2Text =  DateTimeExtensions.formatDateString(qMeeting.getHeaderText(),"EEEE MMMM d");
			if(position != visiblePosition && position !=0){
				final ActiveRecord previousRow = new Meeting(getCursor(), position-1);
				if(previousRow.containsField("appointmentRequestId")){
					final Meeting previousSlotMeeting = new Meeting("slotId",previousRow.getString("slotId"));
					// Only consecutive requests are compared; a request after a meeting always
					// keeps its date.
					if(qMeeting.getString("meetingDate").equals(previousSlotMeeting.getString("meetingDate"))){
						header2Text = "";
					}
					previousSlotMeeting.invalidate();
				}
			} else{
				header1Text = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE));
			}
			qMeeting.invalidate();
		}
		// Only a "\n" marker stands for the title line, not the title text: a first meeting whose
		// date line formats to D yields "\nD", a later same-day meeting after a meeting yields "".
		return (TextUtils.isEmpty(header1Text) ? "" : "\n") + header2Text;
	}
	
	/**
	 * Set by the caller; this position is treated like position 0 and always gets the full header.
	 * Starts at 0.
	 */
	private int visiblePosition = 0;
	public  void setVisiblePosition(int position){
		visiblePosition = position;
	}
	/**
	 * Repeats getHeaderViewText's rules with null for an absent line; the two must change
	 * together, or header ids and shown headers disagree.
	 */
	@Override
	protected void bindHeaderViews(View view, int position) {
		final View headerRowLayout = view.findViewById(R.id.rowHeaderLayout);
		final TextView header1TextView = (TextView) view.findViewById(R.id.headerLine1TextView);
		final TextView header2TextView = (TextView) view.findViewById(R.id.headerLine2TextView);

		// Styling is reapplied on each bind: the title line on light grey, the date line on the
		// stylesheet's header background, both bold.
		headerRowLayout.setVisibility(View.VISIBLE);
		header1TextView.setBackgroundColor(Color.LTGRAY);
		TextUtility.setTextStyle(header1TextView, QMDefaultStyleSheet
				.getDefaultTextSize(), QMDefaultStyleSheet
				.getRowHeaderTextColor(),
				Typeface.BOLD);
		header2TextView.setBackgroundColor(QMDefaultStyleSheet
				.getRowHeaderBackgroundColor());
		TextUtility.setTextStyle(header2TextView, QMDefaultStyleSheet
				.getDefaultTextSize(), QMDefaultStyleSheet
				.getRowHeaderTextColor(),
				Typeface.BOLD);
		
		String header1Text = null;
		String header2Text = null;
		
		ActiveRecord ar = new Meeting(getCursor(), position);
		if(ar.containsField("appointmentRequestId")){
			final Meeting qMeeting = new Meeting("slotId",ar.getString("slotId"));
			header1Text = null;
			header2Text = DateTimeExtensions.formatDateString(qMeeting.getHeaderText(),"EEEE MMMM d");
			if(position != visiblePosition && position !=0){
				final ActiveRecord previousRow = new Meeting(getCursor(), position-1);
				if(previousRow.containsField("appointmentRequestId")){
					final Meeting previousSlotMeeting = new Meeting("slotId",previousRow.getString("slotId"));
					if(qMeeting.getString("meetingDate").equals(previousSlotMeeting.getString("meetingDate"))){
						header2Text = null;
					}
					previousSlotMeeting.invalidate();
				}
			} else{
				header1Text = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE));
			}
			qMeeting.invalidate();
		} else if(ar.containsField("meetingId")){
			header1Text = null;
			header2Text = DateTimeExtensions.formatDateString(ar.getHeaderText(), "EEEE MMMM d");
			if(position != visiblePosition && position != 0){
				final ActiveRecord previousRow = new Meeting(getCursor(), position-1);
				if(previousRow.containsField("appointmentRequestId")){
					header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
				} else if(previousRow.containsField("meetingId")){
					if(previousRow.getString("meetingDate").equals(ar.getString("meetingDate"))){
						header2Text = null;
					}
				}
			} else{
				header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
			}
			
		}
		TextUtility.setText(header1TextView, header1Text);
		TextUtility.setText(header2TextView, header2Text);
	}

	@Override
	protected int getHeaderViewLayoutResource() {
		return R.layout.list_view_header_two_lines;
	}
	
}
