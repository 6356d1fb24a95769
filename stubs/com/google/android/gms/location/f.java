// Stand-in for Google Play services' location settings request and its builder.
package com.google.android.gms.location;

public class f {
    public static class a_2 {
        public a_2 a(LocationRequest request) {
            return this;
        }

        public void a(boolean alwaysShow) {
        }

        public f a() {
            return new f();
        }
    }
}
