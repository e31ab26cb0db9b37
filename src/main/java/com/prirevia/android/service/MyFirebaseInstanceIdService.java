/*
 * Saves each refreshed Firebase registration token in preferences under "sp_device_token",
 * overwriting the previous one.
 */
package com.prirevia.android.service;

import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        L.d("token refreshed");

        SharedPreferenceUtil sp = new SharedPreferenceUtil(getApplicationContext());
        sp.set("sp_device_token", refreshedToken);
    }
}
