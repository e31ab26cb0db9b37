// Stand-in for Google Play Services' fused location provider (not served by any registry): it
// hands on the locations that Android's network location provider reports, the balanced accuracy
// that the app asks for.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // This uses only the network provider at the fastest interval, whereas the real fused
        // provider mixes sources and honours the priority.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getFastestInterval(), 0, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
        return new PendingResult<>(Status.SUCCESS);
    }
}
