/*
 * Robolectric tests of the Firebase message service, the token service and the boot broadcast.
 * deliver() runs the message service on an intent shaped like a push delivery. The posted
 * notifications are then read from the shadow NotificationManager, and their content intents are
 * opened in MainActivity. startedServices() drains Robolectric's queue of started services, so
 * each call sees only the starts since the previous drain.
 */
package com.prirevia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.fragment.footer.CouponFragment;
import com.prirevia.android.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndBootTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Phone.backend();
        notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The push service hands the message to the app's service as its manifest declares it.
     */
    private void deliver(Intent message) {
        // Creates the service, then runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFireBaseMessageService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void dataMessageNotifiesAndOpensItsPage() {
        // The message is in the "data" extra as JSON: category 2, a url and the text to show.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("data", "{\"category\":2,\"url\":\"https://www.sample-app.example/api/coupon/7\",\"message\":\"New coupon\"}"));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The title is the app name and the text is the message field.
        assertEquals(Phone.app().getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New coupon", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Category 2 opens CouponFragment, and the url, which has no query, gets "?uid=" appended.
        assertEquals(CouponFragment.class, Phone.shown(main).getClass());
        assertTrue(Phone.webPage(Phone.shown(main).getView()).startsWith("https://www.sample-app.example/api/coupon/7?uid="));

        // A message with only a notification body and no "data" extra posts nothing, so the count
        // stays at 1.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("gcm.notification.body", "Hello").putExtra("collapse_key", "com.prirevia.android")
                .putExtra("message_type", "gcm").putExtra("google.sent_time", "1"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void newTokenIsStored() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "token-1")).create().startCommand(0, 1);

        // The token from the extra is stored under "sp_device_token".
        assertEquals("token-1", new SharedPreferenceUtil(Phone.app()).get("sp_device_token", ""));
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Loops until the queue returns null, so the queue is empty afterwards.
        for (Intent intent; (intent = shadowOf(Phone.app()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootStartsTheLocationServicesOnceTheMainScreenWasSeen() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.runUntil(() -> true);
        // Before MainActivity has ever been set up, the boot broadcast starts nothing.
        assertTrue(startedServices().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Discards the services started by the activity setup, so only those started by the boot
        // are checked below.
        startedServices();
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.runUntil(() -> true);
        List<String> started = startedServices();
        // The list is the failure message, showing what was started instead.
        assertTrue(started.toString(), started.contains(MyGeoFenceService.class.getName()));
        assertTrue(started.contains(BeaconService.class.getName()));
    }
}
