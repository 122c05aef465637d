/* Stand-in: an Appnext ad (the ad network cannot be had here); none is ever served, so none is ever built. */
package com.appnext.appnextsdk.API;

public class AppnextAd {
}
