/*
 * Sends Google Analytics hits through the application's shared default tracker and defines the
 * screen names and button labels passed as their text. The Activity-based methods reach the
 * tracker by casting getApplication() to MyApplication, so they throw ClassCastException in any
 * app whose Application class is not MyApplication; the geo and beacon methods take that
 * application directly. Every send also writes a debug line through L first.
 */
package com.prirevia.android.util;

import android.app.Activity;

import com.prirevia.android.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtils {
    /**
     * googleanalytics
     */
    // Screen名
    public static final String SC_LAUNCH = "sc_launch";
    /**
     * Screen names passed to sendScreen; the string values, not the constant names, are what the
     * hits carry.
     */
    public static final String SC_LAUNCH_NETWORK = "sc_launch_network";
    public static final String SC_LAUNCH_LOCATION = "sc_launch_location";
    public static final String SC_LAUNCH_TUTORIAL = "sc_launch_tutorial";
    public static final String SC_LAUNCH_VERSION = "sc_launch_version";
    public static final String SC_LAUNCH_PROFILE = "sc_launch_profile";

    public static final String SC_SCAN = "sc_scan";
    public static final String SC_MENU = "sc_menu";

    // ボタン名
    public static final String BT_LAUNCH_VERSION_UPDATE = "bt_launch_version_update";
    public static final String BT_LAUNCH_NETWORK_RETRY = "bt_launch_network_retry";
    public static final String BT_LAUNCH_PROFILE_REGIST = "bt_launch_profile_regist";
    public static final String BT_LAUNCH_PROFILE_SKIP = "bt_launch_profile_skip";
    public static final String BT_LAUNCH_LOCATION_RETRY = "bt_launch_location_retry";
    public static final String BT_LAUNCH_TUTORIAL_SKIP = "bt_launch_tutorial_skip";

    public static final String BT_HEADER_MENU = "bt_header_menu";

    public static final String BT_FOTTER_HOME = "bt_fotter_home";
    public static final String BT_FOTTER_COUPON = "bt_fotter_coupon";
    /**
     * These three values differ from their constant names, e.g. BT_FOTTER_FOOD sends
     * bt_fotter_item, so reports must be matched by value.
     */
    public static final String BT_FOTTER_FOOD = "bt_fotter_item";
    public static final String BT_FOTTER_EVENT = "bt_fotter_search";
    public static final String BT_FOTTER_OTOME = "bt_fotter_scan";


    public static void sendScreen(Activity activity, String screenName) {
        L.d("google-analytics screen " + screenName);
        MyApplication application = (MyApplication) activity.getApplication();
        Tracker t = application.getDefaultTracker();
        // The screen name is set on the tracker itself before the screen-view hit is built, so the
        // hit carries it.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendClickAction(Activity activity, String event) {
        L.d("google-analytics click " + event);
        MyApplication application = (MyApplication) activity.getApplication();
        Tracker t = application.getDefaultTracker();
        // All click events share category button and action click; only the label tells buttons
        // apart.
        t.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel(event).build());
    }

    public static void sendGeoAction(MyApplication application, String event) {
        L.d("google-analytics geopush " + event);
        Tracker t = application.getDefaultTracker();
        // Geo-push entries use category geopush and action enter, with the caller's text as label.
        t.send(new HitBuilders.EventBuilder().setCategory("geopush").setAction("enter").setLabel(event).build());
    }

    public static void sendBeaconAction(MyApplication application, String event) {
        L.d("google-analytics beacon " + event);
        Tracker t = application.getDefaultTracker();
        // Same shape as sendGeoAction; only the category differs, set to beacon.
        t.send(new HitBuilders.EventBuilder().setCategory("beacon").setAction("enter").setLabel(event).build());
    }

}
