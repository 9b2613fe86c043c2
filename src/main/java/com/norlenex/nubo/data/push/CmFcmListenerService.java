package com.norlenex.nubo.data.push;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushMessageReceiver;

/** Receives the FCM messages and token refreshes and hands them to the PushMessageReceiver. */
public class CmFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        PushMessageReceiver.getInstance().onMessageReceived(message);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        PushMessageReceiver.getInstance().onNewToken(token);
    }
}
