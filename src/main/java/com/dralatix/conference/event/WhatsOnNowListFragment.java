package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

/**
 * Loader-driven version of the "what's on now" list. The query runs through the loader helper, and
 * the adapter is built from its result.
 */
public class WhatsOnNowListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>{

	protected int mWhatsOnTimeFrameInMinutes = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Defaults to 119 minutes when there are no arguments or no "PlusTimeInterval" entry. The
		// activity version defaults to 0 instead. The drawer hands component arguments over as Strings.
		mWhatsOnTimeFrameInMinutes = args != null && args.getString("PlusTimeInterval") != null ? Integer.parseInt(args.getString("PlusTimeInterval")) : 119;
	}
	
	@Override
	protected void styleViews() {
		
	}

	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}
	
	@Override
	public Cursor getLoaderContents() {
		// Uses the window read in onCreate, so a changed argument takes effect only for a new
		// fragment.
		return Event.getEventsWhatsOnNow(mWhatsOnTimeFrameInMinutes);
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}	

	@Override
	protected void onLoaderFinish(Cursor data) {
		String title = L.getString(mContext, L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
        String subtext = L.getString(mContext, L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);

		// The adapter comes from the loader helper, which builds it through createListAdapter. The
		// click listener is attached again after every finished load.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_whats_on_now, title, subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new EventRowCursorAdapter(mContext, data, getRowLayout());
	}


    /**
     * This method returns an anonymous on item click listener with standard method 
     * of passing the item Id to view details for the app. Override this method 
     * to apply your own custom on item click method and to pass item Ids to the
     * details activity 
     * @return OnItemClickListener
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {        
        return new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            
                Log.i("FragmentList", "Item clicked: " + id);      
                Bundle bundle = new Bundle();    
                mListPositionToRemember = position;
                // The row id goes to the "EventDetails" component under the key "ID".
                bundle.putLong("ID", id); 
                String detailComponentKey = "EventDetails";
                launchDetailsActivity(bundle, detailComponentKey);
            }
        };        
    }    
}
