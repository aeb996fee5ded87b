/*
 * Lets the user pick an attendee from an autocomplete list, loads that attendee's free time slots
 * from a web service into a list, and sends a meeting invite for the chosen slot when the Send
 * menu item is tapped. The two click listeners fill the shared fields targetAttendee and slotId,
 * and createMeeting sends only when both are non-empty. Each web call shows a progress dialog by
 * id first, and its callback dismisses it on the UI thread. A successful invite opens a
 * confirmation dialog whose OK button closes the activity.
 */
package com.dralatix.conference.facetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.FaceTimeModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class NewFaceTimeActivity extends QMActivity {

    /**
     * Ids passed to showDialog and dismissDialog and matched in onCreateDialog to build the
     * dialog.
     */
    private static final int DIALOG_CANCEL_PROGRESS = 57;
    private static final int DIALOG_INVITE_PROGRESS = 897;
    private static final int DIALOG_TIMESLOT_PROGRESS = 898;
    private static final int DIALOG_INVITE_SENT = 899;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.new_facetime);
	// setupActivity must run before bindContents, because bindContents sets listeners on the views
	// found there and would hit null views otherwise.
	setupActivity();
	bindContents();
	styleViews();
    }

    private CustomMultiAutoCompleteTextView mWhoMultiAutoCompleteTextView;
    private ListView mTimeSlotListView;
    
    
    @Override
    protected void setupActivity() {
	super.setupActivity();
    	
	mWhoMultiAutoCompleteTextView = (CustomMultiAutoCompleteTextView) findViewById(R.id.whoMultiAutoCompleteTextView);
	mTimeSlotListView = (ListView) findViewById(R.id.attendeeTimeSlotListView);
	
	// Only below API level 11 is the typed text forced to black; newer levels keep the layout's
	// colour.
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
	    mWhoMultiAutoCompleteTextView.setTextColor(Color.BLACK);
	}
	
	setLoadingProgressBarVisible(false);
	
    }
    
    @Override
    protected void bindContents() {
    	
    	// The tag is set to the slot's slotId in TimeSlotArrayRowAdapter.bindViews. Passing the
    	// position makes the adapter rebind with only this row marked selected. mAdapter is set
    	// whenever rows exist, because rows only appear after the slot callback installs it.
    	mTimeSlotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	// the row tag holds the slot id
    	    	slotId = view.getTag().toString(); 
    	    	mAdapter.notifyDataSetChanged(position);
    	    	view.setBackgroundResource(R.drawable.bg_list_row_gradient_selected);
    	    	
    	    }

	    });
    	
	// The same attendee query backs the first cursor and every refilter in
	// AutoCompleteAdapter.runQueryOnBackgroundThread.
	final Cursor attendeeCursor = Attendee.getFaceTimeAttendeesList();
	 final AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, attendeeCursor, R.layout.auto_complete_text, true);
	 mWhoMultiAutoCompleteTextView.setAdapter(autoCompleteAdapter);
	 mWhoMultiAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, final View view,	int position, long id) {
		
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			// the suggestion tag holds the attendee id
			targetAttendee = view.getTag().toString();
			// Clears the slot so that a slot picked for the previous attendee cannot be sent for
			// the new one before the new list arrives.
			slotId = "";
			// The result replaces the slot list, and with it any earlier row selection.
			getTimeSlotFromWebservice(targetAttendee);
		    }
		});
		 
	    }
	});
	
	// Tapping the field clears both choices. Send then reports that no slot is selected until a
	// new suggestion and slot are picked.
	mWhoMultiAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		mWhoMultiAutoCompleteTextView.setThreshold(0);
		mWhoMultiAutoCompleteTextView.performFilter();
		slotId = "";
		targetAttendee = "";
	    }
	});
	    
	// With an "ID" extra, only the field's text is filled. targetAttendee stays empty, so no slots
	// load until a suggestion is picked from the list.
	Bundle initialBundle = getIntent().getExtras();
	if (initialBundle != null) {
	    long attendeeRecordId = initialBundle.getLong("ID");			    		
	    final Attendee qAttendee = new Attendee(attendeeRecordId);
	    if (qAttendee.exists()) {
		String attendeeFullName = qAttendee.getFullName();
		mWhoMultiAutoCompleteTextView.setText(attendeeFullName);
	    }
	}
	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// True marks the Send item as handled here; any other id is left to the superclass.
	boolean result = true;
	switch (item.getItemId()) {
	case R.id.send:
	   createMeeting();
	   break;
	default:
	    result = super.onOptionsItemSelected(item);
	}
	return result;
    }
    
    private TimeSlotArrayRowAdapter mAdapter;
    /**
     * An empty string means nothing is chosen yet, which is what TextUtils.isEmpty checks in
     * createMeeting.
     */
    private String slotId = "";
    private String targetAttendee = "";
    
    private void createMeeting() {
	
	// On failure, the invite progress dialog is dismissed and the error is shown as a toast. On
	// success, the dialog is swapped for the confirmation dialog.
	WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
	    
	    @Override
	    public void webServiceFail(final String errorMessage, Bundle bundle) {
		dismissDialog(DIALOG_INVITE_PROGRESS);
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			TextUtility.showToast(NewFaceTimeActivity.this, errorMessage);
		    }
		});
	    }

	    @Override
	    public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			dismissDialog(DIALOG_INVITE_PROGRESS);
			showDialog(DIALOG_INVITE_SENT);
		    }
		});
		
	    }
	};
	
	// Both ids are needed. When offline, only a toast is shown: no request is sent and no dialog
	// opens.
	if (!TextUtils.isEmpty(targetAttendee) && !TextUtils.isEmpty(slotId)) {
	    if (Globals.isOnline(this)) {
		WebService ws = new JSONRPCWebService(cb);
		FaceTimeModule.createFaceTimeMeeting(ws, targetAttendee, slotId);
		// The callback dismisses this dialog whether the request succeeds or fails.
		showDialog(DIALOG_INVITE_PROGRESS);
	    } else {
		ActivityUtility.showMissingInternetToast(this);	
	    }
	}
	else {
	    ActivityUtility.showSmartToastMessage(this, getString(R.string.MESSAGE_NO_TIMESLOT_SELECTED));
	}
    }
    
  /**
   * The progress dialog is shown before the online check, so the offline branch must dismiss it
   * again. Results arrive in myTimeSlotGetWebserviceCallback.
   */
  private void getTimeSlotFromWebservice(String userId) {
      showDialog(DIALOG_TIMESLOT_PROGRESS);
      if (Globals.isOnline(this)) {
	  WebService ws = new JSONRPCWebService(myTimeSlotGetWebserviceCallback);
	  FaceTimeModule.getMyTimeSlotSchedules(ws, userId);
      } else {
	  ActivityUtility.showMissingInternetToast(this);
	  dismissDialog(DIALOG_TIMESLOT_PROGRESS);
      }
  }
    
  /**
   * One callback instance serves every slot request. Each handler switches to the UI thread
   * because it touches views and dialogs. webServiceResponse is overridden empty, so the slots
   * arrive only through webServiceCallback.
   */
  WebServiceCallbackAdapter myTimeSlotGetWebserviceCallback = new WebServiceCallbackAdapter() {
	
      @Override
      public void webServiceResponse(HttpResponse response) {
	 
      }
      

	@Override
	public void webServiceCallback(final ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
	    runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    // An empty result empties the list, so no slot of an earlier attendee stays to be
		    // picked, and shows a toast.
		    if (!lists.isEmpty()) {			
			// A new adapter for each attendee starts with no row selected.
			mAdapter = new TimeSlotArrayRowAdapter(getApplicationContext(), R.layout.list_generic_header, 
				lists);
			mTimeSlotListView.setAdapter(mAdapter);
		    } else {
			mTimeSlotListView.setAdapter(null);
			ActivityUtility.showSmartToastMessage(NewFaceTimeActivity.this, getString(R.string.no_available_timeslot));
		    }	    
		    dismissDialog(DIALOG_TIMESLOT_PROGRESS);
		}
		
	    });
	}
	
	@Override
	public void webServiceFail(final String errorMessage,
		Bundle bundle) {
	    
	    runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
		    ActivityUtility.showShortToastMessage(NewFaceTimeActivity.this, errorMessage);

		    dismissDialog(DIALOG_TIMESLOT_PROGRESS);
		}
	    });
	}

    };
  
    /**
     * Each suggestion row shows the attendee's full name and is tagged with its attendeeId, which
     * the item listener reads as targetAttendee. convertToString supplies the full name that goes
     * into the field.
     */
    private class AutoCompleteAdapter extends QMCursorAdapter {
	
	public AutoCompleteAdapter(Context context, Cursor c, int layout, boolean showSelector) {
	    super(context, c, layout, showSelector);
	    
	}

        @Override
        protected void bindContents(View view, Context context, Cursor cursor) {
            
            Attendee attendee = new Attendee(cursor);
            final TextView autoTextSuggestion = (TextView) view.findViewById(R.id.autoCompleteTextView);
            TextUtility.setText(autoTextSuggestion, attendee.getFullName());
            view.setTag(attendee.getString("attendeeId"));
        }

        @Override
        protected void styleContents() {
            
        }
        
      @Override
	    public CharSequence convertToString(Cursor cursor) {
           
		 Attendee attendee = new Attendee(cursor);
	            return attendee.getFullName();
	    }
      
      @Override
      public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
          // Without a filter query provider, the typed constraint is ignored and the whole
          // attendee list is returned.
          if (getFilterQueryProvider() != null) {
              return getFilterQueryProvider().runQuery(constraint);
          }
          
          return Attendee.getFaceTimeAttendeesList();
      }
  }
    
    @Override
    protected void styleViews() {
    	
    }
    
    /**
     * The framework calls this once per id on the first showDialog and reuses the dialog
     * afterwards. DIALOG_INVITE_SENT cannot be cancelled, so its OK button, which finishes the
     * activity, is the only way out.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	
	switch(id) {
	
	case DIALOG_CANCEL_PROGRESS:
	    dialog = ActivityUtility.getProgressDialog(this, true, L.getString(this, L.ALERT_CANCELLING, R.string.QuickMeeting_cancelling)+" ...");
	    break;
	case DIALOG_INVITE_PROGRESS:
	    ProgressDialog progress = new ProgressDialog(this);
	    progress.setMessage(L.getString(L.NOTIFICATION_Inviting_Attendee, getString(R.string.NOTIFICATION_Inviting_Attendee)));
	    dialog = progress;
	    break;
	case DIALOG_TIMESLOT_PROGRESS:
		ProgressDialog progTimeSlot = new ProgressDialog(this);
		progTimeSlot.setMessage(getString(R.string.NOTIFICATION_Attendee_TimeSlot));
		dialog = progTimeSlot;
		break;
	case DIALOG_INVITE_SENT:
	    
    	AlertDialog.Builder sentbuilder = new AlertDialog.Builder(this);
    	sentbuilder.setMessage(L.getString(this, L.LABEL_SENT_CONFIRMATION, R.string.LABEL_SENT_CONFIRMATION))
		.setCancelable(false)
		.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface _dialog, int id) {
		    	finish();
		    }
		});
    	dialog = sentbuilder.create();
	    
	    break;
	default:
	    dialog = super.onCreateDialog(id);
	    
	}
	
	return dialog;
    }
    
}
