/*
 * Base list fragment that inflates the sticky list layout, finds its ListView and provides the
 * standard click-to-details listener. Its static setListAdapter is shared with QMListActivity. It
 * puts one reusable empty view beside the list in the same parent, then fills or hides its image,
 * title and body on every call. mCursor is only held for subclasses; nothing here opens or closes
 * it.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;

/**
 * Base of list fragments. onCreateView inflates the layout and calls setupBaseListFragment,
 * which finds the list (id listView); binding is left to the subclass.
 */
public abstract class QMListFragment extends QMFragment {

	protected ListView mListView;
	protected int mListPositionToRemember;
	protected Cursor mCursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call sets mView, and setupBaseListFragment must follow it because it searches
		// inside mView.
		super.onCreateView(inflater, container, savedInstanceState);
		setupBaseListFragment();
		return mView;
	}

	@Override
	protected int getFragmentLayout() {
		// Subclasses may return another layout as long as it holds a ListView with id listView.
		return R.layout.list_view_sticky;
	}

	protected void setupBaseListFragment() {
		mListView = (ListView) mView.findViewById(R.id.listView);
	}

	protected abstract int getRowLayout();

	protected void bindListViewContents(int rowLayout) {
	}

	/**
	 * This method returns an anonymous on item click listener with standard method
	 * of passing the item Id to view details for the app: the row id goes under "ID" to the
	 * details type of this fragment's component.
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in QMListActivity's listener, a click with no component only records the
				// position.
				mListPositionToRemember = position;
				if (qComponent != null) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", id);
					launchDetailsActivity(bundle, qComponent.getType());
				}
			}
		};
	}

	/**
	 * Sets the adapter; while it is empty the list shows the text instead.
	 */
	protected void setListAdapter(ListAdapter adapter, String emptyText) {
		// Image 0 and a null body hide those parts, so only emptyText shows, in the title slot.
		setListAdapter(mListView, adapter, 0, emptyText, null);
	}

	/**
	 * Sets the adapter; while it is empty the list shows the image, title and body instead.
	 */
	protected void setListAdapter(ListAdapter adapter, int emptyImageRes, String emptyTitle, String emptyBody) {
		setListAdapter(mListView, adapter, emptyImageRes, emptyTitle, emptyBody);
	}

	/**
	 * The empty view (layout list_empty_view) is added once next to the list, with the list's
	 * layout parameters, and the list shows it whenever the adapter is empty. A 0 image or a null
	 * text leaves that part out.
	 */
	static void setListAdapter(ListView listView, ListAdapter adapter, int emptyImageRes, String emptyTitle, String emptyBody) {
		// The list must already sit in a parent ViewGroup; the empty view becomes its sibling
		// there.
		ViewGroup parent = (ViewGroup) listView.getParent();
		// Looking the view up by id first is what lets repeated calls reuse one empty view instead
		// of stacking new ones.
		View emptyView = parent.findViewById(R.id.listEmptyView);
		if (emptyView == null) {
			emptyView = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_empty_view, parent, false);
			// Inserted right after the list with the list's layout parameters, so it takes the
			// list's place when the list is hidden; a list at child index 2 gets its empty view at
			// index 3.
			parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
		}
		ImageView image = (ImageView) emptyView.findViewById(R.id.listEmptyImage);
		TextView title = (TextView) emptyView.findViewById(R.id.listEmptyTitle);
		TextView body = (TextView) emptyView.findViewById(R.id.listEmptyBody);
		// Only a nonzero resource is loaded, but visibility is set on every call so a reused view
		// drops an image from an earlier call.
		if (emptyImageRes != 0) {
			image.setImageResource(emptyImageRes);
		}
		image.setVisibility(emptyImageRes != 0 ? View.VISIBLE : View.GONE);
		title.setText(emptyTitle);
		// Visibilities are reset on every call too, so passing null now hides text left from an
		// earlier call.
		title.setVisibility(emptyTitle != null ? View.VISIBLE : View.GONE);
		body.setText(emptyBody);
		body.setVisibility(emptyBody != null ? View.VISIBLE : View.GONE);
		// Once setEmptyView is given, the ListView itself switches between the list and the empty
		// view whenever the adapter becomes empty or not.
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
	}

}
