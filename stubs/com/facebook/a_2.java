// Stand-in for the Facebook SDK's access token: the current token of the stand-in's signed-in account.
package com.facebook;

import java.util.Set;

public class a_2 {
    static a_2 current;
    final String token;
    private final Set<String> permissions;

    public a_2(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static a_2 a() {
        return current;
    }

    public static void setCurrent(a_2 token) {
        current = token;
        if (token == null)
            FacebookSdk.prefs.edit().clear().apply();
        else
            FacebookSdk.prefs.edit().putString("token", token.token).putStringSet("permissions", token.permissions).apply();
    }

    public Set<String> d() {
        return permissions;
    }
}
