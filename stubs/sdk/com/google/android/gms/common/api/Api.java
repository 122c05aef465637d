/* Stand-in: Google Play services location (not on this device); names an API a client is built with. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
