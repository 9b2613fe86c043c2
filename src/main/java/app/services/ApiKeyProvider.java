package app.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norlenex.nubo.application.M2Application;

import io.reactivex.Single;

import logging.Logger2;

/** The keys and ids the app hands to the cloud and to Google: device id, FCM token, Places key. */
public final class ApiKeyProvider {

    public static final String TAG = "ApiKeyProvider";
    /** Manifest meta-data holding the Google Maps / Places key. */
    public static final String GEO_API_KEY = "com.google.android.geo.API_KEY";

    private ApiKeyProvider() {
    }

    /** This installation's device id, sent with the push registration. */
    public static String getDeviceId() {
        return Settings.Secure.getString(M2Application.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** The FCM registration token, fetched from Firebase. */
    public static Single<String> getRegistrationToken() {
        return Single.create(emitter -> FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                emitter.onSuccess(task.getResult());
            } else {
                emitter.tryOnError(task.getException() != null ? task.getException()
                        : new IllegalStateException("No registration token"));
            }
        }));
    }

    /** Deletes the FCM token, so no more pushes reach this installation; blocks until done. */
    public static void invalidateToken() {
        try {
            Tasks.await(FirebaseMessaging.getInstance().deleteToken());
        } catch (Exception e) {
            Logger2.error(TAG, "invalidateToken()::Failed: " + e.getMessage());
        }
    }

    /** The Places key from the manifest meta-data; null when the manifest has none. */
    public static String getPlacesApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(GEO_API_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
