// Stand-in for the push service's receiving service (push service client, see README). The
// phone's push service calls onNewToken and onMessageReceived; here a test delivers the messages
// that the game-server stand-in queued for this device.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
