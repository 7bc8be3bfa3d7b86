// Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase (not served by any registry).
// Written from this project's calls only; it is not the library's code.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out one push token per process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        // Sender and scope are ignored, while the SDK gives a token per pair.
        return token;
    }
}
