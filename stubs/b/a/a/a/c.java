// Stand-in for Fabric's kit starter: there is no crash-report service here, so starting a kit does nothing.
package b.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c {
    public static void a(Context context, Crashlytics kit) {
    }
}
