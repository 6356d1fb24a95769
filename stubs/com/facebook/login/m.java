// Stand-in for the Facebook SDK's login manager: signs the stand-in's account in and out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.a_2;
import com.facebook.f;
import com.facebook.i;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class m {
    private static final m instance = new m();
    private i<o> callback;

    public static m a() {
        return instance;
    }

    public void a(f manager, i<o> callback) {
        this.callback = callback;
    }

    public void b() {
        a_2.setCurrent(null);
    }

    public void b(Activity activity, Collection<String> permissions) {
        Set<String> all = new HashSet<String>(permissions);
        if (a_2.a() != null)
            all.addAll(a_2.a().d());
        signIn(all, callback);
    }

    public static void signIn(Collection<String> permissions, i<o> callback) {
        a_2 token = new a_2(UUID.randomUUID().toString(), new HashSet<String>(permissions));
        a_2.setCurrent(token);
        if (callback != null)
            callback.a(new o(token));
    }
}
