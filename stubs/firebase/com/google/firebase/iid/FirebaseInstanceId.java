// A stand-in for the Firebase SDK (Instance ID): no server is contacted.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out a push token made locally on first use and kept for the life of the process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
