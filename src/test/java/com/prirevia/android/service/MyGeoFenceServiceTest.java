/*
 * Robolectric tests that start the geofence service through MainActivity and feed it simulated
 * location fixes. Each test then reads back three things: what the service wrote under the
 * shared-preference keys "geopush_items" and "geolog_new", which geofence ids are listed for the
 * transitions PendingIntent, and what notifications were posted. store() seeds spots and fix
 * history before startAndReport() runs the service. transition() plays geofence events into the
 * transitions intent service, and exit() reads a spot's exit flag back. setUp builds the shared
 * preference helper and PendingIntent, grants fine location and clears geofences, so every test
 * starts from the same state.
 */
package com.prirevia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.prirevia.android.Phone;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.apiutil.entity.TmpGeoMEntity;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.util.DateUtils;
import com.prirevia.android.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGeoFenceServiceTest {

    private SharedPreferenceUtil sp;
    /**
     * Request code 0 and the transitions service component; registered() and the removal in setUp
     * both look geofences up by this PendingIntent.
     */
    private PendingIntent transitions;

    @Before
    public void setUp() throws Exception {
        Phone.backend();
        sp = new SharedPreferenceUtil(Phone.app());
        // Granted before every test, so the test that denies it affects only itself.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        transitions = PendingIntent.getService(Phone.app(), 0,
                new Intent(Phone.app(), MyGeofenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // A fresh phone has no geofences.
        LocationServices.GeofencingApi.removeGeofences(null, transitions);
    }

    /**
     * Stored spots g0, g1, ... one tenth of a degree apart going north from 35,139, and a history.
     */
    private void store(int spots, List<GeoLogEntity> history) {
        // Each spot goes into the items JSON; for example, i = 2 appends
        // {"id":"g2",...,"d_lat":35.2,"d_lon":139,"radius":100} after a comma, and only i = 0 gets
        // no leading comma.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spots; i++) {
            items.append(i == 0 ? "" : ",").append("{\"id\":\"g").append(i).append("\",\"name\":\"Spot ").append(i)
                    .append("\",\"url\":\"https://www.sample-app.example/api/geo_push_view/?id=g").append(i)
                    .append("\",\"d_lat\":").append(35 + i / 10.0).append(",\"d_lon\":139,\"radius\":100}");
        }
        // The JSON is parsed into the entity and given the history, then written back under the
        // same key that the assertions read afterwards.
        TmpGeoMEntity entity = TmpGeoMEntity.fromJson("{\"items\":[" + items + "]}");
        entity.setGeolog(history);
        sp.set("geopush_items", entity.toJson());
    }

    private static GeoLogEntity log(long minutesAgo) {
        GeoLogEntity entity = new GeoLogEntity();
        // minutesAgo is a long, so the product is computed in long arithmetic; log(10) is dated
        // ten minutes before now in the DateUtils.getGeolog format.
        entity.setDate(DateUtils.getGeolog(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        return entity;
    }

    /**
     * MainActivity starts the service; Android then reports a fix at lat, 139.
     */
    private void startAndReport(double lat) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first service MainActivity starts is skipped, and the next one must be the geofence
        // service, so a change in the activity's start order breaks every test here.
        shadowOf(main).getNextStartedService();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(MyGeoFenceService.class.getName(), start.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1 on the intent the activity sent.
        Robolectric.buildService(MyGeoFenceService.class, start).create().startCommand(0, 1);
        report(lat);
    }

    /**
     * Android reports a fix at lat, 139 to the running service.
     */
    private void report(double lat) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        // Every spot is also at longitude 139, so distances to the spots differ only by latitude.
        fix.setLongitude(139);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Phone.runUntil(() -> true);
    }

    private List<String> registered() {
        List<String> ids = new ArrayList<>();
        // Ids keep the listed order, which the first test compares against nearest-first order.
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences(transitions)) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Test
    public void fixIsStoredAndNearestSpotsBecomeGeofences() {
        store(3, new ArrayList<GeoLogEntity>());
        // At 35.21 the spots g2 (35.2), g1 (35.1) and g0 (35.0) are 0.01, 0.11 and 0.21 degrees
        // away, which gives the expected order g2, g1, g0.
        startAndReport(35.21);

        assertEquals(35.21, GeoLogEntity.fromJson(sp.get("geolog_new", "")).getLat(), 1e-9);
        // The history starts empty and holds just this fix afterwards.
        assertEquals(1, TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getGeolog().size());
        assertEquals(Arrays.asList("g2", "g1", "g0"), registered());
    }

    @Test
    public void onlyTheHundredNearestSpotsAndOneFixPerFiveMinutesAreKept() {
        List<GeoLogEntity> history = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Entries 10 to 109 minutes old, newest first, so none lies within five minutes of the
            // coming fix.
            history.add(log(10 + i));
        }
        store(101, history);
        // The 101 spots run from 35.0 (g0) to 45.0 (g100); a fix at 35 keeps g0 to g99 and drops
        // g100, the farthest at 10 degrees.
        startAndReport(35);

        assertEquals(100, registered().size());
        assertFalse(registered().contains("g100"));
        List<GeoLogEntity> kept = TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getGeolog();
        // 100 old entries plus the new fix come to 101, so one is dropped. The new fix is first,
        // and entry 99 is history[98], so the oldest one (109 minutes) goes.
        assertEquals(100, kept.size());
        assertEquals(GeoLogEntity.fromJson(sp.get("geolog_new", "")).getDate(), kept.get(0).getDate());
        assertEquals(history.get(98).getDate(), kept.get(99).getDate());

        // Five minutes on and ten degrees north, the farthest spot is the nearest: the set moves
        // along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // At 45, g0 becomes the farthest spot at 10 degrees and g100 the nearest, so the set
        // shifts by one.
        report(45);
        assertEquals(100, registered().size());
        assertTrue(registered().contains("g100"));
        assertFalse(registered().contains("g0"));

        // A single history entry one minute old: a new fix within five minutes of it is not added,
        // so the count stays 1.
        store(1, new ArrayList<>(Arrays.asList(log(1))));
        startAndReport(35);
        assertEquals(1, TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getGeolog().size());
    }

    @Test
    public void withoutLocationPermissionNothingIsRequested() {
        // Only the permission changes; the spots are still stored, so the empty results come from
        // the denial alone.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        store(3, new ArrayList<GeoLogEntity>());
        startAndReport(35);

        // The empty default shows that nothing was written under "geolog_new".
        assertEquals("", sp.get("geolog_new", ""));
        assertTrue(registered().isEmpty());
    }

    /**
     * The phone fires the registered geofence intent, which starts the transitions service.
     */
    private void transition(int type, int error) throws Exception {
        // The event always names g1; error -1 means no error-code extra is added.
        Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(Arrays.asList("g1")));
        if (error != -1) {
            event.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, error);
        }
        // The event's extras fill in the PendingIntent's intent. Robolectric then records the
        // service start, which is taken here and handled in place.
        transitions.send(Phone.app(), 0, event);
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        Robolectric.buildIntentService(MyGeofenceTransitionsIntentService.class, started).create().handleIntent();
    }

    private boolean exit(String id) {
        for (GeoEntity spot : TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getItems()) {
            if (spot.getId().equals(id)) {
                return spot.isExit();
            }
        }
        // Reached only when the stored items have no spot with this id.
        throw new AssertionError(id);
    }

    @Test
    public void exitMarksTheSpotAndTheNextEntryNotifiesOnce() throws Exception {
        store(3, new ArrayList<GeoLogEntity>());
        // The fix is placed on g1 itself.
        startAndReport(35.1);
        NotificationManager notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // An entry before any exit posts nothing.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, -1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, -1);
        assertTrue(exit("g1"));
        // An event carrying error code 1000 leaves the exit mark as it was.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, 1000);
        assertTrue(exit("g1"));
        // The first entry after the exit clears the mark and notifies. The second entry finds no
        // mark, so only one notification is posted.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, -1);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, -1);

        assertFalse(exit("g1"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The content intent carries type 100, and MainActivity opens g1's page from it in
        // MenuWebviewFragment. The page address is g1's url with "&uid=" appended, since the url
        // already has a query.
        assertEquals(100, open.getIntExtra("type", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(MenuWebviewFragment.class, Phone.shown(main).getClass());
        assertTrue(Phone.webPage(Phone.shown(main).getView()).startsWith("https://www.sample-app.example/api/geo_push_view/?id=g1&uid="));
    }
}
