// Stand-in for the crash-reporting service's com.crashlytics.android.Crashlytics: reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
