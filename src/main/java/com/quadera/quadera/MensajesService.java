package com.quadera.quadera;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push messages: each one's data ("titulo", "mensaje") is stored for the inbox
 * (DialogMisMensajes), which the login screen opens while the newest one is unseen.
 */
public class MensajesService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is stored. A message's notification part is not kept.
        DialogMisMensajes.saveNotification(remoteMessage.getData(), this);
    }
}
