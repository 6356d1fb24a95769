// Stand-in for the Facebook SDK's login manager: signs the stand-in's account in and out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Signs in at once with a random token holding the old and new permissions; the SDK opens a
     * login screen and reports later.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Set<String> all = new HashSet<String>(permissions);
        if (AccessToken.getCurrentAccessToken() != null)
            all.addAll(AccessToken.getCurrentAccessToken().getPermissions());
        signIn(all, callback);
    }

    public static void signIn(Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), new HashSet<String>(permissions));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null)
            callback.onSuccess(new LoginResult(token));
    }
}
