/*
 * Holds the adapter that a helper fills from loader results; the shown subclasses skip adapter
 * work while it is null.
 */
package com.dralatix.generic.loader;

import android.widget.BaseAdapter;

public abstract class LoaderAdapterHelper<A extends BaseAdapter, T> implements BaseLoaderHelper<T> {

    protected A mAdapter;

    public A getAdapter() {
        return mAdapter;
    }

    public void setAdapter(A adapter) {
        this.mAdapter = adapter;
    }

    public abstract void resetAdapter();
    public abstract void updateAdapterData(T data);

}
