// Stand-in for the Facebook SDK's callback manager: the stand-in signs in without another activity, so no result is pending.
package com.facebook;

import android.content.Intent;

public class f {
    public static class a_2 {
        public static f a() {
            return new f();
        }
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
