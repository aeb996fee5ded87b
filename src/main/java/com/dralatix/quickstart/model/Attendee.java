/*
 * Maps rows of the attendees table to records and builds the SQL queries that load, list and
 * search them. Instance constructors either wrap an existing Cursor or run a query and keep its
 * cursor in mCursor, which getters such as getString then read. Static finders return raw Cursors,
 * mostly limited to rows with qmActive and publish set to 1; callers own those cursors, and
 * getAttendees turns one into a list of records. Ids and search terms pasted into WHERE strings
 * pass through escapeQuotes, except in the message-setting name search, which swaps single quotes
 * for double quotes.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class Attendee extends ActiveRecord {
	
	public enum TYPE_LISTING {
		NONE, EMAIL, IMAGE
	}

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();

	public static final String Address = "address";
	public static final String AttendeeId = "attendeeId";
	public static final String Category = "category";
	public static final String City = "city";
	public static final String Company = "company";
	public static final String Country = "country";
	public static final String Description = "description";
	public static final String Email = "email";
	public static final String ExchangeNumber = "exchangeNumber";
	public static final String FirstName = "firstName";
	public static final String Phone = "phone";
	public static final String Publish = "publish";
	public static final String State = "state";
	public static final String Title = "title";
	public static final String ZipCode = "zipCode";
	public static final String IsBuyer = "isBuyer";
	public static final String IsSupplier = "isSupplier";
	public static final String AllowPhone = "allowPhone";
	public static final String AllowEmail = "allowEmail";
	public static final String AllowMessage = "allowMessage";
	public static final String LastName = "lastName";
	public static final String Salutation = "salutation";
	
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String SortOrder = "sortOrder";

	public Attendee() {
		super(TABLE_NAME);
	}

	public Attendee(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Attendee(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Attendee(String primaryKey) {
		super(TABLE_NAME);
		// Looks up by the attendeeId column, not the local _id; quotes are doubled so an id like
		// O'Hara becomes 'O''Hara' inside the literal.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(AttendeeId + "='" + escapeQuotes(primaryKey) + "'").execute();
	}

	public Attendee(long primaryKey) {
		super(TABLE_NAME);
		// Looks up by the numeric _id row key; a long is concatenated directly since it cannot
		// carry quotes.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + primaryKey).execute();
	}

	public Attendee(JSONObject json) {
		super(json, TABLE_NAME);
	}

	/**
	 * Finds the attendee whose exchangeNumber equals pinCode; the boolean only gives this
	 * constructor a signature distinct from Attendee(String).
	 */
	public Attendee(String pinCode, boolean exchange) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(ExchangeNumber, pinCode).execute();
	}

	/**
	 * Doubles single quotes so the value can be embedded in a SQL string literal.
	 */
	private static String escapeQuotes(String value) {
		// Null passes through unchanged, and Java string concatenation then turns it into the text
		// null inside the SQL.
		return value == null ? null : value.replace("'", "''");
	}

	public String getFullName() {
		// Joins with one space and no trimming, e.g. Ada and Lovelace give Ada Lovelace.
		return getString(FirstName) + " " + getString(LastName);
	}

	public String getFullAddress() {
		String address = getString(Address);
		String city = getString(City);
		String state = getString(State);
		String country = getString(Country);
		String zipCode = getString(ZipCode);
		// State and zip are passed with their comma separators already attached, e.g. state CA
		// arrives as ", CA".
		return TextUtility.formatAddress(address, city, ", " + state, ", " + zipCode, country);
	}

	/**
	 * Starts from the attendee-event link table and inner-joins attendees on attendeeId and events
	 * on eventId, so only attendees linked to an existing event row come back; rows are ordered by
	 * sortOrder, then by last and first name through lowerFunction.
	 */
	public static Cursor getAttendeesBy(String eventId) {
		return new QueryBuilder().setSelect("*").setFrom(Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString())
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Attendee.TABLE_NAME, AttendeeId)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(), "eventId")
				.setWhere(String.format("attendeeeventlinks.eventId = '%s'", escapeQuotes(eventId)))
				.setOrderBy(SortOrder, lowerFunction(LastName), lowerFunction(FirstName)).execute();
	}
	/**
	 * Lists attendees with qmActive and publish both 1, ordered like getAttendeesBy.
	 */
	public static Cursor getAttendeesList(){
		QueryBuilder qb = new QueryBuilder()
				.setSelect("*")
				.setFrom(Attendee.TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(Publish, "1")
				.setOrderBy(SortOrder, lowerFunction(Attendee.LastName), lowerFunction(Attendee.FirstName));
		return qb.execute();
	}
	
	public static Cursor getAttendeesListByMessageSetting() {
		// Same filter as getAttendeesList plus allowMessage = 1, ordered by name only, without
		// sortOrder.
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive = 1", Publish + " = 1", AllowMessage + "=1")
				.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName)).execute();
	}
	
	/**
	 * Returns list of attendees corresponding to search term, matches this against firstName, lastName 
	 * and full name fields
	 */
	public static Cursor getAttendeesListFilterByMessageSettingAndName(String searchTerm) {
		// Single quotes are replaced by double quotes so the term cannot end the SQL literal; e.g.
		// O'Brien is searched as O"Brien.
		searchTerm = searchTerm.replaceAll("'", "\"");
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("qmActive = 1", Publish + " = '1'", AllowMessage + " = 1",
						String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", 
								FirstName, searchTerm, LastName, searchTerm, FirstName, LastName, searchTerm))
				.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company)).execute();
	}
	
	/**
	 * Returns list of attendees corresponding to search term, matches this against firstName, lastName 
	 * and full name fields
	 */
	public static Cursor getAttendeesListFilterByName(String searchTerm) {
		// Each of firstName, lastName and firstName||' '||lastName is matched with LIKE '%term%',
		// so a term spanning the space, e.g. Ada Lo, still matches Ada Lovelace.
		searchTerm = escapeQuotes(searchTerm);
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("qmActive = 1", Publish + " = '1'",
						String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", 
								FirstName, searchTerm, LastName, searchTerm, FirstName, LastName, searchTerm))
				.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company)).execute();
	}
	/**
	 * Substring match on the state column only, within active and published rows.
	 */
	public static Cursor getAttendeesListFilterByState(String searchTerm) {
		searchTerm = escapeQuotes(searchTerm);
		return new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(
				"qmActive = 1", Publish + " = 1",
				String.format("%s like '%%%s%%'", State, searchTerm))
		.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
		.execute();
	}
	
	/**
	 * Substring match on company only; results keep the last name, first name, company ordering
	 * shared by the other searches.
	 */
	public static Cursor getAttendeesListFilterByCompany(String searchTerm) {
		searchTerm = escapeQuotes(searchTerm);
		return new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(
				"qmActive = 1", Publish + " = 1",
				String.format("%s like '%%%s%%'", Company, searchTerm))
		.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
		.execute();
	}

	/**
	 * Matches the term against first name, last name, company or state; the combined full name is
	 * not tried, so Ada Lo matches only if one field alone contains it.
	 */
	public static Cursor getAttendeesListFilterByNameCompanyState(String searchTerm) {
        searchTerm = escapeQuotes(searchTerm);
        return new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", Publish + " = 1", String.format(
                        "(%s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%')",
						FirstName, searchTerm, LastName, searchTerm, Company, searchTerm, State, searchTerm))
                .setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
                .execute();
    }

	/**
	 * Same as the name-company-state search without the state column.
	 */
	public static Cursor getAttendeesListFilterByNameCompany(String searchTerm) {
		searchTerm = escapeQuotes(searchTerm);
		return new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1", Publish + " = 1",
				String.format("(%s like '%%%s%%' or %s like '%%%s%%' or %s like '%%%s%%')",
						FirstName, searchTerm, LastName, searchTerm, Company, searchTerm))
		.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
		.execute();
	}
	
	public static Cursor getSearchFragment(String sortBy) {
		return getAttendeesList();
	}

	
	public static Cursor getAttendeesListFilterByNameWithoutCurrentUser(String searchTerm){
		searchTerm = escapeQuotes(searchTerm);
		// Excludes the current user's own attendeeId with a != condition; the name conditions then
		// match as in getAttendeesListFilterByName.
		String currentUserAttendeeId = User.getUserAttendeeId();
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(Publish, "1")
				.setWhere(String.format("%s != '%s'", AttendeeId, escapeQuotes(currentUserAttendeeId)))
				.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", 
						FirstName, searchTerm, LastName, searchTerm, FirstName, LastName, searchTerm))
				.setOrderBy(lowerFunction(LastName), lowerFunction(FirstName), lowerFunction(Company))
				.execute();
	}
	
	public static Cursor getMyContacts(){
		// Obtains the ConferenceDB.db instance through getInstanceWithAttachedDB before querying,
		// since the join reads a table through the UserInfoDB. prefix.
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		// Left-joins scanned objects on objectId = attendeeId, then keeps rows scanned by the
		// current user with objectType contact; because the WHERE tests the joined table,
		// attendees with no matching scan drop out.
		return new QueryBuilder(Globals.context, "ConferenceDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MyContact.TABLE_NAME, "objectId", AttendeeId)
		.setWhere("myscannedobjects.attendeeId='" + escapeQuotes(User.getUserAttendeeId()) + "'")
		.setWhereClause("objectType", "contact")
		.setOrderBy("attendees.lastName", "attendees.firstName")
		.execute();
	}
	
	public static Cursor getMyLeads(){
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		// Same steps as getMyContacts, but joins MyLead's table and keeps objectType lead.
		return new QueryBuilder(Globals.context, "ConferenceDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MyLead.TABLE_NAME, "objectId", AttendeeId)
		.setWhere("myscannedobjects.attendeeId='" + escapeQuotes(User.getUserAttendeeId()) + "'")
		.setWhereClause("objectType", "lead")
		.setOrderBy("attendees.lastName", "attendees.firstName")
		.execute();
	}

	public static Cursor getFaceTimeAttendeesList() {
		QueryBuilder qb = new QueryBuilder()
		.setSelect("*")
		.setFrom(Attendee.TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setWhereClause(Publish, "1")
		.setOrderBy(SortOrder, lowerFunction(Attendee.LastName), lowerFunction(Attendee.FirstName));
		// Loads the current user's own record to decide which side of the buyer-supplier pairing
		// to show.
		Attendee user = new Attendee(User.getUserAttendeeId());
		boolean isBuyer = user.getBoolean(IsBuyer);
		boolean isSupplier = user.getBoolean(IsSupplier);
		// Buyers see only suppliers, otherwise suppliers see only buyers; a user flagged as both
		// is treated as a buyer, and one flagged as neither gets the unfiltered list.
		if (isBuyer) {
			qb.setWhereClause(IsSupplier, "1");
		} else if (isSupplier){
			qb.setWhereClause(IsBuyer, "1");	
		}
		return qb.execute();
	}
	
	/**
	 * Builds one record per row by position; an empty cursor gives an empty list. The cursor ends
	 * past its last row and is not closed, so the caller still owns it.
	 */
	public static ArrayList<Attendee> getAttendees(Cursor attendeeCursor){
		ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		if (attendeeCursor.getCount() > 0){
			attendeeCursor.moveToFirst();
			for (int i = 0; i < attendeeCursor.getCount(); i++){
				Attendee attendee = new Attendee(attendeeCursor, i);
				attendees.add(attendee);
				attendeeCursor.moveToNext();
			}
		}
		return attendees;
	}
	
	public static ArrayList<Attendee> getAttendees(Cursor cursor, String filterObjectAttendeeIdField){
		ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++){
				// Each row's objectId is used as an attendeeId and fetched with its own query, so
				// n rows cost n lookups.
				Attendee attendee = new Attendee(cursor.getString(cursor.getColumnIndex("objectId")));
				attendees.add(attendee);
				cursor.moveToNext();
			}
		}
		return attendees;
	}
	

}
