package com.prirevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.activtiy.RegistActivity;
import com.prirevia.android.apiutil.entity.BeacomMEntity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.TmpGeoMEntity;
import com.prirevia.android.dialog.CustomDialog;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private Backend backend;
    private SharedPreferenceUtil sp;

    @Before
    public void setUp() throws Exception {
        // The no-argument setUnavailable inside Phone.backend() clears any endpoint failures left
        // over from an earlier test.
        backend = Phone.backend();
        // Only location is granted here; a test that needs the permission prompt denies it again
        // itself.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sp = new SharedPreferenceUtil(Phone.app());
    }

    private StartupActivity launch() {
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /**
     * Waits up to 10 s for the dialog, then checks its message against the string resource; on
     * timeout the lookup is null and assertNotNull fails.
     */
    private CustomDialog dialog(StartupActivity activity, int message) {
        Phone.runUntil(() -> activity.getFragmentManager().findFragmentByTag(CustomDialog.class.getName()) != null);
        CustomDialog dialog = (CustomDialog) activity.getFragmentManager().findFragmentByTag(CustomDialog.class.getName());
        assertNotNull(dialog);
        TextView text = dialog.getDialog().findViewById(R.id.dialog_discription);
        assertEquals(activity.getString(message), text.getText().toString());
        return dialog;
    }

    private void register() throws Exception {
        URL url = new URL(backend.url() + "api/user_regist?uid=" + Utils.getUUID(Phone.app()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * The permission dialog pauses the splash screen; the answer arrives, then it resumes.
     */
    @Test
    public void firstLaunchStoresSpotsAndBeaconsThenOpensTutorialWithRegistration() {
        // Denied first, so setup has to ask for the permission, as the assert below checks.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Drops anything started before the answer, so nextStarted sees only what follows it.
        shadowOf(Phone.app()).clearNextStartedActivities();
        // Pausing, answering and resuming in this order matches the system permission dialog
        // covering the splash screen.
        splash.pause();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.get().onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        splash.resume();
        Intent next = Phone.nextStarted();

        // A second wait finds nothing, so the answer started exactly one activity.
        assertNull(Phone.nextStarted());
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegist", false));
        assertTrue(next.getBooleanExtra("isViewTuto", false));
        // The first launch leaves the launch counter at 0.
        assertEquals(0, (int) sp.get("profile_count", -1));
        assertEquals(3, TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getItems().size());
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D",
                BeacomMEntity.fromJson(sp.get("beacon_into_items", "")).getBeaconEntities().get(0).getB_uuid());
        // The first analytics hit is the screen view of the launch screen.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&cd=sc_launch"));
    }

    @Test
    public void registeredUidOpensMainScreenOrTutorialWithoutRegistration() throws Exception {
        register();
        // Once the tutorial has been seen, a registered uid goes straight to MainActivity;
        // otherwise it goes to the tutorial, with isRegist false.
        sp.set("is_view_tuto", false);
        launch();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        sp.set("is_view_tuto", true);
        launch();
        Intent next = Phone.nextStarted();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isRegist", true));
    }

    @Test
    public void otherVersionShowsUpdateDialogThatOpensTheStore() throws Exception {
        shadowOf(Phone.app().getPackageManager())
                .getInternalMutablePackageInfo(Phone.app().getPackageName()).versionName = "0.9.0";
        StartupActivity activity = launch();

        CustomDialog dialog = dialog(activity, R.string.dialog_new_version);
        Phone.click(dialog.getDialog().findViewById(R.id.dialog_ok_button));

        assertEquals("market://details?id=com.prirevia.android", Phone.nextStarted().getData().toString());
        // Tapping OK starts the store listing and nothing else.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowRetryDialogAndRetryGoesOn() {
        // Only the version request fails first. Making beacon fail before the retry shows that the
        // retry goes on to the beacon request, whose failure shows a second dialog.
        backend.setUnavailable("api/version/");
        StartupActivity activity = launch();
        CustomDialog dialog = dialog(activity, R.string.dialog_not_network);
        backend.setUnavailable("api/beacon/");
        Phone.click(dialog.getDialog().findViewById(R.id.dialog_ok_button));

        // Waits for the first dialog to go, so the lookup by the same tag finds the new one and
        // not the old one.
        Phone.runUntil(() -> dialog.getDialog() == null);
        CustomDialog beaconDialog = dialog(activity, R.string.dialog_not_network);
        // With every endpoint answering again, the second retry finishes startup and stores both
        // beacons.
        backend.setUnavailable();
        Phone.click(beaconDialog.getDialog().findViewById(R.id.dialog_ok_button));

        assertEquals(RegistActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertEquals(2, BeacomMEntity.fromJson(sp.get("beacon_into_items", "")).getBeaconEntities().size());
    }

    @Test
    public void noNetworkShowsRetryDialogUntilConnected() {
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the retry dialog appears; the saved network info is restored
        // before tapping retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartupActivity activity = launch();
        CustomDialog dialog = dialog(activity, R.string.dialog_not_network);

        shadowOf(cm).setActiveNetworkInfo(network);
        Phone.click(dialog.getDialog().findViewById(R.id.dialog_ok_button));

        assertEquals(RegistActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedLocationPermissionClosesTheApp() {
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartupActivity activity = launch();

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer makes the splash screen finish.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queuedGeoLogsArePostedAndRefreshedSpotsKeepTheirExitFlags() {
        sp.set("geopush_items", "{\"items\":[{\"id\":\"g2\",\"exit\":true},{\"id\":\"gone\",\"exit\":true}],"
                + "\"log\":[{\"date\":\"2026-12-01 10:00:00\",\"lat\":35.0,\"lon\":139.0}]}");
        launch();
        Phone.nextStarted();

        List<JsonObject> logs = backend.getGeoLogs();
        assertEquals("2026-12-01 10:00:00", logs.get(logs.size() - 1).get("date").getAsString());
        Map<String, Boolean> exits = new HashMap<>();
        for (GeoEntity spot : TmpGeoMEntity.fromJson(sp.get("geopush_items", "")).getItems()) {
            exits.put(spot.getId(), spot.isExit());
        }
        // g2 keeps its exit flag, g1 and g3 start at false, and "gone" is dropped because the
        // refreshed list replaces the stored one.
        assertEquals(Map.of("g1", false, "g2", true, "g3", false), exits);
    }

    @Test
    public void profilePromptComesOnTheFifthLaunchAfterTheFirst() {
        // Worked counts: a stored 3 becomes 4 with no prompt; at 4 the next launch shows the
        // prompt and resets the counter to 0.
        sp.set("profile_count", 3);
        launch();
        assertEquals(RegistActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertEquals(4, (int) sp.get("profile_count", -1));

        StartupActivity activity = launch();
        CustomDialog dialog = dialog(activity, R.string.dialog_profile);
        assertEquals(0, (int) sp.get("profile_count", -1));
        // Choosing NG skips the profile but still opens registration with isRegist true, and logs
        // one skip click.
        Phone.click(dialog.getDialog().findViewById(R.id.dialog_ng_button));

        Intent next = Phone.nextStarted();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegist", false));
        assertEquals(1, clicks("bt_launch_profile_skip"));
        assertEquals(0, clicks("bt_launch_profile_regist"));

        // Set back to 4 so the next launch prompts again; OK logs one regist click, and the skip
        // count stays at the one from before.
        sp.set("profile_count", 4);
        activity = launch();
        Phone.click(dialog(activity, R.string.dialog_profile).getDialog().findViewById(R.id.dialog_ok_button));
        assertEquals(RegistActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertEquals(1, clicks("bt_launch_profile_skip"));
        assertEquals(1, clicks("bt_launch_profile_regist"));
    }

    /**
     * The click events the analytics stand-in logged with this label.
     */
    private long clicks(String label) {
        // The log holds every hit made during the test, so the count includes clicks from all
        // earlier launches in it.
        return ShadowLog.getLogsForTag("GAv4").stream().filter(log -> log.msg.contains("&el=" + label)).count();
    }
}
