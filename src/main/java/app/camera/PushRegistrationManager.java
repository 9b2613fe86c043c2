/*
 * Registers the device for push notifications and unregisters it on logout. stop() creates a
 * single-thread executor and, when a PIN is set, fetches a registration token off the main thread;
 * changePassword checks the user's push setting and Play Services before calling the alarm API,
 * and a successful reply starts the FCM listener service. logout() runs token invalidation on that
 * executor and returns the unregister call, so it works only between stop() and the next start()
 * or release(). Every subscription goes into one CompositeDisposable.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.push.CmFcmListenerService;

import app.contract.AccountRepository;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.services.ApiKeyProvider;
import app.services.Navigator;

public class PushRegistrationManager implements AccountRepository {
    public static final String TAG = "PushRegistrationManager";
    /**
     * isRegistered reads this preference with a default of true, so push stays enabled until
     * something stores false.
     */
    public static final String PUSH_ENABLED_KEY = "GCM_PUSH_NOTIFICATIONS_ENABLED";
    public final CompositeDisposable disposables;
    public final Context context;
    public final SharedPreferences preferences;
    public ExecutorService executor;

    public PushRegistrationManager(Context context) {
        this.disposables = new CompositeDisposable();
        this.context = context;
        this.preferences = M2Application.getPreferences();
    }

    private void registerWithToken(String token) throws Exception {
        String appKey = ApiKeyProvider.getDeviceId();
        changePassword(appKey, token);
    }

    public static void logTokenFailure(Throwable exception) throws Exception {
        Logger2.exception(TAG, "getRegistrationToken()::Failed", exception);
    }

    private void onRegistered(String result) throws Exception {
        Logger2.debug(TAG, "registerAsync()::" + result);
        this.startFcmListenerService();
    }

    public static void logRegistrationFailure(Throwable exception) throws Exception {
        Logger2.error(TAG, "registerAsync()::Failed: " + exception.getMessage());
    }

    public final void registerDevice(String deviceId, String registrationToken) {
        // Sends the app id string resource with the device id and token; on success onRegistered
        // logs the result and starts the listener service, and on error only the message is
        // logged.
        this.disposables.add(M2Application.getApiClient().getAlarmApi().registerDevice(deviceId, registrationToken, this.context.getString(R.string.app_id)).subscribe(this::onRegistered, PushRegistrationManager::logRegistrationFailure));
    }

    public final void startFcmListenerService() {
        try {
            // Android throws IllegalStateException when the app is not allowed to start a service,
            // for example from the background; that failure is only logged, not propagated.
            this.context.startService(new Intent(this.context, CmFcmListenerService.class));
        } catch (IllegalStateException exception) {
            Logger2.error(TAG, "startFcmListenerService()::Failed: " + exception.getMessage());
        }

    }

    public final Completable scheduleRegistration() {
        if(this.executor != null && !this.executor.isShutdown()) {
            // The invalidation is handed to the executor and not awaited, so the returned
            // Completable covers only the unregister request.
            this.executor.execute(ApiKeyProvider::invalidateToken);
            return M2Application.getApiClient().getAlarmApi().unregisterToken();
        } else {
            return Completable.error(new IllegalStateException("The manager is not in resumed state"));
        }
    }

    @Override
    public void start() {
        if(this.executor != null) {
            this.executor.shutdown();
        }

        // Once a CompositeDisposable is disposed, it disposes anything added later at once. After
        // start(), the registration in stop() is cancelled immediately. release() uses clear()
        // instead, which keeps the container usable.
        this.disposables.dispose();
    }

    @Override
    public void setLoggedIn(boolean enabled) {
        this.preferences.edit().putBoolean(PUSH_ENABLED_KEY, enabled).apply();
    }

    @Override
    public void stop() {
        // A fresh executor is created on each stop(). scheduleRegistration() works only until
        // start() or release() shuts it down.
        this.executor = Executors.newSingleThreadExecutor();
        if(M2Application.authManager().isPinSet()) {
            // With no PIN set, nothing is registered. Otherwise the token is fetched on the
            // computation scheduler, and registerWithToken pairs it with the device id.
            this.disposables.add(ApiKeyProvider.getRegistrationToken().subscribeOn(Schedulers.computation()).subscribe(this::registerWithToken, PushRegistrationManager::logTokenFailure));
        }

    }

    @Override
    public void release() {
        if(this.executor != null) {
            this.executor.shutdown();
        }

        this.disposables.clear();
    }

    @Override
    public Completable logout() {
        return this.scheduleRegistration();
    }

    @Override
    public void changePassword(String deviceId, String registrationToken) throws IllegalStateException {
        // When the stored push setting is false, nothing is sent. Otherwise the setting is written
        // back as true before the Play Services check, and if Play Services is missing the attempt
        // is only logged.
        if(!this.isRegistered()) {
            Logger2.info(TAG, "registerForPushNotifications()::Push notifications are disabled by user");
        } else {
            this.setLoggedIn(true);
            if(Navigator.isPlayServicesAvailable(this.context)) {
                this.registerDevice(deviceId, registrationToken);
            } else {
                Logger2.info(TAG, "registerForPushNotifications()::Play Services is unavailable");
            }
        }
    }

    @Override
    public boolean isRegistered() {
        return this.preferences.getBoolean(PUSH_ENABLED_KEY, true);
    }

}
