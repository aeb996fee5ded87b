/*
 * Fragment version of the generic item list, with the same tap, login and launch behaviour.
 * onCreate looks up the component from the "component_index" argument. onCreateView lets the base
 * class build the view and then binds the adapter with the generic row layout. mItems is read only
 * in bindListViewContents, so launchComponent and the adapter depend on the view having been
 * created first. A QMArrayAdapter subclass fills each row through bindViews.
 */
package com.dralatix.generic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GenericListFragment extends QMListFragment {

    private QMArrayAdapter<QMListItem> mArrayAdapter;
    /**
     * Filled in bindListViewContents; launchComponent indexes it by row position.
     */
    private ArrayList<QMListItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate. A missing "component_index" key reads as 0 and
        // selects component 0.
        int componentIndex = getArguments().getInt("component_index");
        qComponent = QMComponent.getComponentWithIndex(componentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is not assigned here, so the returned view comes from this base call; binding runs
        // only after it.
        super.onCreateView(inflater, container, savedInstanceState);
        bindListViewContents(getRowLayout());
        return mView;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.generic_row;
    }

    @Override
    protected void bindListViewContents(int rowLayout) {
        // Items are re-read from the component each time the view is bound, so the list matches
        // the component's current configuration.
        mItems = qComponent.getListItems();
        mArrayAdapter = new GenericListRowArrayAdapter(mContext, rowLayout, mItems);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchComponent(position);
            }
        };
    }

    @Override
    protected void styleViews() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As in GenericListActivity: a successful login opens the item that was tapped.
        if (requestCode == 10914 && resultCode == Activity.RESULT_OK
                && data.hasExtra("com.dralatix.genericListActivity.listItemIndex")) {
            launchComponent(data.getIntExtra("com.dralatix.genericListActivity.listItemIndex", 0));
        }
    }

    private void launchComponent(int position) {
        QMListItem item = mItems.get(position);

        // Items that require login go to the login screen with their position. They use the same
        // key and request code as the activity; the result comes back to this fragment.
        if (item.isRequireLogin() && !User.getUserLoggedIn()) {
            Bundle extras = new Bundle();
            extras.putInt("com.dralatix.genericListActivity.listItemIndex", position);
            launchDetailsActivityForResult(getActivity(), extras, QMComponentKeys.DetailsType.LOGIN_TYPE, 10914);
        } else {
            try {
                // The target class comes from the item's configured name, and getActivity()
                // supplies the Context.
                Intent intent = new Intent(getActivity(), Class.forName(item.getClassName()));
                Bundle extras = new Bundle();
                // Unlike the activity, the index comes from the component itself, which was
                // resolved from the fragment's arguments.
                extras.putInt("component_index", qComponent.getComponentIndex());
                extras.putInt("list_item_index", position);
                extras.putString("activity_title", item.getTitle());
                if (qComponent instanceof QMDetailComponent) {
                    extras.putString("detail_key", qComponent.getType());
                }
                intent.putExtras(extras);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                // An unknown class name only shows a debug message.
                ActivityUtility.showDebugMessage(getActivity(), "Class not found exception: ");
            }
        }
    }

    /**
     * Row adapter whose base class calls bindViews to fill each row view.
     */
    public class GenericListRowArrayAdapter extends QMArrayAdapter<QMListItem> implements StickyListHeadersAdapter {

        public GenericListRowArrayAdapter(Context context, int rowResourceId, ArrayList<QMListItem> arrayList) {
            super(context, rowResourceId, arrayList);
        }

        @Override
        protected void bindViews(View view, int index) {
            // Reads the adapter's own qList rather than the fragment's mItems.
            QMListItem item = qList.get(index);
            ImageView iv = (ImageView) view.findViewById(R.id.generic_image);
            TextView tv = (TextView) view.findViewById(R.id.generic_text);

            Drawable d = DrawableUtility.getDrawable(getContext(), item.getIcon());

            try {
                // Without an icon the image view is set to GONE, so the title takes the row's
                // space.
                if (d != null) {
                    iv.setImageDrawable(d);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                TextUtility.setText(tv, item.getTitle());
                TextUtility.setTextColor(tv, QMDefaultStyleSheet.getPrimaryColor());
            } catch (Resources.NotFoundException e) {
                // Missing resources leave the row as it is
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public long getHeaderId(int position) {
            // All rows share header id 0, so they form one group with no header view.
            return 0;
        }
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "details:primary";
    }
}
