// Stand-in for the Facebook SDK's login result: the new access token.
package com.facebook.login;

import com.facebook.a_2;

public class o {
    private final a_2 token;

    o(a_2 token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "o{token permissions=" + token.d() + "}";
    }
}
