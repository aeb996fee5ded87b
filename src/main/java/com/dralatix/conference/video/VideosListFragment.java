/*
 * Hands the generic table list the cursor from Video.getVideosListByTitle, with rows shown by
 * "description" and "title".
 */
package com.dralatix.conference.video;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.model.Video;

/**
 * Lists the active videos that have an Android URL, in the order of Video.getVideosListByTitle.
 */
public class VideosListFragment extends TableListFragment {

	public VideosListFragment() {
		super("description", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		return Video.getVideosListByTitle();
	}

}
