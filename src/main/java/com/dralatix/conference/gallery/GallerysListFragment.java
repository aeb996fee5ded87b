/*
 * Gallery list on the shared table list, with "description" and "title" as its columns. The rows
 * and their order come from Gallery.getGalleriesList.
 */
package com.dralatix.conference.gallery;

import android.database.Cursor;

import com.dralatix.generic.TableListFragment;
import com.dralatix.quickstart.model.Gallery;

/**
 * Lists the published galleries in the order of Gallery.getGalleriesList.
 */
public class GallerysListFragment extends TableListFragment {

	public GallerysListFragment() {
		super("description", "title");
	}

	@Override
	public Cursor getLoaderContents() {
		return Gallery.getGalleriesList();
	}

}
