/*
 * Callback pair that marks the start and end of a load.
 */
package com.quadaren.hotmale.utils;

public interface LoadListener {
    void onLoadStart();

    void onLoadEnd();
}
