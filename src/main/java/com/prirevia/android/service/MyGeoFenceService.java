/*
 * Tracks the device location and keeps up to 100 geofences registered around the nearest stored
 * places. A start command builds and connects a Google API client once, and onConnected requests
 * periodic location fixes if fine-location permission is held. Each fix first replaces the
 * registered geofences with the nearest entries from the "geopush_items" preference, whose
 * transitions go to MyGeofenceTransitionsIntentService. It then stores the fix as the latest log
 * and, when the date check allows, prepends it to a history of at most 100 entries kept in that
 * same preference.
 */
package com.prirevia.android.service;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.apiutil.entity.LatLng;
import com.prirevia.android.apiutil.entity.TmpGeoMEntity;
import com.prirevia.android.util.DateUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MyGeoFenceService extends Service implements GoogleApiClient.ConnectionCallbacks, ResultCallback<Status>{
    /**
     * Upper bound on how many of the nearest places are registered as geofences for each fix.
     */
    private final int geofenceLimit = 100;
    /**
     * Holds the geofences of the last fix; whether it is empty tells setupGeofencing if old fences
     * must be removed first.
     */
    private List<Geofence> mGeofenceList = new LinkedList<>();
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Created lazily and then reused, so add and remove calls pass the same PendingIntent and a
     * removal targets the fences added earlier.
     */
    private PendingIntent mGeofencePendingIntent;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        L.d("onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.d("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("onStartCommand");
        // Only the first start command builds and connects the client; later ones just return
        // START_STICKY.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder( this )
                    .addApi( LocationServices.API )
                    .addConnectionCallbacks( this )
                    .build();
            mGoogleApiClient.connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        L.d("onDestroy");
        if (mGoogleApiClient != null) {
            // Geofences are removed only if a PendingIntent exists, and one is created only when
            // fences were added or removed.
            if (mGeofencePendingIntent != null) {
                LocationServices.GeofencingApi
                        .removeGeofences(mGoogleApiClient, mGeofencePendingIntent);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        L.d("onConnected");
        setupLoc();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    private void setupLoc() {
        // Without fine-location permission, no updates are requested on this connection, so the
        // service stays connected but idle.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationRequest req = LocationRequest.create();
            // Fixes are requested about every 5 minutes (300000 ms), and never more often than
            // every 30 seconds (30000 ms), even when locations are available sooner.
            req.setFastestInterval( 30 * 1000 );
            req.setInterval( 5 * 60 * 1000 );
            req.setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, req, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location loc) {
                            L.d(loc.toString());
                            locationUpdate(loc);
                        }
                    });
        }
    }
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Both initial triggers make each fence fire once at registration, with enter or exit
        // depending on whether the device is already inside or outside it.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, MyGeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for the transitions
        // service, updating its extras rather than creating a second one.
        mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }
    @Override
    public void onResult(@NonNull Status status) {
        L.d("onResult:" + status.toString());
    }

    private void locationUpdate(Location loc) {
        // The geofences are rebuilt first; the "geopush_items" value is then read again, so the
        // write below keeps the places along with the updated history.
        setupGeofencing(loc);

        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        GeoLogEntity entity = new GeoLogEntity();
        entity.setDate(DateUtils.getGeolog(new Date()));
        entity.setLat(loc.getLatitude());
        entity.setLon(loc.getLongitude());
        // The latest fix is stored on every call, but the history grows only when
        // DateUtils.isAddGeolog accepts the new date against the newest entry.
        sp.set("geolog_new", entity.toJson());
        L.d(entity.toJson());
        TmpGeoMEntity mEntity = TmpGeoMEntity.fromJson(sp.get("geopush_items", ""));
        // The history keeps its newest entry at index 0. An empty history takes the fix at once.
        // When adding at the front makes 101 entries, index 100, the oldest, is dropped, so at
        // most 100 remain.
        if (mEntity.getGeolog().size() == 0) {
            mEntity.getGeolog().add(entity);
            sp.set("geopush_items", mEntity.toJson());
        } else if (DateUtils.isAddGeolog(entity.getDate(), mEntity.getGeolog().get(0).getDate())) {
            mEntity.getGeolog().add(0, entity);
            L.d("add:" + entity.getDate());
            if (mEntity.getGeolog().size() == 101) {
                mEntity.getGeolog().remove(100);
            }
            sp.set("geopush_items", mEntity.toJson());
        }
    }

    private void setupGeofencing(Location loc) {
        // The list is rebuilt from scratch for each fix, and the fences of the last fix are taken
        // off, so the registered set follows the current position.
        if (mGeofenceList.size() != 0) {
            mGeofenceList.clear();
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent());
        }
        final LatLng latLng = new LatLng(loc);
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        TmpGeoMEntity mEntity = TmpGeoMEntity.fromJson(sp.get("geopush_items", ""));
        // Places are sorted by distance from this fix, nearest first, and the first 100 are kept,
        // so with 150 places the 50 farthest get no fence. toBlocking().single() runs the chain
        // synchronously and yields one list, which is empty when there are no places.
        List<GeoEntity> sortEntities = Observable.from(mEntity.getItems())
                .toSortedList(new Func2<GeoEntity, GeoEntity, Integer>() {
                    @Override
                    public Integer call(GeoEntity geoEntity, GeoEntity geoEntity2) {
                        double d1 = latLng.distance(geoEntity.getDLat(), geoEntity.getDLon());
                        double d2 = latLng.distance(geoEntity2.getDLat(), geoEntity2.getDLon());
                        if (d1 == d2) {
                            return 0;
                        } else if (d1 > d2) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }).flatMapIterable(new Func1<List<GeoEntity>, Iterable<? extends GeoEntity>>() {
                    @Override
                    public Iterable<? extends GeoEntity> call(List<GeoEntity> geoEntities) {
                        return geoEntities;
                    }
                }).limit(geofenceLimit).toList().toBlocking().single();

        for (GeoEntity entity : sortEntities) {
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(entity.getId())
                    .setCircularRegion(entity.getDLat(), entity.getDLon(), entity.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT )
                    .build();
            L.d("sort:" + latLng.distance(entity.getDLat(), entity.getDLon()));
            mGeofenceList.add(geofence);
        }

        // Fences are added only with permission and at least one place; otherwise the list stays
        // empty and the next fix skips the removal step.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && mGeofenceList.size() != 0) {
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        }
    }
}
