/*
 * Shows one list that merges the user's appointment requests with FaceTime meeting requests,
 * loaded through a cursor loader. While the fragment is resumed it listens on the shared Otto bus,
 * and a refresh Bundle restarts the loader. The loader's contents come from getLoaderContents,
 * createListAdapter wraps the cursor, and onLoaderFinish wires up the list view. A tapped row
 * opens one of two detail screens, chosen by the row view's tag, and scrolling passes the first
 * visible index to the adapter.
 */
package com.dralatix.conference.facetime;

import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.AppointmentRequest;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.tools.bus.QPOttoBus;
import com.squareup.otto.Subscribe;

public class FaceTimeInvitationsAndResponseListFragment extends QMListLoaderFragment<QMCursorAdapter,Cursor> implements AbsListView.OnScrollListener{
	
	/**
	 * Set only in createListAdapter. onScroll dereferences it, and the scroll listener is attached
	 * only in onLoaderFinish.
	 */
	private FaceTimeInvitationsAndResponseCursorAdapter adapter;
	
	public static FaceTimeInvitationsAndResponseListFragment newInstance(Bundle args){
		FaceTimeInvitationsAndResponseListFragment frag = new FaceTimeInvitationsAndResponseListFragment();
		if(null != args){
			frag.setArguments(args);		
		}
		return frag;
	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registering here and unregistering in onPause means refresh messages are handled only
		// while the fragment is resumed. The loader is also restarted on every resume.
		QPOttoBus.getInstance().register(this);
		refresh();
	}
	@Override
	public void onPause() {
		super.onPause();
		QPOttoBus.getInstance().unregister(this);
	}
	@Subscribe
	public void ottoMessage(Bundle extras){
		// Any Bundle posted on the bus reaches this method. The false default makes bundles
		// without the refresh key do nothing.
		if(extras.getBoolean(QMBundleKeys.OTTO_REFRESH,false)){
			refresh();
		}
	}
	@Override
	public void refresh() {
		// restartLoader with id 0 drops the previous load and runs getLoaderContents again, which
		// re-queries both tables.
		getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
	}
	
	@Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {       
    	return new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Stored so that onLoaderFinish can restore the tapped row with setSelection after
    			// a reload.
    			FaceTimeInvitationsAndResponseListFragment.this.mListPositionToRemember = position;
        	    Bundle parameterBundle = new Bundle();
        	    parameterBundle.putLong("ID", id);
        	    // The row's tag decides the screen. A row whose tag matches neither table name
        	    // opens nothing.
        	    if(Meeting.TABLE_NAME.equals(view.getTag())){
        	    	launchDetailsActivity(parameterBundle, "FaceTimeDetails");     	    	
        	    }else if(AppointmentRequest.TABLE_NAME.equals(view.getTag())){
        	    	launchDetailsActivity(parameterBundle, "FaceTimeResponseDetails");
        	    }
			}
		};
	}
	@Override
	protected void styleViews() {
		
	}

	@Override
	public Cursor getLoaderContents() {
		Cursor appointmentCursor = AppointmentRequest.getMyAppointments();
		Cursor meetingCursor = Meeting.getFaceTimeMeetingRequest();
		
		// MergeCursor lists every appointment row before any meeting row. For example, with 3
		// appointments and 2 meetings, positions 0 to 2 are appointments and 3 to 4 are meetings.
		Cursor cursors[] = {appointmentCursor,meetingCursor};
		
		return new MergeCursor(cursors);
	}
	
	@Override
	protected void onLoaderFinish(Cursor data) {
		QMComponent component = qComponent;
		if (component == null)
			component = QMComponent.getComponentByName("Facetime for Pharma");
		// The empty-list view gets a localized title, which falls back to the string resource, and
		// an empty body.
		String emptyListBodyText = "";
		String emptyListTitleText = L.getString(
				L.LABEL_EMPTY_QUICKMEETINGS_TITLE,
				getString(R.string.LABEL_EMPTY_QUICKMEETINGS_TITLE));
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_my_schedule, emptyListTitleText, emptyListBodyText);
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setLongClickable(false);
		// The scroll listener is attached only after the adapter exists, so onScroll can use the
		// adapter field.
		mListView.setOnScrollListener(this);
		// Scrolls back to the row that was last tapped. The position is 0 until a row has been
		// tapped.
		mListView.setSelection(mListPositionToRemember);
		mView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		adapter = new FaceTimeInvitationsAndResponseCursorAdapter(mContext, data, getRowLayout(), true,true);
		return adapter;
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.facetime_row;
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the first visible index is forwarded. Visible and total counts are ignored.
		adapter.setVisiblePosition(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
