// Local stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, not on Maven Central): the base of the app's push-message service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

/**
 * A push message arrives as a start of the service whose intent extras are the message data;
 * it is handed to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            HashMap<String, String> data = new HashMap<>();
            for (String clave : extras.keySet()) {
                Object valor = extras.get(clave);
                if (valor != null) data.put(clave, String.valueOf(valor));
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
