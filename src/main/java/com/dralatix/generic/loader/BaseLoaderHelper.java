/*
 * Lets a loader ask how many entries a loaded result holds.
 */
package com.dralatix.generic.loader;

public interface BaseLoaderHelper<T> {

    public int getSize(T data);

}
