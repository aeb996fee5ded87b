/*
 * Links each kind of feed item to its data source class, a default title, whether that class's
 * constructor takes a Context, a drawable icon id and whether it appears in the filter. Data
 * sources return their own value from getComponentType. The aggregator uses that value to count
 * displayed items per type and advance the matching source.
 */
package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.announcement.dataSource.AnnouncementsDataSource;
import com.dralatix.conference.event.dataSource.PopularEventsDataSource;
import com.dralatix.conference.gallery.photo.dataSource.GalleryDataSource;
import com.dralatix.multievent.pharma2014.R;

public class DataSourceFeedItemLink {

	public enum ComponentType {
		/**
		 * The four content types carry an icon and show in the filter. Twitter is the only one
		 * flagged as needing a Context, which matches TwitterDataSource's (Boolean, Context)
		 * constructor.
		 */
		Announcements (AnnouncementsDataSource.class	, "Announcements"	, false, R.drawable.icon_activity_announcement	, true),
		Twitter 	  (TwitterDataSource.class			, "Twitter"			, true	, R.drawable.icon_activity_twitter		, true),
		Events        (PopularEventsDataSource.class	, "What's On"		, false	, R.drawable.icon_activity_time	, true),
		Gallery       (GalleryDataSource.class			, "Gallery"			, false	, R.drawable.icon_activity_gallery	, true),
		/**
		 * The three layout types use 0 as their icon id and are kept out of the filter.
		 */
		BlankFeedItem (BlankDataSource.class			, "Blank"			, false	, 0								, false),
		LogoFeedItem  (LogoDataSource.class				, "Logo"			, false	, 0								, false),
		ArrowFeedItem (ArrowDataSource.class			, "Arrows"			, false	, 0								, false);		
		
		private final Class mDataSourceClass;
		private final String mDefaultTitle;
		private final boolean mConstructorRequiresContext;
		private final int mIconResourceId;
		private final boolean mDisplayInFilter;
		
		ComponentType(Class dataSourceClass, String defaultTitle, boolean constructorRequiresContext, int iconResourceId, boolean displayInFilter){
			this.mDataSourceClass = dataSourceClass;
			this.mDefaultTitle = defaultTitle;
			this.mConstructorRequiresContext = constructorRequiresContext;
			this.mIconResourceId = iconResourceId;
			this.mDisplayInFilter = displayInFilter;
		}
		
		public Class getDataSourceClass(){
			return mDataSourceClass;
		}
		
		public boolean getConstructorRequiresContext(){
			return mConstructorRequiresContext;
		}
		
		public int getIconResourceId(){
			return mIconResourceId;
		}
		
		public String getDefaultTitle(){
			return mDefaultTitle;
		}
		
		public boolean getDisplayInFilter(){
			return mDisplayInFilter;
		}
	}
}
