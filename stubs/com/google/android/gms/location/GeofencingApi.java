// Stand-in for Google Play Services' GeofencingApi (not served by any registry): it keeps the
// geofences registered for each PendingIntent, which the device's location part fires on a
// transition with a GeofencingEvent intent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<PendingIntent, List<Geofence>> registered = new HashMap<>();

    /**
     * Geofences with an id already registered for the intent replace it.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        List<Geofence> geofences = getGeofences(pendingIntent);
        for (Geofence geofence : request.getGeofences()) {
            for (int i = geofences.size() - 1; i >= 0; i--) {
                if (geofences.get(i).getRequestId().equals(geofence.getRequestId())) {
                    geofences.remove(i);
                }
            }
            geofences.add(geofence);
        }
        registered.put(pendingIntent, geofences);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        registered.remove(pendingIntent);
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * The geofences registered for the intent, empty when none are.
     */
    public synchronized List<Geofence> getGeofences(PendingIntent pendingIntent) {
        // The real GeofencingApi has no such query.
        List<Geofence> geofences = registered.get(pendingIntent);
        return geofences == null ? new ArrayList<Geofence>() : new ArrayList<>(geofences);
    }
}
