// Stand-in for the crash-reporting service's io.fabric.sdk.android.Kit: a service handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
