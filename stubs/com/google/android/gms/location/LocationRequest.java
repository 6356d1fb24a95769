// Stand-in for Google Play services' location request: the update interval handed on to LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Ignored here, unlike the real request.
     */
    public void setPriority(int priority) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setFastestInterval(long fastestInterval) {
    }
}
