// Stand-in for the Facebook SDK's access token: the current token of the stand-in's signed-in account.
package com.facebook;

import java.util.Set;

public class AccessToken {
    static AccessToken current;
    final String token;
    private final Set<String> permissions;

    /**
     * Only token and permissions; the SDK's constructor also needs application and user ids.
     */
    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        if (token == null)
            FacebookSdk.prefs.edit().clear().apply();
        else
            FacebookSdk.prefs.edit().putString("token", token.token).putStringSet("permissions", token.permissions).apply();
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
