/*
 * resetAdapter does nothing here, so updateAdapterData appends new items to the rows already
 * present.
 */
package com.dralatix.generic.loader;

public class ArrayLoaderNoDeleteHelperImpl<T> extends ArrayLoaderHelperImpl<T> {

    @Override
    public void resetAdapter() {}

}
