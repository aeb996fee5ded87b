/*
 * Shows a TwitterMainFragment in the container of the generic_fragment layout and passes it the
 * component's arguments and extras bundle. The fragment is added only on first creation. After the
 * activity is recreated, the fragment manager restores the existing fragment, and adding it again
 * would place a second copy in the container.
 */
package com.dralatix.twitter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class TwitterFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
        setupActivity();
        // Bind content; a recreated screen keeps its restored fragment
        if (savedInstanceState == null) {
            bindContents();
        }

        // Style
        styleViews();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        TwitterMainFragment twitterFrag = new TwitterMainFragment();
        // Uses the inherited qComponent's combined bundle, so the fragment receives both the
        // component arguments and the extras.
        twitterFrag.setArguments(qComponent.getComponentArgumentAndExtrasBundle());
        fTransaction.add(R.id.genericListFragment, twitterFrag);
        fTransaction.commit();
    }

    @Override
    public void refresh() {
        // no op

    }

    @Override
    protected void launchSearchView() {
        // no op

    }

}
