/*
 * Reads rows from the Announcements table and works out which ones the current user may see now.
 * currentValidAnnouncementIds gathers ids from two dated queries: targeted announcements are kept
 * only when the registered attendee satisfies their AnnouncementTargeting rows, and non-targeted
 * ones are always kept. getAnnouncementsForIds then re-queries those ids as an OR list, newest
 * schedule first, with optional paging. Helpers close the cursors they open themselves, while
 * cursors returned to callers are left for the caller to close.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class Announcement extends ActiveRecord {
    final public static String TABLE_NAME = Database.TABLES_INFO.TABLES.Announcements.toString();
    public static final String Description = "description";
    public static final String SortOrder = "sortOrder";
    public static final String Title = "title";
    public static final String ThemeType = "themeType";
    public static final String AnnouncementId = "announcementId";
    public static final String AnnouncementImageUrl = "announcementImageUrl";
    public static final String ScheduledDate = "scheduledDate";
    public static final String ScheduledTime = "scheduledTime";
    public static final String ScheduledEndDate = "scheduledEndDate";
    public static final String UserTargeting = "userTargeting";
    public static final String PostLater = "postLater";

    public Announcement() {
        super(TABLE_NAME);
    }

    public Announcement(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Announcement(Cursor cursor, int cursorPosition) {
        super(TABLE_NAME, cursor, cursorPosition);
    }

    /**
     * Looks up by the announcementId column rather than by _id.
     */
    public Announcement(String announcementId) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(AnnouncementId, announcementId);

        mCursor = qb.execute();
    }

    public Announcement(long _id) {
        super(TABLE_NAME);

        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id);

        mCursor = qb.execute();
    }

    /**
     * Filters only on qmActive = 1, with no schedule or targeting check.
     */
    public static Cursor getAnnouncementsList() {
        QueryBuilder qb = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1");

        return qb.execute();
    }
    
    /**
     * used when want to retrieve only the announcements about to be displayed to the user in the list
     * @param announcementIds
     * @param hasLimit
     * @param offset
     * @param limit
     * @return Cursor
     */
    private static Cursor getAnnouncementsForIds(ArrayList<String> announcementIds, boolean hasLimit, int offset, int limit) {
    	// For ids a and b the loop yields "announcementId = 'a' OR announcementId = 'b' OR ", and
    	// the trailing " OR " is then cut off.
    	String announcementIdsQuery = "";

		for(String announcementId : announcementIds) {
			// quotes are doubled so an id cannot break out of the SQL literal
			String escapedId = announcementId == null ? null : announcementId.replace("'", "''");
			announcementIdsQuery += Announcement.AnnouncementId + " = '" + escapedId + "' OR ";
		}
		
		// An empty id list leaves the string empty and lastIndexOf returns -1, so nothing is cut.
		int lastIndexOfOR = announcementIdsQuery.lastIndexOf(" OR ");
		if(lastIndexOfOR > 0) {
			announcementIdsQuery = announcementIdsQuery.substring(0, lastIndexOfOR);
		}
    	
    	QueryBuilder qb = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause("qmActive", "1")
        .setOrderBy(Announcement.ScheduledDate + " DESC", Announcement.ScheduledTime + " DESC");
		
		// Paging is applied only when requested; getCurrentAnnouncements passes false and gets
		// every matching row.
		if (hasLimit) {
			qb.setLimit(offset, limit);
		}
		
		// Without a current id, no announcement is current.
		qb.setWhere(TextUtils.isEmpty(announcementIdsQuery) ? "0" : announcementIdsQuery);
    	
		
        return qb.execute();
    }
    
    public static Cursor getCurrentNonTargetedAnnouncments() {
    	// Seconds are passed to formatTime; the date and time are compared as text, which keeps
    	// chronological order because both formats are zero-padded and most significant field
    	// first.
    	Long timestamp = System.currentTimeMillis()/1000;
    	String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
    	String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");
    	String startTimeColumn = Announcement.TABLE_NAME + "." + Announcement.ScheduledTime;
		String startDateColumn = Announcement.TABLE_NAME + "." + Announcement.ScheduledDate;
    	
    	// A row qualifies when its date is before today, or is today with a time at or before now,
    	// or when postLater is '0' whatever the schedule. The inner join also drops any
    	// announcement lacking an active ActivityFeed row.
    	QueryBuilder qb = new QueryBuilder()
    	.setSelect("*")
    	.setFrom(Announcement.TABLE_NAME)
    	
    	//inner join to ActivityFeed table to get the createdOn for the given announcement
    	.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, 
                QueryBuilder.createParameter(ActivityFeed.TABLE_NAME,ActivityFeed.EntityTableName,Announcement.TABLE_NAME) + " and " + 
                QueryBuilder.createParameter(ActivityFeed.TABLE_NAME,ActivityFeed.EntityId,Announcement.TABLE_NAME,Announcement.AnnouncementId), true)

    	.setWhereClause(Announcement.TABLE_NAME, "qmActive", "1")
    	.setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
	    .setWhere(String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))", startDateColumn, currentDate, startDateColumn, currentDate, startTimeColumn, currentTime) 
	    		+ " OR (" + Announcement.TABLE_NAME + "." +  Announcement.PostLater + " = '0'))" )
        .setWhereClause(Announcement.UserTargeting, "0")
        .setOrderBy(Announcement.ScheduledDate, Announcement.ScheduledTime);
    	
    	return qb.execute();
    }

    /**
     * Same query as the non-targeted one except that userTargeting must be 1, so the two result
     * sets never overlap.
     */
    public static Cursor getCurrentTargetedAnnouncements() {
    	Long timestamp = System.currentTimeMillis()/1000;
    	String currentDate = DateTimeExtensions.formatTime(timestamp, "yyyy-MM-dd");
    	String currentTime = DateTimeExtensions.formatTime(timestamp, "HH:mm");
    	String startTimeColumn = Announcement.TABLE_NAME + "." + Announcement.ScheduledTime;
		String startDateColumn = Announcement.TABLE_NAME + "." + Announcement.ScheduledDate;
    	
    	QueryBuilder qb = new QueryBuilder()
    	.setSelect("*")
    	.setFrom(Announcement.TABLE_NAME)
    	
    	//inner join to ActivityFeed table to get the createdOn for the given announcement
    	.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, ActivityFeed.TABLE_NAME, 
                QueryBuilder.createParameter(ActivityFeed.TABLE_NAME,ActivityFeed.EntityTableName,Announcement.TABLE_NAME) + " and " + 
                QueryBuilder.createParameter(ActivityFeed.TABLE_NAME,ActivityFeed.EntityId,Announcement.TABLE_NAME,Announcement.AnnouncementId), true)

    	.setWhereClause(Announcement.TABLE_NAME, "qmActive", "1")
    	.setWhereClause(ActivityFeed.TABLE_NAME, "qmActive", "1")
	    .setWhere(String.format("((%s < '%s' or ( %s = '%s' and %s <= '%s'))", startDateColumn, currentDate, startDateColumn, currentDate, startTimeColumn, currentTime) 
	    		+ " OR (" + Announcement.TABLE_NAME + "." +  Announcement.PostLater + " = '0'))" )
        .setWhereClause(Announcement.UserTargeting, "1")
        .setOrderBy(Announcement.ScheduledDate, Announcement.ScheduledTime);
    	
    	return qb.execute();
    }
    
    /**
     * Each list entry is bound to its own cursor position; an empty cursor yields an empty list,
     * and the cursor is not closed here.
     */
    public static ArrayList<Announcement> getAnnouncements(Cursor cursor) {
        ArrayList<Announcement> announcements = new ArrayList<Announcement>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Announcement announcement = new Announcement(cursor, i);
                announcements.add(announcement);
                cursor.moveToNext();
            }
        }
        
        return announcements;
    }
    
    public static Cursor getCurrentAnnouncements() {
    	
		ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
		
		return Announcement.getAnnouncementsForIds(currentAnnouncementIds, false, 0, 0);
    }
    
    /**
     * offset and limit are handed to setLimit on the final id query.
     */
    public static Cursor getCurrentLimitedAnnouncements(int offset, int limit) {
		ArrayList<String> currentAnnouncementIds = currentValidAnnouncementIds();
		
		return Announcement.getAnnouncementsForIds(currentAnnouncementIds, true, offset, limit);
    }
    
    /**
	 * 
	 * @return ArrayList<String> ids for current valid Announcements
	 */
    private static ArrayList<String> currentValidAnnouncementIds() {
		ArrayList<String> announcementIdsForValidAnnouncements = new ArrayList<String>();
		
		// Targeted announcements are only considered for a registered attendee; without one, only
		// non-targeted ids are collected.
		String currentUserAttendeeId = User.getUserAttendeeId();
		if (!TextUtils.isEmpty(currentUserAttendeeId)) { //user has been registered
	    	Attendee currentAttendee = new Attendee(currentUserAttendeeId);
	    		    	
	    	Cursor cursorTargeted = Announcement.getCurrentTargetedAnnouncements();
	    	if(cursorTargeted.getCount() > 0) {
	    		cursorTargeted.moveToFirst();
	    		for (int i = 0; i < cursorTargeted.getCount(); i++) {
	    			String currentAnnouncementId = new Announcement(cursorTargeted, i).getString(Announcement.AnnouncementId);
	    			
	    			// Each targeted announcement runs a further query for its targeting rows, so
	    			// the cost grows with the number of targeted announcements.
	    			boolean isApplicable = isTargetedAnnouncementApplicableToCurrentUser(currentAnnouncementId, currentAttendee);
	    			
	    	        if(isApplicable) {
	    	        	announcementIdsForValidAnnouncements.add(currentAnnouncementId);
	    	        }
	                cursorTargeted.moveToNext();
	            }
	    	}
	    	// Released only on the registered path, where the attendee and targeted cursor were
	    	// created.
	    	currentAttendee.invalidate();
	    	cursorTargeted.close();
		}
    	
    	// Non-targeted ids are added unchecked; the final display order comes from the ORDER BY in
    	// getAnnouncementsForIds, not from this list's order.
    	Cursor cursorNonTargeted = Announcement.getCurrentNonTargetedAnnouncments();
    	if(cursorNonTargeted.getCount() > 0) {
    		cursorNonTargeted.moveToFirst();
    		for (int i = 0; i < cursorNonTargeted.getCount(); i++) {
    			String currentAnnouncementId = new Announcement(cursorNonTargeted, i).getString(Announcement.AnnouncementId);
    			announcementIdsForValidAnnouncements.add(currentAnnouncementId);
                cursorNonTargeted.moveToNext();
            }
    	}
    	cursorNonTargeted.close();
		return announcementIdsForValidAnnouncements;
    }
    
    /**
     * 
	 * @param announcementId
	 * @param currentAttendee
	 * @return boolean true if this targeted announcement is a match for the given attendee
     */
    private static boolean isTargetedAnnouncementApplicableToCurrentUser(String announcementId, Attendee currentAttendee) {
    	// Rules fold left to right in cursor order with no precedence, and the first row's
    	// operation is ignored. Example: rule results true, false, true with operations AND then
    	// OR give (true AND false) = false, then false OR true = true. An operation other than AND
    	// or OR leaves the running result unchanged.
    	boolean result = false;
		Cursor targetingItemsCursor = AnnouncementTargeting.getItemsForAnnouncement(announcementId);
    	if(targetingItemsCursor.getCount() > 0) {
    		//compile the result for all the targeting items
    		targetingItemsCursor.moveToFirst();
    		for (int i = 0; i < targetingItemsCursor.getCount(); i++) {
    			AnnouncementTargeting announcementTargeting = new AnnouncementTargeting(targetingItemsCursor, i);
    			boolean currentResult = isSingleAnnouncementTargetingValidForCurrentUser(announcementTargeting, currentAttendee);
    			
    			if (i == 0) {
    				//the first result obviously is the very first
    				result = currentResult;
    			} else {
    				//compile the running total with an operator
    				String operation = announcementTargeting.getString(AnnouncementTargeting.Operation);
    				if(operation.equalsIgnoreCase("AND")) {
    					if(result && currentResult) {
    						result = true;
    					} else {
    						result = false;
    					}
    				} else if (operation.equalsIgnoreCase("OR")){
    					if(!result && !currentResult) {
    						result = false;
    					} else {
    						result = true;
    					}
    				}
    			}
            }
    		
    	} else {
    		//no targeting entries mean all users should get to see this announcement. 
    		result = true;
    	}
    	
    	targetingItemsCursor.close();
    	
    	return result;
    }
    
    /**
     * 
     * @param announcementTargeting
     * @param currentAttendee
     * @return boolean true if the attendee's field matches the targeting condition
     */
    private static boolean isSingleAnnouncementTargetingValidForCurrentUser(AnnouncementTargeting announcementTargeting, Attendee currentAttendee) {
    	// The Field column names the attendee column to read. An empty condition or "equal" means
    	// case-insensitive equality, "contain" means case-insensitive substring, and any other
    	// condition gives false. A missing attendee value always gives false.
    	boolean toReturn = false;
    	String condition = announcementTargeting.getString(AnnouncementTargeting.Condition);
    	String attendeeFieldValue = currentAttendee.getString(announcementTargeting.getString(AnnouncementTargeting.Field));
    	String fieldValue = announcementTargeting.getString(AnnouncementTargeting.Value);
    	
    	if(TextUtils.isEmpty(condition) || condition.equalsIgnoreCase("equal")) {
    		toReturn = attendeeFieldValue != null && attendeeFieldValue.equalsIgnoreCase(fieldValue);
    	} else if (condition.equalsIgnoreCase("contain")) {
    		toReturn = attendeeFieldValue != null && attendeeFieldValue.toLowerCase().contains(fieldValue.toLowerCase());
    	}
    	
    	return toReturn;
    } 

}
