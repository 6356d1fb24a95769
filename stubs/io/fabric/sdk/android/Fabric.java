// Stand-in for Fabric's kit starter: there is no crash-report service here, so starting a kit does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * The kit is never started here.
     */
    public static void with(Context context, Crashlytics kit) {
    }
}
