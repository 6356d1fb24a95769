// Stand-in for the Facebook SDK's app events logger: there is no events service, so activation records nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
