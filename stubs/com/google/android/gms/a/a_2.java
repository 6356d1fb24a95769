// Stand-in for a Google Play services API registered on the client (used only as a marker).
package com.google.android.gms.a;

public class a_2 {
    public static final com.google.android.gms.common.api.a_2 a = new com.google.android.gms.common.api.a_2();
}
