/*
 * Declares query(), which ActiveRecordObjectLoader implements to produce results.
 */
package com.dralatix.generic.loader;

public interface ActiveRecordLoaderQuery<T> {

    public Object query();

}
