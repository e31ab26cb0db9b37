// Stand-in for Firebase's RemoteMessage (not served by any registry): the sender and the data map
// of a message, read from the extras of the intent that delivered it; Firebase's own keys are
// left out of the data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("collapse_key") && !key.equals("message_type")
                    && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
