/*
 * Handles incoming push messages and new push tokens. A message passes only if the user is logged
 * in, the account is registered for push and push is not blocked. Its data map is then parsed into
 * a PushNotificationEvent and handed to the notification repository. Both repositories are fetched
 * from the application on first use, under one shared lock. A new token is sent to the account
 * repository with the device id, and only while the user is logged in.
 */
package app.push;

import com.google.firebase.messaging.RemoteMessage;
import com.norlenex.nubo.application.M2Application;

import app.contract.AccountRepository;
import app.contract.NotificationRepository;

import logging.Logger2;

import java.util.Map;

import app.services.ApiKeyProvider;

public class PushMessageReceiver {

    public static final String TAG = "LocalBroadcastReceiver";

    public static PushMessageReceiver instance;

    public final Object lock = new Object();
    public NotificationRepository eventRepository;
    public AccountRepository settings;

    /**
     * Lazily created shared instance; the first call creates it and later calls return the same
     * object.
     */
    public static PushMessageReceiver getInstance() {
        if (instance == null) {
            instance = new PushMessageReceiver();
        }

        return instance;
    }

    public void onMessageReceived(RemoteMessage message) {
        if (!M2Application.getAppState().isUserLoggedIn()) {
            Logger2.warning(TAG, "onMessageReceived()::User not logged in");
            return;
        }

        // Checking and setting inside the lock means the repository lookup happens at most once
        // when messages and token callbacks overlap.
        synchronized (lock) {
            if (settings == null) {
                settings = M2Application.getRepositories().getAccountRepository();
            }
        }

        if (!settings.isRegistered()) {
            Logger2.info(TAG, "onHandleIntent()::Ignoring as push notifications are disabled by user...");
            return;
        }

        // Every key and value is logged before the block check, so blocked messages still appear
        // in the log.
        Map<String, String> data = message.getData();
        if (data != null) {
            Logger2.info(TAG, "onMessageReceived()::Message Details:");
            for (String key : data.keySet()) {
                Logger2.info(TAG, "onMessageReceived()::Key/Value:: " + key +
                        ": " + data.get(key));
            }

            if (!M2Application.getPushSettings().isPushBlocked()) {
                handlePayload(data);
            }
        }
    }

    public void onNewToken(String token) {
        // the token itself is not logged
        Logger2.debug(TAG, "onNewToken()");
        synchronized (lock) {
            if (settings == null) {
                settings = M2Application.getRepositories().getAccountRepository();
            }
        }

        // A token that arrives while logged out is not stored anywhere and is dropped.
        if (M2Application.getAppState().isUserLoggedIn()) {
            settings.changePassword(ApiKeyProvider.getDeviceId(), token);
        }
    }

    public final void handlePayload(Map<String, String> payload) {
        PushNotificationEvent evt;

        try {
            // parse throws when required fields are missing; the message is logged and dropped.
            // This also covers a digit string too long for a long, because NumberFormatException
            // is an IllegalArgumentException.
            evt = PushNotificationUtil.parse(payload);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "onNewMessage()::Failed: " + e.getMessage());
            return;
        }

        synchronized (lock) {
            if (eventRepository == null) {
                eventRepository = M2Application.getRepositories().getNotificationRepository();
            }
        }

        // Events reach the repository only after they parse successfully.
        eventRepository.handleEvent(evt);
    }
}
