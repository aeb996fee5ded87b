/*
 * Wires a support LoaderManager to the list. onCreate builds the helper and the callbacks,
 * onActivityCreated starts loader 0, and refresh restarts it. The loader reports its status to a
 * main-thread handler that drives the host's progress indicator. The helper owns the adapter, and
 * onLoaderReset hands the reset to it.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import com.dralatix.generic.loader.ActiveRecordObjectLoader;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.generic.loader.QMCustomLoaderQuery;

/**
 * List fragment whose rows come from loader 0: an ActiveRecordObjectLoader runs
 * getLoaderContents on a background thread. The first result builds the adapter through
 * createListAdapter, later ones go to the existing adapter, and onLoaderFinish then shows it.
 */
public abstract class QMListLoaderFragment<A extends BaseAdapter, T> extends QMListFragment implements QMCustomLoaderQuery<T> {

	protected LoaderAdapterHelper<A, T> mLoaderHelper;
	protected LoaderManager.LoaderCallbacks<T> mLoaderCallbacks;

	/**
	 * Shows the loading indicator while a load runs.
	 */
	private Handler mLoaderStatusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ActiveRecordObjectLoader.LOADER_STATUS_LOADING) {
				setLoadingProgressBarVisible(true);
			} else if (msg.what == ActiveRecordObjectLoader.LOADER_STATUS_COMPLETE) {
				setLoadingProgressBarVisible(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before initLoader, because the callbacks below use mLoaderHelper
		// without a null check.
		mLoaderHelper = getLoaderHelper();
		mLoaderCallbacks = new LoaderManager.LoaderCallbacks<T>() {
			@Override
			public Loader<T> onCreateLoader(int id, Bundle args) {
				// The fragment itself is passed as the query the loader calls back into; mContext
				// is set in onAttach, which runs before this.
				return new ActiveRecordObjectLoader<T>(mContext, QMListLoaderFragment.this, mLoaderHelper, mLoaderStatusHandler);
			}

			@Override
			public void onLoadFinished(Loader<T> loader, T data) {
				// A missing adapter marks the first result: the first load creates the adapter,
				// and a later refresh only swaps the data into it.
				if (mLoaderHelper.getAdapter() == null) {
					mLoaderHelper.setAdapter(createListAdapter(data));
				} else {
					mLoaderHelper.updateAdapterData(data);
				}
				onLoaderFinish(data);
			}

			@Override
			public void onLoaderReset(Loader<T> loader) {
				mLoaderHelper.resetAdapter();
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists by now, so onLoaderFinish can show the result.
		getLoaderManager().initLoader(0, null, mLoaderCallbacks);
	}

	/**
	 * Restarting loader 0 drops any load in progress and runs getLoaderContents again.
	 */
	@Override
	public void refresh() {
		getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
	}

	protected abstract LoaderAdapterHelper<A, T> getLoaderHelper();

	/**
	 * Called on the UI thread after the adapter holds the new data.
	 */
	protected abstract void onLoaderFinish(T data);

	/**
	 * Called only when the helper has no adapter yet, with that load's data.
	 */
	protected abstract A createListAdapter(T data);

}
