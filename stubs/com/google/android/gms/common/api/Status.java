// Stand-in for Google Play services' status: its code, and the location settings screen as its resolution.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Opens location settings for any code, not its own resolution.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
