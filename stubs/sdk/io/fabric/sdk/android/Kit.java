/* Stand-in: Fabric's kit base class (Fabric cannot be had here); a kit is only handed to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}
