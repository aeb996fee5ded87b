/*
 * Configures the generic table list for one favourite type and draws each favourite from the row
 * of the object it points to. onCreate fixes the type and, from it, the object table, the id
 * column, the sort, the title and subtitle columns and the details type; every later call depends
 * on onCreate having run. Each bound row and each tap runs a second query through getObjectRow,
 * matching the favourite's objectId against the object table, and closes that cursor itself.
 */
package com.dralatix.conference.myFavourites;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.TableListFragment;
import com.dralatix.generic.TableRowCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyFavourite;

/**
 * The user's favourites of one type, for "My Documents", "My Exhibitors" and "My Attendee". The
 * type is the "FavouriteType" argument, or else comes from the component name. Each row is a
 * MyFavourite whose "objectId" names the object shown in that row. An attendee opens the
 * AttendeeDetails screen with the attendee's row id under "ID", a document opens its URL in the
 * DocumentViewer.
 */
public class MyFavouritesFragment extends TableListFragment {

	/**
	 * Passed to MyFavourite.getFavourites to pick the favourites of this type.
	 */
	protected String mFavouriteType;
	protected String mObjectTable;
	protected String mObjectIdColumn;
	/**
	 * The sort columns handed to getFavourites.
	 */
	protected String[] mOrderBy;
	/**
	 * Null for exhibitors. That turns off both the click listener and the flag passed to the row
	 * adapter.
	 */
	protected String mDetailsType;

	public MyFavouritesFragment() {
		// No columns are known until onCreate reads the arguments; onCreate sets mTitleColumns and
		// mSubtitleColumn for the type.
		super(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required, since the bundle is read without a null check.
		Bundle args = getArguments();
		String type = args.getString(QMComponentKeys.MyFavouriteKeys.MY_FAVOURITE_TYPE);
		if (TextUtils.isEmpty(type)) {
			// "My Documents" gives "Documents", "My Attendee" gives "Attendee".
			type = args.getString("component_name", "").replaceFirst("^My", "").replace(" ", "");
		}
		// The object name: "Documents" gives "Document".
		mFavouriteType = Database.getObjectNameFrom(type);

		// Any type other than Attendee or Exhibitor, including an empty or unknown one, is treated
		// as documents.
		if ("Attendee".equals(mFavouriteType)) {
			mObjectTable = Database.TABLES_INFO.TABLES.Attendees.toString();
			mObjectIdColumn = "attendeeId";
			mOrderBy = new String[] {"lastName", "firstName"};
			mTitleColumns = new String[] {"firstName", "lastName"};
			mSubtitleColumn = "company";
			mDetailsType = QMComponentKeys.DetailsType.ATTENDEE_TYPE;
		} else if ("Exhibitor".equals(mFavouriteType)) {
			mObjectTable = Database.TABLES_INFO.TABLES.Exhibitors.toString();
			mObjectIdColumn = "exhibitorId";
			mOrderBy = new String[] {"company"};
			mTitleColumns = new String[] {"company"};
			// mDetailsType stays null here, so exhibitor rows cannot be tapped.
			mSubtitleColumn = "category";
		} else {
			mObjectTable = Database.TABLES_INFO.TABLES.Documents.toString();
			mObjectIdColumn = "documentId";
			mOrderBy = new String[] {"title"};
			mTitleColumns = new String[] {"title"};
			mDetailsType = QMComponentKeys.DetailsType.DOCUMENT_VIEWER_TYPE;
		}
	}

	@Override
	public Cursor getLoaderContents() {
		// Returns favourites, not objects; the adapter's bindContents swaps each row for its
		// object's row.
		return MyFavourite.getFavourites(mFavouriteType, mOrderBy);
	}

	/**
	 * The favourited object's row, moved to its first row. The caller closes it.
	 */
	protected Cursor getObjectRow(Cursor favourite) {
		// For example, a Document favourite whose objectId is "42" selects the Documents rows
		// whose documentId is "42".
		return new QueryBuilder().setSelect("*").setFrom(mObjectTable)
				.setWhereClause(mObjectIdColumn, favourite.getString(favourite.getColumnIndexOrThrow(MyFavourite.ObjectId)))
				.execute();
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// The fourth argument is true only for types that have a details screen.
		return new TableRowCursorAdapter(mContext, data, getRowLayout(), mDetailsType != null, mSubtitleColumn, mTitleColumns) {
			@Override
			protected void bindContents(View view, Context context, Cursor cursor) {
				// One query per bound row. The object cursor is closed right after binding, so the
				// adapter must not keep it.
				Cursor object = getObjectRow(cursor);
				super.bindContents(view, context, object);
				object.close();
			}
		};
	}

	@Override
	protected String getEmptyTitle(String componentTitle) {
		// The component title fills the localized empty message, with the bundled string as
		// fallback.
		return L.formatWithLocalizedKey(mContext, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.ALERT_MY_COMPONENT_EMPTY_MESSAGE,
				componentTitle);
	}

	@Override
	protected String getEmptySubtext() {
		return L.getString(mContext, L.ALERT_MY_COMPONENT_EMPTY_SUBTEXT, R.string.ALERT_MY_COMPONENT_EMPTY_SUBTEXT);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// Exhibitors get no listener, which matches the flag given to the adapter.
		return mDetailsType != null ? getDetailsClickListener(mDetailsType) : null;
	}

	@Override
	protected void putDetails(Bundle bundle, Cursor row, long id) {
		// The tapped row is a favourite, so the object's own row is looked up for its id or URL.
		Cursor object = getObjectRow(row);
		if (QMComponentKeys.DetailsType.ATTENDEE_TYPE.equals(mDetailsType)) {
			// The attendee's row id goes under "ID", not its attendeeId.
			bundle.putLong("ID", object.getLong(object.getColumnIndexOrThrow("_id")));
		} else {
			// Every other type reaching here is a document, since exhibitors have no listener.
			bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, object.getString(object.getColumnIndexOrThrow("url")));
		}
		object.close();
	}

}
