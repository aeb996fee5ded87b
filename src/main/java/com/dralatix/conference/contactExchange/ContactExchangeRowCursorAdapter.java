/*
 * Fills each list row from a favourites cursor. The row's objectId field loads an Attendee, whose
 * full name, title and company go into the row's text views. The row image gets a message click
 * listener for that attendee. The view fields are reassigned on every bind, so styleContents
 * styles whichever row was bound last and finds them null before any bind.
 */
package com.dralatix.conference.contactExchange;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ContactExchangeRowCursorAdapter extends QMCursorAdapter {

	/**
	 * These fields point at the views of the most recently bound row, not of any fixed row.
	 */
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected ImageView mMessageButton;



	public ContactExchangeRowCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowItemClick) {
		super(context, c, layout, autoRequery, allowItemClick);


	}

	@Override
	protected void styleContents() {
		// The name is bold, in the primary colour, at two points above the default size. Title and
		// company use the default size, the secondary colour and normal weight.
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.defaultFromStyle(Typeface.NORMAL));
	}


    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        MyFavourite favourite = new MyFavourite(cursor);
        // The favourite row stores the key of the attendee it refers to under objectId.
        Attendee attendee = new Attendee(favourite.getString("objectId"));

        mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowImage);

        ActivityUtility.setMessageButtonOnClickListener(getContext(), mMessageButton, attendee);

        TextUtility.setText(mNameTextView, attendee.getFullName());
        TextUtility.setText(mTitleTextView, attendee.getString("title"));
        TextUtility.setText(mCompanyTextView, attendee.getString("company"));

        // The attendee is invalidated after its text has been copied into the views.
        attendee.invalidate();
    }

}
