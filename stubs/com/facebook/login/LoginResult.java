// Stand-in for the Facebook SDK's login result: the new access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    LoginResult(AccessToken token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "LoginResult{token permissions=" + token.getPermissions() + "}";
    }
}
