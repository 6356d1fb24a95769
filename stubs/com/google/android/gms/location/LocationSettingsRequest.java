// Stand-in for Google Play services' location settings request and its builder.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * Dropped here; the built request holds nothing.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public void setAlwaysShow(boolean alwaysShow) {
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
