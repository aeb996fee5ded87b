/*
 * Shows the activity feed as an endless list. onCreateView binds a FeedItemAdapter over mFeedItems
 * and starts the first load. Each load queries the aggregator on a background thread and merges
 * the result into mFeedItems on the main thread. The scroll listener asks for more while rows
 * remain and no load runs. Taps go to the tapped FeedItem's own onClick.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dralatix.conference.activityFeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceAggregator;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListFragment;

import java.util.ArrayList;

/**
 * The activity feed: pages of the entries of every data source, merged and sorted by the
 * aggregator. Scrolling to the end loads the next page; refresh starts again from the first.
 */
public class ActivityFeedListFragment extends QMListFragment implements FeedItemAdapter.BlankFeedItemSizingHelper {

	private static final String TAG = ActivityFeedListFragment.class.getSimpleName();
	/**
	 * The feed is drawn on the regular background.
	 */
	private static final Boolean IS_TRANSPARENCY_ON = false;

	/**
	 * Starts with no sources; the first load adds them on the background thread.
	 */
	private DataSourceAggregator mAggregator = new DataSourceAggregator();
	/**
	 * The adapter shows this very list, so it is changed only in onPostExecute on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<FeedItem> mFeedItems = new ArrayList<FeedItem>();
	private FeedItemAdapter mAdapter;
	/**
	 * True for the whole of each load; onScroll starts no page while it is set.
	 */
	private boolean mIsLoading = false;
	/**
	 * Turned false by a load that returns nothing, which stops scroll-driven paging; any load that
	 * returns items turns it back on.
	 */
	private boolean mHasMoreItems = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		bindListViewContents(getRowLayout());
		loadPage(true);
		return mView;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.activity_feed_row;
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		// The fragment passes itself as the sizing helper that BlankFeedItem rows consult.
		mAdapter = new FeedItemAdapter(mContext, rowLayout, mFeedItems, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is on screen: the next page is loaded.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mIsLoading && mHasMoreItems) {
					// For example, 20 rows with 8 visible from row 12 gives 12 + 8 >= 20, so a
					// page loads. totalItemCount > 0 keeps an empty list from loading on every
					// scroll callback.
					loadPage(false);
				}
			}
		});
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mFeedItems directly, the same list the adapter shows.
				mFeedItems.get(position).onClick(ActivityFeedListFragment.this);
			}
		};
	}

	@Override
	public void refresh() {
		// Starts again from the first page; the old items stay visible until the result replaces
		// them.
		loadPage(true);
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * The blank entry at the top takes a third of the list's height.
	 */
	@Override
	public int getBlankFeedItemHeight() {
		// Before layout the height is 0, giving no spacer; a 900-pixel list gives 300.
		return mListView.getHeight() / 3;
	}

	/**
	 * Queries the next page off the main thread and appends it; with reset the sources start
	 * again and the page replaces the list. Pages load one after another in request order.
	 */
	private void loadPage(final boolean reset) {
		// Set before the task starts, so scroll callbacks during the load request nothing more.
		mIsLoading = true;
		setLoadingProgressBarVisible(true);
		new AsyncTask<Void, Void, ArrayList<FeedItem>>() {

			@Override
			protected ArrayList<FeedItem> doInBackground(Void... params) {
				// Sources are added on the first load only, away from the main thread.
				if (mAggregator.isEmpty()) {
					addDataSources();
				}
				if (reset) {
					// Runs before getCurrentItems, so a reset page reads from updated sources.
					mAggregator.updateDataSources();
				}
				ArrayList<FeedItem> feedItems = mAggregator.getCurrentItems();
				// The aggregator is advanced by the returned items before they are handed back;
				// the next load builds on this.
				mAggregator.incrementItems(feedItems);
				return feedItems;
			}

			@Override
			protected void onPostExecute(ArrayList<FeedItem> feedItems) {
				if (reset) {
					// The list is emptied here on the main thread, in the same step as adding the
					// new page, so the adapter never shows a half-replaced list.
					mFeedItems.clear();
				}
				mFeedItems.addAll(feedItems);
				// An empty page ends paging until a later load returns items.
				mHasMoreItems = !feedItems.isEmpty();
				mAdapter.notifyDataSetChanged();
				mIsLoading = false;
				setLoadingProgressBarVisible(false);
			}
		}.execute();
	}

	/**
	 * Creates one enabled source per component type; Twitter's also takes a Context.
	 */
	private void addDataSources() {
		// One attempt per component type; a failure is logged and the remaining types are still
		// added.
		for (DataSourceFeedItemLink.ComponentType type : DataSourceFeedItemLink.ComponentType.values()) {
			try {
				DataSource dataSource;
				// Reflection matches exact parameter types, so a source must declare a constructor
				// taking a boxed Boolean, plus Context when this flag is set.
				if (type.getConstructorRequiresContext()) {
					dataSource = (DataSource) type.getDataSourceClass().getConstructor(Boolean.class, Context.class)
							.newInstance(IS_TRANSPARENCY_ON, mContext);
				} else {
					dataSource = (DataSource) type.getDataSourceClass().getConstructor(Boolean.class)
							.newInstance(IS_TRANSPARENCY_ON);
				}
				// Every source is enabled as soon as it is built.
				dataSource.setEnabled(true);
				mAggregator.addDataSource(dataSource);
			} catch (Exception e) {
				Log.e(TAG, "No data source for " + type, e);
			}
		}
	}
}
