/*
 * Robolectric tests run BeaconService the way MainActivity starts it and play the beacon library's
 * ranging callbacks by hand. They check the notifications posted, the page a notification opens,
 * and the per-beacon items the service stores in shared preferences. setUp stores one configured
 * beacon under beacon_into_items, clears the manager's range notifiers, binds the library's
 * service to a plain Messenger and opens the main screen. openMainScreen destroys any running
 * service before starting the new one, and range() delivers one ranging cycle to every notifier
 * the manager holds.
 */
package com.prirevia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.apiutil.entity.BeacomMEntity;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.util.SharedPreferenceUtil;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {

    /**
     * ENTRANCE matches the configured major 1, minor 1; UNKNOWN, with 9 and 9, is not configured.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    private static final Beacon ENTRANCE = new Beacon.Builder().setId1(UUID).setId2("1").setId3("1").build();
    private static final Beacon UNKNOWN = new Beacon.Builder().setId1(UUID).setId2("9").setId3("9").build();

    private NotificationManager notifications;
    private BeaconManager manager;
    private ServiceController<BeaconService> service;

    /**
     * The app stores the backend's beacons and MainActivity starts the service, which binds to
     * the beacon library; the phone's radio then reports to the range notifier it registered.
     */
    @Before
    public void setUp() throws Exception {
        BeacomMEntity stored = BeacomMEntity.fromJson("");
        // The UUID is stored in upper case while the beacons carry it in lower case, so a match
        // must ignore case.
        stored.setBeaconEntities(BeacomMEntity.fromJson("{\"beacon\":[{\"id\":\"b1\",\"name\":\"Entrance\",\"b_uuid\":\""
                + UUID.toUpperCase() + "\",\"b_major\":\"1\",\"b_minor\":\"1\"}]}").getBeaconEntities());
        new SharedPreferenceUtil(Phone.app()).set("beacon_into_items", stored.toJson());
        notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager = BeaconManager.getInstanceForApplication(Phone.app());
        // getInstanceForApplication hands out a shared manager that can outlive a test, so
        // notifiers left by earlier tests are dropped here.
        manager.removeAllRangeNotifiers();
        // Binding to the library's service returns a plain Messenger binder, so the bind succeeds
        // without running that service.
        shadowOf(Phone.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Phone.app(), org.altbeacon.beacon.service.BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());

        Phone.backend();
        openMainScreen();
    }

    /**
     * MainActivity stops the running service and starts a new one, as the phone plays it.
     */
    private void openMainScreen() {
        // Clearing first makes getNextStartedService return the service started by this new
        // activity.
        shadowOf(Phone.app()).clearStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(BeaconService.class.getName(), start.getComponent().getClassName());
        if (service != null) {
            service.destroy();
        }
        // Started with flags 0 and start id 1; runUntil then waits until the service has
        // registered a range notifier.
        service = Robolectric.buildService(BeaconService.class, start).create().startCommand(0, 1);
        assertTrue(Phone.runUntil(() -> !manager.getRangingNotifiers().isEmpty()));
    }

    /**
     * One ranging cycle: the library reports to every range notifier it holds.
     */
    private void range(Beacon... beacons) {
        for (RangeNotifier notifier : manager.getRangingNotifiers()) {
            // Called with no beacons, this plays a cycle in which nothing is in range.
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("jsto_beacon", null, null, null));
        }
    }

    @Test
    public void configuredBeaconNotifiesAndOpensItsPage() {
        range(ENTRANCE);

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The text is geo_description formatted with the configured name.
        assertEquals(Phone.app().getString(R.string.geo_description, "Entrance"),
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Type 101 is one of the push types that MainActivity opens as a menu web page.
        assertEquals(101, open.getIntExtra("type", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(MenuWebviewFragment.class, Phone.shown(main).getClass());
        assertTrue(Phone.webPage(Phone.shown(main).getView()).startsWith(
                "https://www.service.example/api/beacon_view/?b_uuid=" + UUID.toUpperCase() + "&b_major=1&b_minor=1&uid="));
    }

    @Test
    public void beaconsAreCountedNotifyOnceAndAgainAfterTenCyclesAway() {
        // Across these two cycles ENTRANCE is seen twice, yet only one notification is posted.
        range(ENTRANCE, UNKNOWN);
        range(ENTRANCE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        BeacomMEntity stored = stored();
        // Two items are stored, one for each beacon seen, although only ENTRANCE is configured.
        assertEquals(2, stored.getItemEntities().size());
        assertEquals(1, stored.getItemEntities().get(0).getCount());
        assertEquals(2, stored.getItemEntities().get(1).getCount());

        // Nine empty cycles follow ENTRANCE's last sighting, and it reappears on the tenth, which
        // posts a second notification.
        for (int cycle = 0; cycle < 9; cycle++) {
            range();
        }
        range(ENTRANCE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // UNKNOWN was last seen ten cycles earlier, and only major "1" remains stored.
        assertEquals(Collections.singletonList("1"), majors());
    }

    @Test
    public void mainScreenOpenedAgainCountsEachCycleOnce() {
        range(UNKNOWN);
        openMainScreen();
        range();

        // With the first service destroyed, only the new service's notifier handles the empty
        // cycle, and the count moves from 1 to 2.
        assertEquals(2, stored().getItemEntities().get(0).getCount());
    }

    private static BeacomMEntity stored() {
        // Reads the stored JSON afresh on each call, so assertions see what the service last
        // wrote.
        return BeacomMEntity.fromJson(new SharedPreferenceUtil(Phone.app()).get("beacon_into_items", ""));
    }

    private List<String> majors() {
        return stored().getItemEntities().stream().map(item -> item.getB_major()).collect(Collectors.toList());
    }
}
