// Stand-in for Google Play services' location services: fused location and settings, handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            // Returns the first cached fix in getAllProviders order, not a fused best estimate as
            // the real API gives.
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
            return null;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener forward = listeners.get(listener);
            if (forward == null) {
                forward = new android.location.LocationListener() {
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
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
            // Network is used only when GPS is off and network is on; the real fused API picks its
            // own sources.
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null)
                manager(client).removeUpdates(forward);
        }
    }

    public static class SettingsApi {
        /**
         * The request is ignored here: any enabled provider other than passive counts as location
         * being on.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean enabled = false;
            for (String provider : manager(client).getProviders(true))
                enabled |= !provider.equals(LocationManager.PASSIVE_PROVIDER);
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(enabled ? 0 : 6)));
        }
    }
}
