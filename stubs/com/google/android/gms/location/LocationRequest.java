// Stand-in for Google Play services' location request: the update interval handed on to LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    long interval;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public void a(int priority) {
    }

    public void a(long interval) {
        this.interval = interval;
    }

    public void b(long fastestInterval) {
    }
}
