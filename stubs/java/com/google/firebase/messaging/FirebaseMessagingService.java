// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase (not served by
// any registry). Written from this project's calls only; it is not the library's code.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service; tests deliver messages and tokens by calling its methods.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
