package com.dralatix.generic.loader;

public interface QMCustomLoaderQuery<T> {
    
    /**
     * Called on the loader's background thread. A thrown exception makes the load yield null.
     */
    public T getLoaderContents();
    
}
