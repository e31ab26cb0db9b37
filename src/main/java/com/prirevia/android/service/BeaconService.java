/*
 * Keeps beacon scanning alive in the background and turns sightings of configured beacons into
 * notifications. A start command binds to the AltBeacon manager once. The connect callback then
 * monitors a region that matches any beacon, starts ranging on entering it and stops ranging on
 * leaving it. Each ranging result is merged into a list of recently seen beacons, kept as JSON in
 * shared preferences under "beacon_into_items" so it outlasts cycles and restarts. A beacon not
 * yet in that list is looked up among the stored beacon entities, and a match produces a
 * notification and an analytics event.
 */
package com.prirevia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.prirevia.android.MyApplication;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.apiutil.entity.BeacomMEntity;
import com.prirevia.android.apiutil.entity.BeaconEntity;
import com.prirevia.android.apiutil.entity.BeaconItemEntity;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconService extends Service implements BeaconConsumer {
    /**
     * AltBeacon parser layout: bytes 2–3 must match 0215, the three identifiers sit at bytes 4–19,
     * 20–21 and 22–23, and the power byte is at 24.
     */
    private static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private BeaconManager beaconManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check makes repeated start commands harmless, because the parser is added and
        // the manager bound only on the first one, so the layout is never added twice.
        if (beaconManager == null) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.getBeaconParsers().add(
                    new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
            // Binding is asynchronous; setup continues in onBeaconServiceConnect once the manager
            // is ready.
            beaconManager.bind(this);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with a null manager and binds again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The manager comes from getInstanceForApplication and is shared, so the notifiers are
        // removed before unbinding to keep them from outliving this instance.
        if (beaconManager != null) {
            beaconManager.removeAllRangeNotifiers();
            beaconManager.removeAllMonitorNotifiers();
            beaconManager.unbind(this);
        }
    }


    @Override
    public void onBeaconServiceConnect() {
        // Null identifiers make the region match every beacon, whatever its UUID, major and minor.
        final Region region = new Region("jsto_beacon", null, null, null);
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                L.d("didEnterRegion");
            }
            @Override
            public void didExitRegion(Region region) {
                L.d("didExitRegion");
            }
            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                L.d("didDetermineStateForRegion");
                try {
                    // Ranging runs only while some beacon is present, which limits the cost of
                    // scanning.
                    if (state == MonitorNotifier.INSIDE) {
                        beaconManager.startRangingBeaconsInRegion(region);
                        L.d("INSIDE");
                    } else if (state == MonitorNotifier.OUTSIDE) {
                        L.d("OUTSIDE");
                        beaconManager.stopRangingBeaconsInRegion(region);
                    } else {
                        L.d("none");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                SharedPreferenceUtil sp = new SharedPreferenceUtil(getApplicationContext());
                // The list is read back from preferences on every ranging cycle rather than held
                // in a field, so the stored JSON is the only state carried between cycles.
                BeacomMEntity MBeacon = BeacomMEntity.fromJson(sp.get("beacon_into_items", ""));
                List<BeaconItemEntity> beaconItems = MBeacon.getItemEntities();
                List<BeaconItemEntity> tmpBeaconItems = new ArrayList<>();

                for (Beacon beacon : beacons) {
                    // i is declared outside the loop so that afterwards, i equal to the list size
                    // means no stored item matched; a match resets that item's count to 0 and
                    // breaks early.
                    int i = 0;
                    for (i = 0; i < beaconItems.size(); i++) {
                        BeaconItemEntity item = beaconItems.get(i);
                        if (item.getB_uuid().equals(beacon.getId1().toString())
                                && item.getB_major().equals(beacon.getId2().toString())
                                && item.getB_minor().equals(beacon.getId3().toString()) ) {
                            beaconItems.get(i).setCount(0);
                            break;
                        }
                    }
                    if (i == beaconItems.size()) {
                        BeaconItemEntity item = new BeaconItemEntity();
                        item.setB_uuid(beacon.getId1().toString());
                        item.setB_major(beacon.getId2().toString());
                        item.setB_minor(beacon.getId3().toString());
                        item.setCount(0);
                        // New beacons go to a separate list that is appended only after the scan,
                        // so other beacons in this same result are not compared against them.
                        tmpBeaconItems.add(item);
                        // Only a beacon not already in the list is looked up, so a notification
                        // fires when a beacon first appears, not on every cycle while it stays in
                        // range.
                        searchBeacon(MBeacon.getBeaconEntities(), item);
                    }
                }
                beaconItems.addAll(tmpBeaconItems);
                tmpBeaconItems.clear();
                // Drop beacons that have not been seen for 10 ranging cycles
                for (BeaconItemEntity item : beaconItems) {
                    int count = item.getCount();
                    // Each kept item ages by one per cycle. A beacon seen now is stored with 1,
                    // and on the ninth cycle in a row without it the increment reaches 10 and the
                    // beacon is left out. If it is seen again later, it counts as new and can
                    // notify once more.
                    if (++count < 10) {
                        item.setCount(count);
                        tmpBeaconItems.add(item);
                    }
                }
                // The surviving items replace the list, and the whole entity, including its beacon
                // entities, is written back as JSON.
                MBeacon.setItemEntities(tmpBeaconItems);
                sp.set("beacon_into_items", MBeacon.toJson());
            }
        });
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The UUID is matched case-insensitively by upper-casing both sides, while major and minor
     * must match as exact strings. The first match pushes and returns, so one beacon yields at
     * most one notification.
     */
    private void searchBeacon(List<BeaconEntity> entities, BeaconItemEntity item) {
        for (BeaconEntity entity : entities) {
            if (entity
                    .getB_uuid()
                    .toUpperCase()
                    .equals(
                            item.getB_uuid().toUpperCase()
                    ) &&
                    entity.getB_minor().equals(item.getB_minor())
                    && entity.getB_major().equals(item.getB_major())
                    ) {
                makePush(entity);
                return;
            }
        }
    }

    private void makePush(BeaconEntity entity) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", Utils.PUSH_TYPE_BEACON);
        // The query carries the entity's UUID, major and minor as stored, and MainActivity
        // receives the URL in the "url" extra together with the beacon push type.
        String url = "https://www.service.example/api/beacon_view/?b_uuid=" + entity.getB_uuid();
        url += "&b_major=" + entity.getB_major();
        url += "&b_minor=" + entity.getB_minor();
        intent.putExtra("url", url);
        String title = getString(R.string.geo_title);
        String mes = getString(R.string.geo_description, entity.getName());
        Utils.makeNotification(
                this,
                title, mes, intent);
        GAUtils.sendBeaconAction((MyApplication)getApplication(), entity.getId());
    }
}
