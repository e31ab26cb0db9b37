// Stand-in for Google Play Services' GeofencingRequest (not served by any registry).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * setInitialTrigger ignores its value in this stub, unlike Play Services, whose request keeps the
 * initial trigger.
 */
public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;

    private final List<Geofence> geofences = new ArrayList<>();

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return request;
        }
    }
}
