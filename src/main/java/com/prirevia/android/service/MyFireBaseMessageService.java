/*
 * Turns a Firebase Cloud Messaging data message into a local notification that opens MainActivity.
 */
package com.prirevia.android.service;

import android.content.Intent;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.apiutil.entity.PushEntity;
import com.prirevia.android.util.L;
import com.prirevia.android.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.d("---------onMessageReceived----------");
        L.d("from:" + remoteMessage.getFrom());
        // A message with no data payload produces no notification; only the JSON under the "data"
        // key is parsed into a PushEntity.
        if (remoteMessage.getData().size() > 0) {
            L.d("data:" + remoteMessage.getData());
            PushEntity entity = PushEntity.fromJson(remoteMessage.getData().get("data"));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(
                    getApplicationContext().getPackageName(),
                    MainActivity.class.getName()
            );
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP reuses
            // an existing MainActivity by finishing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            );
            // Unlike the beacon and geofence pushes, the type and URL come from the message
            // itself.
            intent.putExtra("type", entity.getCategory());
            intent.putExtra("url", entity.getUrl());
            Utils.makeNotification(
                    this,
                    getString(R.string.app_name), entity.getMessage(), intent);
        }
    }
}
