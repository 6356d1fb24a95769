// Stand-in for Google Play services' location services: fused location and settings, handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class e {
    public static final com.google.android.gms.common.api.a_2 a = new com.google.android.gms.common.api.a_2();
    public static final FusedLocation b = new FusedLocation();
    public static final Settings d = new Settings();

    static LocationManager manager(com.google.android.gms.common.api.f client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocation {
        private final Map<d, LocationListener> listeners = new HashMap<d, LocationListener>();

        public Location a(com.google.android.gms.common.api.f client) {
            LocationManager manager = manager(client);
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
            return null;
        }

        public void a(com.google.android.gms.common.api.f client, LocationRequest request, final d listener) {
            LocationListener forward = listeners.get(listener);
            if (forward == null) {
                forward = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        listener.a(location);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };
                listeners.put(listener, forward);
            }
            LocationManager manager = manager(client);
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
        }

        public void a(com.google.android.gms.common.api.f client, d listener) {
            LocationListener forward = listeners.remove(listener);
            if (forward != null)
                manager(client).removeUpdates(forward);
        }
    }

    public static class Settings {
        public com.google.android.gms.common.api.g<g> a(com.google.android.gms.common.api.f client, f request) {
            boolean enabled = false;
            for (String provider : manager(client).getProviders(true))
                enabled |= !provider.equals(LocationManager.PASSIVE_PROVIDER);
            return new com.google.android.gms.common.api.g<g>(new g(new Status(enabled ? 0 : 6)));
        }
    }
}
