/*
 * Lists the events returned by Event.getEventsWhatsOnNow, widened by an optional number of
 * look-ahead minutes read from the PlusTimeInterval component argument. onCreate sets the sticky
 * list layout before setupActivity, and onResume sets events_row as the row layout.
 * bindListViewContents runs the query and builds the row adapter the first time; on later calls it
 * only swaps the adapter's cursor. It then hooks up row clicks, which open the EventDetails
 * component with the row id. The latest cursor is held in mCursor and closed in onDestroy.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

public class WhatsOnNowActivity extends QMListActivity {
    private static final String TAG = WhatsOnNowActivity.class.getSimpleName();
    protected Cursor mCursor;
    private EventRowCursorAdapter mEventAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_sticky);

        setupActivity();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRowContentView(R.layout.events_row);
    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void bindListViewContents(int layout) {

    	// Stays 0, meaning no look-ahead, when the argument is missing or is not an integer,
    	// because any exception from the parse is ignored.
    	int plusMins = 0;
    	try{
    		plusMins = Integer.parseInt(qComponent.getArgument("PlusTimeInterval"));
    	}catch(Exception e){}
            
        mCursor = Event.getEventsWhatsOnNow(plusMins);
        String title = L.getString(this, L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
        String subtext = L.getString(this, L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);
        // The adapter is created once and reused on later binds, so the list keeps the same
        // adapter and empty-state view and only its data source changes.
        if(mEventAdapter == null) {
            mEventAdapter = new EventRowCursorAdapter(this, mCursor,layout);
            setListAdapter(mEventAdapter, R.drawable.bg_whats_on_now, title, subtext);
        } else {
            mEventAdapter.changeCursor(mCursor);
        }
        // This is set again on every bind, so clicks always go through getItemClickListener.
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * This method returns an anonymous on item click listener with standard method 
     * of passing the item Id to view details for the app. Override this method 
     * to apply your own custom on item click method and to pass item Ids to the
     * details activity 
     * @return OnItemClickListener
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {        
        return new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            
                Log.i("FragmentList", "Item clicked: " + id);      
                Bundle bundle = new Bundle();    
                // Stores the clicked row position in the inherited field before leaving the list.
                mListPositionToRemember = position;
                bundle.putLong("ID", id); 
                String detailComponentKey = "EventDetails";
                launchDetailsActivity(bundle, detailComponentKey);
            }
        };        
    }    

}
