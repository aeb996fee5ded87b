/*
 * Shows the user's FaceTime meetings in a loader-backed list that reloads on resume and whenever a
 * refresh Bundle arrives on the Otto bus. Every tapped row opens the FaceTimeDetails screen with
 * that row's id. The empty-list title is filled in with the component's title.
 */
package com.dralatix.conference.facetime;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.tools.bus.QPOttoBus;
import com.squareup.otto.Subscribe;

public class FaceTimeListFragment extends QMListLoaderFragment<QMCursorAdapter,Cursor>{
	
	public static FaceTimeListFragment newInstance(Bundle args){
		FaceTimeListFragment frag = new FaceTimeListFragment();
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
		
		// The fragment is subscribed only between onResume and onPause. The list is also reloaded
		// on every resume.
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
		// Bundles posted on the bus without the refresh flag are ignored because the default is
		// false.
		if(extras.getBoolean(QMBundleKeys.OTTO_REFRESH,false)){
			refresh();
		}
	}

	@Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {       
    	return new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered so that setSelection in onLoaderFinish returns to this row after a
				// reload.
				mListPositionToRemember = position;
				Bundle facetimeBundle = new Bundle();
				facetimeBundle.putLong("ID", id);
				launchDetailsActivity(facetimeBundle, "FaceTimeDetails");
			}
		};
	}
	@Override
	protected void styleViews() {
		
	}

	@Override
	public Cursor getLoaderContents() {
		// Meeting.getFaceTimeMeetings supplies the list's cursor.
		return Meeting.getFaceTimeMeetings();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		QMComponent component = qComponent;
		// When no component is attached to the fragment, it is looked up by name so that its title
		// can still be used.
		if(null == component){
			component = QMComponent.getComponentByName("Facetime for Pharma");
		}
		
		String componentTitle = component.getTitle();
		String emptyListTitle = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MEETINGS, R.string.LABEL_EMPTY_MEETINGS);
		String emptyListBody = L.formatWithLocalizedKey(mContext, L.ALERT_NO_MEETINGS_MESSAGE, R.string.ALERT_NO_MEETINGS_MESSAGE);
		// The localized empty title is formatted with the component's title, or with an empty
		// string when the title is null or empty. The body text is used as it is.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_my_schedule, L.format(emptyListTitle, !TextUtils.isEmpty(componentTitle) ? componentTitle : ""), emptyListBody);
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setLongClickable(false);
		// Restores the last tapped position, which is 0 if no row has been tapped.
		mListView.setSelection(mListPositionToRemember);
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new FaceTimeRowCursorAdapter(mContext, data, getRowLayout(), true,true);
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.facetime_row;
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}
}
