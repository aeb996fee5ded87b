/*
 * Builds the drawer rows from the configured components and forwards taps to the host.
 * onCreateView gets mView from the base class, then bindContents builds mDrawerItems with
 * getDrawerItems and sets a fresh adapter over them. refresh repeats bindContents, so a changed
 * configuration shows after a refresh. The click listener reads mDrawerItems by position, and the
 * list and the adapter always come from the same call. Subclasses change only getDrawerItems.
 */
package com.dralatix.conference.start;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The drawer's list of the visible components in their configured order. A tap is handed to the
 * host activity, which must implement MainEventComponentListingListener.
 */
public class MainEventComponentListingFragment extends QMFragment {

	/**
	 * If the activity does not implement it, the instanceof check in bindContents drops the tap.
	 */
	public interface MainEventComponentListingListener {
		/**
		 * The item is the tapped DrawerItem.
		 */
		void onComponentListingItemClicked(Object item, int position);
	}

	/**
	 * Found in onCreateView, before bindContents sets its adapter.
	 */
	private ListView mListView;
	/**
	 * The rows the adapter shows; the click listener indexes it by position.
	 */
	private ArrayList<DrawerItem> mDrawerItems;

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets mView, which the next line searches; the return value is not needed.
		super.onCreateView(inflater, container, savedInstanceState);
		mListView = (ListView) mView.findViewById(R.id.listView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void bindContents() {
		mDrawerItems = getDrawerItems();
		mListView.setAdapter(new DrawerItemAdapter(mContext, R.layout.generic_row, mDrawerItems));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getActivity is null once the fragment is detached; instanceof is then false and
				// the tap is ignored.
				if (getActivity() instanceof MainEventComponentListingListener) {
					((MainEventComponentListingListener) getActivity()).onComponentListingItemClicked(mDrawerItems.get(position), position);
				}
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void refresh() {
		// Builds new items and a new adapter instead of updating the old ones.
		bindContents();
	}

	/**
	 * The visible components, sorted by their layout order.
	 */
	protected ArrayList<DrawerItem> getDrawerItems() {
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		// Walks indexes 0 to getComponentSize minus one, skipping those that isComponentInvisible
		// reports.
		for (int i = 0; i < QMComponent.getComponentSize(); i++) {
			QMComponent comp = QMComponent.getComponentWithIndex(i);
			if (!QMComponent.isComponentInvisible(comp)) {
				// getOrder reads the order from the layouts once, before compareTo compares it.
				comp.getOrder();
				components.add(comp);
			}
		}
		// Sorts by QMComponent's compareTo. Collections.sort is stable, so components with equal
		// order keep their index order.
		Collections.sort(components);

		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		for (QMComponent comp : components) {
			items.add(new DrawerItem(comp));
		}
		return items;
	}

	/**
	 * Fills the generic row with a DrawerItem's image, when one resolves, and its title.
	 */
	private class DrawerItemAdapter extends QMArrayAdapter<DrawerItem> {

		public DrawerItemAdapter(Context context, int rowResourceId, ArrayList<DrawerItem> list) {
			super(context, rowResourceId, list);
		}

		@Override
		protected void bindViews(View view, int position) {
			DrawerItem item = qList.get(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.generic_image);
			TextView textView = (TextView) view.findViewById(R.id.generic_text);
			Drawable image = DrawableUtility.getDrawable(getContext(), item.getImageName());
			imageView.setImageDrawable(image);
			// A name that resolves to no drawable hides the image view instead of leaving it
			// empty.
			TextUtility.setViewVisibility(imageView, image != null ? View.VISIBLE : View.GONE);
			TextUtility.setText(textView, item.getTitle());
		}
	}
}
