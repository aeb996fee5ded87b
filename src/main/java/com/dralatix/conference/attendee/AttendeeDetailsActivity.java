/*
 * Shows one attendee. onCreate loads the Attendee from the intent's "ID". setupActivity then finds
 * the text views, and bindContents fills them; binding needs the views, so this order is required.
 * Email and phone are filled first and then hidden unless the attendee allows them.
 */
package com.dralatix.conference.attendee;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

/**
 * The "AttendeeDetails" and "FacetimeProfile" screen: name, title, company, and the e-mail and
 * phone the attendee allows to be shown. "ID" is the row id as a long (AttendeeDetails) or the
 * attendeeId as a String (FacetimeProfile).
 */
public class AttendeeDetailsActivity extends QMDetailsActivity {

	private TextView mNameTextView;
	private TextView mTitleTextView;
	private TextView mCompanyTextView;
	private TextView mEmailTextView;
	private TextView mPhoneTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details);
		// An unknown id loads no row, and onStart then closes the screen.
		Object id = getIntent().getExtras() != null ? getIntent().getExtras().get("ID") : null;
		// Any other value, or no extra at all, is read through getLongExtra with a default of 0.
		mDetailObject = id instanceof String ? new Attendee((String) id) : new Attendee(getIntent().getLongExtra("ID", 0));
		// The views must be found before bindContents writes to them.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mNameTextView = (TextView) findViewById(R.id.attendeeNameTextView);
		mTitleTextView = (TextView) findViewById(R.id.attendeeTitleTextView);
		mCompanyTextView = (TextView) findViewById(R.id.attendeeCompanyTextView);
		mEmailTextView = (TextView) findViewById(R.id.attendeeEmailTextView);
		mPhoneTextView = (TextView) findViewById(R.id.attendeePhoneTextView);
	}

	@Override
	protected void bindContents() {
		Attendee attendee = (Attendee) mDetailObject;
		TextUtility.setText(mNameTextView, attendee.getFullName());
		TextUtility.setText(mTitleTextView, attendee.getString(Attendee.Title));
		TextUtility.setText(mCompanyTextView, attendee.getString(Attendee.Company));
		TextUtility.setText(mEmailTextView, attendee.getString(Attendee.Email));
		TextUtility.setText(mPhoneTextView, attendee.getString(Attendee.Phone));
		// The contact fields show only where the attendee allows it.
		TextUtility.setViewVisibility(mEmailTextView, attendee.getBoolean(Attendee.AllowEmail) ? View.VISIBLE : View.GONE);
		TextUtility.setViewVisibility(mPhoneTextView, attendee.getBoolean(Attendee.AllowPhone) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected String getAnalyticsViewKey() {
		// The screen is reported under the primary details analytics key.
		return QMAnalytics.KEYS.DETAILS_PRIMARY;
	}

}
