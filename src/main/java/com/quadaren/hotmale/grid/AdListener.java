/*
 * Callbacks reporting when an AppnextAd loads, fails with an int code, or is clicked.
 */
package com.quadaren.hotmale.grid;

import com.appnext.appnextsdk.API.AppnextAd;

public interface AdListener {

    void onAdLoaded(AppnextAd appnextAd);

    void onAdFailed(AppnextAd appnextAd, int code);

    void onAdClicked(AppnextAd appnextAd);
}
