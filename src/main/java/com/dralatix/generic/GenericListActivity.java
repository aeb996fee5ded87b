/*
 * Lists the current component's configured items and opens the activity class each tapped item
 * names. onCreate reads the items into mItems; the row adapter and launchComponent both index that
 * list by row position. If an item requires login and no user is logged in, the login details
 * screen opens for a result with the position in its extras. onActivityResult then runs
 * launchComponent again with that position. If the configuration has no items, setup is skipped
 * and only a debug message is shown.
 */
package com.dralatix.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;

import java.util.ArrayList;
import java.util.List;

public class GenericListActivity extends QMListActivity {

    private GenericRowArrayAdapter mArrayAdapter;
    /**
     * Set once in onCreate and shared by the adapter and launchComponent, so a row's position is
     * also its index here.
     */
    private ArrayList<QMListItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        mItems = qComponent.getListItems();
        // When the configuration gives no list items, setupActivity and setRowContentView never
        // run, so launchComponent must not be reached with a null list.
        if (mItems == null) {
            ActivityUtility.showDebugMessage(this, "No listItems found in application.xml");
        } else {
            setupActivity();
            setRowContentView(R.layout.generic_row);
        }
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchComponent(position);
            }
        };
    }

    @Override
    protected void bindListViewContents(int rowLayout) {
        mArrayAdapter = new GenericRowArrayAdapter(this, rowLayout, mItems);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected void bindContents() {}

    @Override
    protected void styleViews() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the login request made in launchComponent is handled, and
        // only if it carries the stored position.
        if (requestCode == 10914 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("com.dralatix.genericListActivity.listItemIndex")) {
                int listItemIndex = extras.getInt("com.dralatix.genericListActivity.listItemIndex");
                launchComponent(listItemIndex);
            }
        }
    }

    private void launchComponent(int position) {
        QMListItem item = mItems.get(position);

        // After login the same position comes back through onActivityResult. The item opens only
        // if User.getUserLoggedIn() now reports true; otherwise the login screen is requested
        // again.
        if (item.isRequireLogin() && !User.getUserLoggedIn()) {
            Bundle extras = new Bundle();
            extras.putInt("com.dralatix.genericListActivity.listItemIndex", position);
            launchDetailsActivityForResult(this, extras,
                QMComponentKeys.DetailsType.LOGIN_TYPE, 10914);
        } else {
            try {
                // The target class is looked up by the name in the item's configuration. The
                // extras pass this component's index, the row position and the title, plus the
                // component type as detail_key for detail components.
                Intent intent = new Intent(this, Class.forName(item.getClassName()));
                Bundle extras = new Bundle();
                extras.putInt("component_index", getComponentIndex());
                extras.putInt("list_item_index", position);
                extras.putString("activity_title", item.getTitle());
                if (qComponent instanceof QMDetailComponent) {
                    extras.putString("detail_key", qComponent.getType());
                }
                intent.putExtras(extras);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                // An unknown class name opens nothing; the user only sees a debug message.
                ActivityUtility.showDebugMessage(this, "Class not found exception: ");
            }
        }
    }

    /**
     * Binds one row per item to the generic row layout, with an optional icon and a title in the
     * style sheet's primary color.
     */
    public class GenericRowArrayAdapter extends ArrayAdapter<QMListItem> implements StickyListHeadersAdapter {

        private int mLayout;

        public GenericRowArrayAdapter(Context context, int layout, List<QMListItem> items) {
            super(context, layout, items);
            mLayout = layout;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // A recycled row is reused as is; only a null view is inflated, without attaching it
            // to parent, since the list adds it itself.
            if (view == null) {
                view = inflater.inflate(mLayout, parent, false);
            }

            // Reads the activity's mItems, which is the same list given to the constructor.
            QMListItem item = mItems.get(position);
            ImageView iv = (ImageView) view.findViewById(R.id.generic_image);
            TextView tv = (TextView) view.findViewById(R.id.generic_text);

            Drawable d = DrawableUtility.getDrawable(getContext(), item.getIcon());
            try {
                // Without an icon the image view is set to GONE, so it takes no room in the row.
                if (d != null) {
                    iv.setImageDrawable(d);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                tv.setText(item.getTitle());
                tv.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
            } catch (Resources.NotFoundException e) {
                // Missing resources leave the row as it is
            }
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public long getHeaderId(int position) {
            // Every row reports header id 0, so all rows fall into a single header group.
            return 0;
        }

    }

    @Override
    protected String getAnalyticsViewKey() {
        // A fixed key used for analytics on this screen.
        return "details:primary";
    }
}
