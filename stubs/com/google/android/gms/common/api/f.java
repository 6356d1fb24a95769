// Stand-in for Google Play services' API client: connecting needs no service, it reports connected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class f {
    public interface b_2 {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    public static class a_2 {
        private final Context context;
        private b_2 callbacks;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(c listener) {
            return this;
        }

        public a_2 a(com.google.android.gms.common.api.a_2 api) {
            return this;
        }

        public f b() {
            return new f(context, callbacks);
        }
    }

    public final Context context;
    private final b_2 callbacks;
    private boolean connecting;
    private boolean connected;

    f(Context context, b_2 callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void e() {
        if (connected || connecting)
            return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                connected = true;
                callbacks.a((Bundle) null);
            }
        });
    }

    public void g() {
        connecting = false;
        connected = false;
    }

    public boolean j() {
        return connected;
    }
}
