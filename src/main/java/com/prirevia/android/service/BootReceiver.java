/*
 * Restarts the geofence and beacon services when a broadcast arrives, but only if the
 * "is_view_main" preference is true; with no stored value the default of false starts neither
 * service.
 */
package com.prirevia.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirevia.android.util.SharedPreferenceUtil;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(context);
        if (sp.get("is_view_main", false)) {

            Intent i1 = new Intent(context, MyGeoFenceService.class);
            context.startService(i1);

            Intent i2 = new Intent(context, BeaconService.class);
            context.startService(i2);
        }
    }
}
