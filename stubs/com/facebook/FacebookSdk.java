// Stand-in for the Facebook SDK's initialiser: keeps the signed-in account's token in the app's preferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class FacebookSdk {
    static SharedPreferences prefs;

    public static void sdkInitialize(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        AccessToken.current = token == null ? null : new AccessToken(token, new HashSet<String>(prefs.getStringSet("permissions", new HashSet<String>())));
    }
}
