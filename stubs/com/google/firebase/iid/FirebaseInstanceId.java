// Stand-in for Firebase's FirebaseInstanceId (not served by any registry): holds the push token
// that the last INSTANCE_ID_EVENT handed to FirebaseInstanceIdService; null before the first one.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
