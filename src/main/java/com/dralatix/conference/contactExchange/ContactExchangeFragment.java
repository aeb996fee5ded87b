/*
 * Shows the user's own exchange PIN and lists the attendees saved as MyFavourite records of the
 * Attendee type. It also takes another attendee's PIN, either typed and submitted or read from a
 * QR scan result. Both input paths end in exchange(), which looks the attendee up by that PIN. It
 * rejects unknown PINs and the user's own PIN, and it saves a new favourite only if none exists
 * yet. The list is first bound from getLoaderContents() in bindListViewContents, and later from
 * the loader helper's adapter in onLoaderFinish. Rows are drawn by
 * ContactExchangeRowCursorAdapter, and tapping a row opens that attendee's details.
 */
package com.dralatix.conference.contactExchange;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ContactExchangeFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>
	{

    private final static String TAG = ContactExchangeFragment.class.getSimpleName();

	private EditText mExchangeEditText;
	private Button mSubmitButton;
	private TextView mPinLabel;
	private TextView mPinText;

	/**
	 * Arguments are attached only when non-null, and ContactExchangeActivity passes null.
	 */
	public static ContactExchangeFragment newInstance(Bundle args){
		ContactExchangeFragment frag = new ContactExchangeFragment();
		if(args != null){
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper()
		{
		return new CursorLoaderHelperImpl();
		}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the scan
		// item never appears.
		setHasOptionsMenu(true);
    }

	@Override
	protected void setupBaseListFragment() {
		super.setupBaseListFragment();

		// These lookups must come before styleViews() and bindListViewContents(), which both use
		// these four fields.
		mExchangeEditText = (EditText) mView.findViewById(R.id.exchangeEditText);
		mSubmitButton = (Button) mView.findViewById(R.id.exchangeSubmitButton);
		mPinLabel = (TextView) mView.findViewById(R.id.exchangePINLabel);
		mPinText = (TextView) mView.findViewById(R.id.exchangePINText);

		styleViews();
		bindListViewContents(getRowLayout());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener()
		{
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();

				// The row id identifies a MyFavourite, whose objectId field names the Attendee;
				// that attendee's id goes to the details screen under the key "ID".
				MyFavourite favourite = new MyFavourite(id);
				Attendee attendee = new Attendee(favourite.getString("objectId"));

				bundle.putLong("ID", attendee.getId());
				launchDetailsActivity(bundle, "AttendeeDetails");

				// Both models are invalidated only after the id has been copied into the bundle.
				favourite.invalidate();
				attendee.invalidate();
			}
		};
		}

	@Override
	protected void bindListViewContents(int layout) {
		mSubmitButton.setOnClickListener(getSubmitButtonListener());
		// Set the pin code
		Attendee me = new Attendee(User.getUserAttendeeId());
		TextUtility.setText(mPinLabel, getString(R.string.exchangePINLabel));
		mPinText.setText(me.getString("exchangeNumber"));
		me.invalidate();

		// The cursor is read directly for the first display and kept in mCursor.
		mCursor = getLoaderContents();
		setListAdapter(getCursorAdapter(mCursor, layout), "No Attendees exchanged.");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

    @Override
    protected int getFragmentLayout() {
        return R.layout.contact_exchange;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.attendees_row_with_messaging;
    }

	private View.OnClickListener getSubmitButtonListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field shows a toast instead of calling exchange(). The field is cleared
				// in both cases, so a rejected PIN must be retyped.
				if (TextUtils.isEmpty(mExchangeEditText.getText().toString()))
					ActivityUtility.showSmartToastMessage(mContext, getString(R.string.exchangeEmptyPIN));
				else
					exchange(mExchangeEditText.getText().toString());
				
				mExchangeEditText.setText("");
			}
		};
	}
	
	private QMCursorAdapter getCursorAdapter(Cursor data, int layout) {
		// The two true values are passed to QMCursorAdapter as autoRequery and allowItemClick.
		return new ContactExchangeRowCursorAdapter(mContext, data, layout, true, true);
	}

	/**
	 * Returns true when a new favourite is saved or one already existed. Returns false for an
	 * unknown PIN, the user's own PIN, or a save that throws. Neither caller in this class reads
	 * the result.
	 */
	private boolean exchange(String pinCode) {
		boolean success = false;

		Attendee attendee = new Attendee(pinCode, true);
		if (!attendee.exists()) {
			ActivityUtility.showSmartToastMessage(mContext, getString(R.string.exchangeFailMessage));
		}
		else if (attendee.getObjectId().equals(User.getUserAttendeeId())){
			ActivityUtility.showSmartToastMessage(mContext, getString(R.string.exchangeOwnPIN));
		}
		else {

			MyFavourite existingFavourite = new MyFavourite(attendee.getString("attendeeId"), User.getUserAttendeeId(),
					Attendee.class.getSimpleName());
			// A duplicate shows its own toast and counts as success, but nothing new is saved.
			if (existingFavourite.exists()) {
				ActivityUtility.showShortToastMessage(mContext, getString(R.string.exchangeDuplicateMessage));
				success = true;
			} else {
				MyFavourite favourite = MyFavourite.create(attendee, User.getUserAttendeeId());
				// refresh() and the success toast run only if save() returns normally. A thrown
				// exception is only logged and leaves success false.
				try {
					favourite.save();
					refresh();
					ActivityUtility.showShortToastMessage(mContext,
							attendee.getFullName() + " " + getString(R.string.exchangeSuccessMessage));
					success = true;
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" before
					// logging.
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		}

		return success;
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mPinLabel, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(),
				0);
		TextUtility.setTextStyle(mPinText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(),
				0);
	}

	
	@Override
	public Cursor getLoaderContents() {
		// Returns only favourites of the Attendee type, with lastName and then firstName passed as
		// the sort columns.
		return MyFavourite.getFavourites(Attendee.class.getSimpleName(), "lastName", "firstName");
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// This uses the adapter held by the loader helper rather than building one from data, and
		// sets "Empty" as the empty-list text.
		QMCursorAdapter adapter = mLoaderHelper.getAdapter();
		setListAdapter(adapter, "Empty");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_contact_exchange, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.scan:
			// On a device without a camera, a toast points the user to PIN entry instead of
			// starting a scan. The item counts as handled either way.
			if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				ActivityUtility.showSmartToastMessage(mContext, "No camera detected. Please use the PIN code feature");
			else
				IntentIntegrator.initiateScan(getActivity(), this);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with request code 10914 are skipped. Any other code with RESULT_OK is parsed as
		// a scan, and its contents are used as a PIN.
		if (requestCode != 10914) {
			if (resultCode == Activity.RESULT_OK) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
						resultCode, data);
				// A null from parseActivityResult means there is no scan data, so nothing is
				// exchanged.
				if (scanResult != null) {
					exchange(scanResult.getContents());
				}
			}
		}
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Adapters built for the loader use the same row class and layout as the first list.
		return getCursorAdapter(data, getRowLayout());
	}

}
