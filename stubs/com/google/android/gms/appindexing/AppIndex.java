// Stand-in for a Google Play services API registered on the client (used only as a marker).
package com.google.android.gms.appindexing;

public class AppIndex {
    public static final com.google.android.gms.common.api.Api API = new com.google.android.gms.common.api.Api();
}
