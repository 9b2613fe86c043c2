/*
 * Turns camera push events and geofence transitions into Android notifications, one channel and
 * notification group per camera plus a shared high-importance channel for doorbell calls. Push
 * events enter through handleEvent, which fetches the camera label first when the event has none,
 * then onNewEvent registers the channel and posts the notification. Geofence events arrive through
 * the event bus subscriber or handleAlert and always fetch the label before posting. Camera events
 * are posted as text at once and then re-posted under the same id with a downloaded image on a
 * background thread. The channelIds and callStates maps hold per-camera state, and start() empties
 * both, cancels every notification and drops pending label fetches.
 */
package app.camera;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.LongSparseArray;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.data.push.ActionClickedReceiver;
import com.norlenex.nubo.feature.doorbell.DoorbellRingingActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.squareup.picasso.Picasso;

import androidx.annotation.RequiresApi;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crash.CrashReporter;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.contract.NotificationRepository;

import app.push.PushNotificationUtil;

import geofence.GeofenceEvent;

import bus.BusProvider;

import org.greenrobot.eventbus.Subscribe;

import app.camera2.Camera;

import app.push.PushNotificationEvent;

import logging.Logger2;

import util.PendingIntentFactory;

import auth.LoginStatus;

public class PushNotificationManager implements NotificationRepository {

    public static final String TAG = "PushNotificationManager";

    public static final int LED_ON_MS = 2000;
    public static final int LED_OFF_MS = 2000;

    public static final String CAMERA_GROUP_ID_PREFIX = "camera.group.id.";
    public static final String CAMERA_CHANNEL_ID_PREFIX = "camera.channel.id.";
    public static final String CALLS_CHANNEL_ID = "calls.channel.id";
    public static final String GEOFENCE_CHANNEL_ID_PREFIX = "geofence.channel.id.";

    /**
     * Key under which the shared calls channel is stored in channelIds, since it belongs to no
     * single camera.
     */
    public static final long NO_CAMERA_ID = -1L;
    /**
     * Image download gives up once the attempt counter passes this value; counting starts at 1, so
     * there are at most five attempts.
     */
    public static final int MAX_RETRIES = 5;
    public static final long RETRY_DELAY_MS = 1500;

    /**
     * Seeds added to the camera id in requestCode, so each PendingIntent kind gets its own request
     * code per camera.
     */
    public static final int DOORBELL_ANSWER_CODE = 0xa9;
    public static final int DOORBELL_DECLINE_CODE = 0xc4;
    public static final int DOORBELL_ACCEPT_CODE = 0xe1;

    public static final int ALARM_REQUEST_CODE = 0x100;
    public static final int SPLASH_REQUEST_CODE = 0x121;

    /**
     * Offsets added to the camera id to form notification ids, e.g. camera 5 gives doorbell id 5 +
     * 625 = 630 and geofence id 5 + 1025 = 1030.
     */
    public static final int DOORBELL_NOTIFICATION_ID_BASE = 0x271;
    public static final int GEOFENCE_NOTIFICATION_ID_BASE = 0x401;
    public static final int SUMMARY_NOTIFICATION_ID = 0x802;

    /**
     * Camera id to the channel id last registered for it; a camera's geofence and event channels
     * share one key, so the entry holds whichever was registered most recently.
     */
    public final LongSparseArray<String> channelIds = new LongSparseArray<>();
    /**
     * Per-camera flag set through setNotify; true stops doorbell alerts and image re-posts for
     * that camera, and a camera without an entry counts as false.
     */
    public final LongSparseArray<Boolean> callStates = new LongSparseArray<>();

    /**
     * Holds the label-fetch subscriptions so start() can drop those still pending.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public Context context;
    public final NotificationManager notificationManager;

    public PushNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Blocks on the cached zone list and picks the first zone that contains the camera; when none
     * does, the bundle carries zone id -1 and an empty name.
     */
    public static Bundle buildZoneBundle(long cameraId) {
        long zoneId = -1L;
        String zoneName = "";
        List<Zone> zones = M2Application.getZoneRepository().getCachedZones().blockingGet();
        for (Zone zone : zones) {
            if (zone != null && zone.getCameraIds() != null && zone.getCameraIds().contains(cameraId)) {
                zoneId = zone.getId();
                zoneName = zone.getName();
                break;
            }
        }
        return HomeActivity.createBundleWithZone(HomeActivity.TAB_HOME, cameraId, zoneId, zoneName);
    }

    public static void logRefreshToken(LoginStatus status) {
        Logger2.error(TAG, "fetchImageIntoNotificationAsync()::RefreshToken( " + status.name() + " )");
    }

    /**
     * The event is only logged here, so a push whose camera label cannot be fetched is never
     * shown.
     */
    public static void onCameraNameError(PushNotificationEvent event, Throwable throwable) throws Exception {
        Logger2.error(TAG, "fetchCameraName()::Rogue event: " + event);
    }

    /**
     * Runs on the io scheduler thread that fetchCameraName switches to, and then goes through the
     * normal posting path.
     */
    private void onCameraNameFetched(PushNotificationEvent event, String cameraName) throws Exception {
        Logger2.debug(TAG, "fetchCameraName()::Camera name = " + cameraName);
        event.setCameraName(cameraName);
        onNewEvent(event);
    }

    private void onGeofenceNameFetched(GeofenceEvent event, String cameraName) throws Exception {
        Logger2.debug(TAG, "fetchCameraName()::Camera name = " + cameraName);
        event.setCameraName(cameraName);
        onNewGeofenceEvent(event);
    }

    /**
     * Runs on the executor's only thread, with the executor passed in so this task can shut it
     * down when it ends.
     */
    private void notifyWithImage(PushNotificationEvent event, NotificationCompat.Builder builder, int notificationId, ExecutorService executorService) {
        if (fetchImageIntoNotification(event, builder, 1)) {
            // A call flagged for this camera after the text notification went out stops the image
            // version from replacing it.
            if (!callStates.get(event.getCameraId(), false)) {
                try {
                    notificationManager.notify(notificationId, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Lets the one-off executor's thread end once this single task finishes.
        executorService.shutdown();
    }

    /**
     * Creates a new single-thread executor for every call, so the blocking download and its
     * retries never run on the caller's thread.
     */
    public final void notifyWithImageAsync(PushNotificationEvent event, NotificationCompat.Builder builder, int notificationId) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() ->
                notifyWithImage(event, builder, notificationId, executorService)
        );
    }

    public final void notifyGeofenceEvent(GeofenceEvent event) {
        int notificationId = getGeofenceNotificationId(event);
        NotificationCompat.Builder builder = buildGeofenceNotification(event);
        notificationManager.notify(notificationId, builder.build());
        Logger2.verbose(TAG, "notifyGeofenceEvent()::" + event);
    }

    @TargetApi(24)
    public final void notifyGroupSummary(PushNotificationEvent event) {
        // Counts the active notifications that belong to this camera's group; the key is matched
        // by suffix because the key the system reports is longer than the app's group name.
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        int count = 0;
        for (StatusBarNotification notification : notifications) {
            if (notification.getGroupKey().endsWith(getGroupKey(event.getCameraId()))) {
                count++;
            }
        }
        Logger2.info(TAG, "notifyGroupSummary()::" + event.getEventId() + "::" + count);
        // No summary until the camera has at least two notifications in its group.
        if (count < 2) {
            return;
        }

        NotificationCompat.Builder builder = buildEventNotification(event);
        builder.setGroup(getGroupKey(event.getCameraId()))
                .setGroupSummary(true)
                .setContentTitle(event.getCameraName());

        // Summary id is the camera id itself, so each camera keeps a single summary that later
        // events replace.
        notificationManager.notify(getSummaryId(event.getCameraId()), builder.build());
    }

    public final void onNewEvent(PushNotificationEvent event) {
        Logger2.info(TAG, "onNewEvent()::" + event);
        // A doorbell ring is a call: the ringing screen or the call notification.
        if (PushNotificationUtil.EventKind.doorbellDetected.name().equals(event.getEventType())) {
            createCallsChannel();
            notifyDoorbellEvent(event);
            return;
        }
        createCameraChannel(event.getCameraId(), event.getCameraName());
        notifyDefaultEvent(event);
    }

    public final void onNewGeofenceEvent(GeofenceEvent event) {
        Logger2.info(TAG, "onNewGeofenceEvent()::" + event);
        createGeofenceChannel(event.getCameraId(), event.getCameraName());
        notifyGeofenceEvent(event);
    }

    /**
     * Skips registration when the id or name is null or empty, leaving channelIds unchanged, so
     * getChannelId keeps returning whatever it held before, or null.
     */
    @RequiresApi(26)
    public final void registerNotificationChannel(String channelId,
                                                  String channelName,
                                                  int notifyImportance,
                                                  String channelDescription,
                                                  long cameraId) {
        Logger2.info(TAG, "registerNotificationChannel()::" + channelId + "::" + channelName + "::" + cameraId);
        if (channelId == null || channelId.isEmpty() ||
                channelName == null || channelName.isEmpty()) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, notifyImportance);
        channel.setDescription(channelDescription);
        // Registering an existing channel id again updates its name and description rather than
        // adding a second channel.
        notificationManager.createNotificationChannel(channel);
        channelIds.put(cameraId, channelId);
    }

    @Override
    public void setNotify(long cameraId, boolean isNotify){
        // Stored as given; notifyDoorbellEvent and notifyWithImage read it back through
        // callStates.
        callStates.put(cameraId, isNotify);
    }

    public final void createCallsChannel() {
        String channelName = "Video Doorbell";
        String channelDescription = "Calls from Video Doorbell camera";
        registerNotificationChannel(CALLS_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH,
                channelDescription, NO_CAMERA_ID);
    }

    public final void createCameraChannel(long cameraId, String cameraName) {
        String channelName = cameraName;
        String channelDescription = "Events generated for '" + cameraName + "' camera";
        // Example: camera 7 gets channel "camera.channel.id.7", and geofence channels use their
        // own prefix in the same way.
        String channelId = buildChannelId(CAMERA_CHANNEL_ID_PREFIX, cameraId);
        registerNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, channelDescription, cameraId);
    }

    public final void createGeofenceChannel(long cameraId, String cameraName) {
        String channelName = cameraName;
        String channelDescription = "Geofence events generated for '" + cameraName + "' camera";
        String channelId = buildChannelId(GEOFENCE_CHANNEL_ID_PREFIX, cameraId);
        registerNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, channelDescription, cameraId);
    }

    /**
     * Recurses with the counter raised by one after each IOException and a 1500 ms pause, so five
     * failures cost about 7.5 seconds before false is returned; other exception types are not
     * caught here.
     */
    public final boolean fetchImageIntoNotification(PushNotificationEvent event, NotificationCompat.Builder builder, int retries) {
        if (retries > MAX_RETRIES) {
            return false;
        }
        try {
            String imageUrl = M2Application.getImageUrlProvider().getImageUrl(event.getEventId());
            // Picasso's get() downloads synchronously, which is why callers reach this only from a
            // background thread.
            Bitmap bitmap = Picasso.with(context).load(imageUrl).get();
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .bigLargeIcon((Bitmap) null)
                            .setSummaryText(event.getCameraName())
                    );
            Logger2.info(TAG, "fetchImageIntoNotificationAsync()::Fetched(" + event.getEventId() +
                    ") ImageURL: " + imageUrl);
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "fetchImageIntoNotificationAsync()::Failed(" + event.getEventId() +
                    "): " + e.getMessage() + "; Retrying(" + retries + ")...");
            // unauthorized responses trigger a token refresh before the next attempt
            if (e.getMessage() != null) {
                // The check is a substring search on the exception message, so the codes count
                // only if they appear in its text.
                if (e.getMessage().contains(String.valueOf(401)) || e.getMessage().contains(String.valueOf(406))) {
                    M2Application.getAuthManager().autoLogin(PushNotificationManager::logRefreshToken);
                }
            }
            CrashReporter.getInstance().recordException(new RuntimeException("fetchImageIntoNotificationAsync()::Failed(" + e.getMessage() + "), Event: " + event));
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e1) {
            }
            // The builder is only changed on success, so after a failure the next attempt starts
            // from the same builder.
            return fetchImageIntoNotification(event, builder, retries + 1);
        }
    }

    public final NotificationCompat.Action createAcceptAction(PendingIntent accept) {
        return new NotificationCompat.Action(R.drawable.ic_answer_call,
                context.getString(R.string.Accept), accept);
    }

    /** The geofence transitions the GeofenceTransitionsIntentService posts on the event bus. */
    @Subscribe
    public void onGeofenceEvent(GeofenceEvent event) {
        handleAlert(event);
    }

    @Override
    public void start() {
        BusProvider.BUS.unregister(this);
        // delete all channels
        notificationManager.cancelAll();
        // Only channels recorded in channelIds are deleted, so the calls channel goes too, under
        // the NO_CAMERA_ID key.
        for (int i = 0; i < channelIds.size(); i++) {
            notificationManager.deleteNotificationChannel(channelIds.valueAt(i));
        }
        channelIds.clear();
        callStates.clear();
        // Clearing the container disposes the pending label fetches, so their callbacks no longer
        // post anything.
        disposables.clear();
    }

    public final String getChannelId(long cameraId) {
        return channelIds.get(cameraId);
    }

    @Override
    public void handleEvent(PushNotificationEvent event) {
        if (event.getCameraName() == null) {
            // The subscription is kept in disposables so a later start() can cancel it before the
            // label arrives.
            disposables.add(fetchCameraName(event.getCameraId()).subscribe(
                    cameraName -> onCameraNameFetched(event, cameraName),
                    throwable -> onCameraNameError(event, throwable)
            ));
        } else {
            onNewEvent(event);
        }
    }

    /** Starts showing the geofence transitions posted on the event bus. */
    @Override
    public void stop() {
        if (!BusProvider.BUS.isRegistered(this)) {
            BusProvider.BUS.register(this);
        }
    }

    public final String buildChannelId(String channelNamePrefix, long cameraId) {
        return channelNamePrefix + cameraId;
    }

    public final NotificationCompat.Action createDeclineAction(PendingIntent decline) {
        return new NotificationCompat.Action(R.drawable.ic_decline_call,
                context.getString(R.string.Decline), decline);
    }

    public final PendingIntent createContentIntent(PushNotificationEvent event) {
        // The event timestamp, cast to int, is used as the request code so each event keeps its
        // own PendingIntent; an equal code would make FLAG_UPDATE_CURRENT overwrite the extras of
        // an earlier one.
        return PendingIntentFactory.getActivity(context, (int) event.getTimestamp(), createEventIntent(event), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final NotificationCompat.Builder buildEventNotification(PushNotificationEvent event) {
        // Uses the channel last recorded for the camera, so the matching channel must be
        // registered first, as onNewEvent does.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(event.getCameraId()))
                .setGroup(getGroupKey(event.getCameraId()))
                .setContentTitle(event.getCameraName())
                .setContentText(PushNotificationUtil.getEventDescription(context, event.getEventType()))
                .setContentIntent(createContentIntent(event))
                .setSmallIcon(R.drawable.ic_push_notification)
                .setPriority(0)
                .setLights(ContextCompat.getColor(context, R.color.light), LED_ON_MS, LED_OFF_MS)
                .setWhen(event.getTimestamp())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(3);
        builder.setVisibility(0)
                .setColor(ContextCompat.getColor(context, R.color.dark));
        return builder;
    }

    public final int getNotificationId(PushNotificationEvent event) {
        // Each event gets its own notification, and the image re-post reuses this id to replace
        // the text version.
        return (int) event.getEventId();
    }

    public final PendingIntent createGeofenceContentIntent(GeofenceEvent event) {
        Intent intent = SplashActivity.createIntentWithExtras(context, buildZoneBundle(event.getCameraId()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code is the camera id plus SPLASH_REQUEST_CODE, so each camera keeps one
        // geofence PendingIntent that is updated in place.
        return PendingIntentFactory.getActivity(context, requestCode(event.getCameraId(), SPLASH_REQUEST_CODE), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void release() {

    }

    public final String describeGeofenceEvent(GeofenceEvent event) {
        String format;

        // Transition 0 picks the enter text and 1 the exit text; any other value is logged and
        // gives empty content text.
        switch (event.getTransition()) {
            case 0:
                format = context.getString(R.string.EnteredArea);
                break;
            case 1:
                format = context.getString(R.string.ExitArea);
                break;
            default:
                Logger2.error(TAG, "getGeofenceEvenDescription()::Invalid transition: " + event.getTransition());
                return "";
        }

        String armStatus;
        // Private arm mode is shown as the localized do-nothing text, and every other mode by its
        // enum name; the camera name and this status are passed as the two format arguments.
        if (event.getNewArmStatus() == Camera.ArmMode.Private)
            armStatus = context.getString(R.string.DoNothing);
        else {
            armStatus = event.getNewArmStatus().name();
        }

        return String.format(format, event.getCameraName(), armStatus);
    }

    public final NotificationCompat.Builder buildGeofenceNotification(GeofenceEvent event) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(event.getCameraId()))
                .setGroup(getGroupKey(event.getCameraId()))
                .setContentTitle(event.getCameraName())
                .setContentText(describeGeofenceEvent(event))
                .setContentIntent(createGeofenceContentIntent(event))
                .setSmallIcon(R.drawable.ic_push_notification)
                .setPriority(0)
                .setLights(ContextCompat.getColor(context, R.color.light), LED_ON_MS, LED_OFF_MS)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(3);

        builder.setVisibility(0)
                .setColor(ContextCompat.getColor(context, R.color.dark));

        return builder;
    }

    public final int getGeofenceNotificationId(GeofenceEvent event) {
        // Camera id plus the geofence base, so a newer transition for the same camera replaces the
        // older notification.
        return (int) event.getCameraId() + GEOFENCE_NOTIFICATION_ID_BASE;
    }

    public final String getGroupKey(long cameraId) {
        return CAMERA_GROUP_ID_PREFIX + cameraId;
    }

    public final int getSummaryId(long cameraId) {
        return (int) cameraId;
    }

    public final Intent createEventIntent(PushNotificationEvent event) {
        Bundle bundle;

        long zoneId = -1L;
        String zoneName = "";

        List<Zone> zones = new ArrayList<>();
        try {
            // A failed zone lookup leaves the list empty, so the intent still opens with zone id
            // -1 and an empty name instead of throwing.
            zones = M2Application.getZoneRepository().getCachedZones().blockingGet();
        } catch (Exception ex) {
            Logger2.error(TAG, "getIntentForEvent()::getCachedZones()::Failed");
        }

        Logger2.debug(TAG, "getIntentForEvent()::Zones " + zones.size());

        for (Zone zone : zones) {
            if (zone != null && zone.getCameraIds() != null && zone.getCameraIds().contains(event.getCameraId())) {
                zoneId = zone.getId();
                zoneName = zone.getName();
                break;
            }
        }

        // Copies the push fields into a CameraEvent so the home screen can open this event from
        // the bundle.
        CameraEvent cameraEvent = new CameraEvent(event.getEventId(), event.getCameraName(), event.getTimestamp(), null);
        cameraEvent.setCameraId(event.getCameraId());
        bundle = HomeActivity.createEventBundle(HomeActivity.TAB_HOME, cameraEvent, true, zoneId, zoneName);
        Intent intent = SplashActivity.createIntentWithExtras(context, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void handleAlert(GeofenceEvent event) {
        // Unlike handleEvent, the label is always fetched here, and the event name is overwritten
        // with it before posting.
        disposables.add(fetchCameraName(event.getCameraId()).subscribe(
                cameraName -> onGeofenceNameFetched(event, cameraName),
                throwable -> Logger2.error(TAG, "fetchCameraName()::Rogue geofence event: " + event)));
    }

    public final int requestCode(long eventId, int seed) {
        // Example: camera 5 with ALARM_REQUEST_CODE 256 gives request code 261.
        return seed + (int) eventId;
    }

    public final NotificationCompat.Builder buildCallNotification(int notificationId, PushNotificationEvent event) {
        long cameraId = event.getCameraId();
        // The tap, decline and accept intents each use a different seed, so the three
        // PendingIntents for one camera do not overwrite each other.
        PendingIntent openCamera = ActionClickedReceiver.createActionIntent(context, notificationId,
                requestCode(cameraId, DOORBELL_ANSWER_CODE),
                DoorbellRingingActivity.createCallArguments(event.getCameraId(), event.getCameraName(), false, false));

        PendingIntent declineCall = ActionClickedReceiver.createDeclineIntent(context, notificationId,
                requestCode(cameraId, DOORBELL_DECLINE_CODE));

        PendingIntent answerCall = ActionClickedReceiver.createActionIntent(context, notificationId,
                requestCode(cameraId, DOORBELL_ACCEPT_CODE),
                DoorbellRingingActivity.createCallArguments(event.getCameraId(), event.getCameraName(), true, true));

        // Posted to the shared calls channel, which onNewEvent registers before the doorbell path
        // runs; setTimeoutAfter makes the system cancel it after 30 seconds, and setOngoing keeps
        // it from being swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CALLS_CHANNEL_ID)
                .setContentTitle(event.getCameraName())
                .setContentText(PushNotificationUtil.getEventDescription(context, event.getEventType()))
                .setContentIntent(openCamera)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setPriority(2)
                .setLights(ContextCompat.getColor(context, R.color.light), LED_ON_MS, LED_OFF_MS)
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))
                .setTimeoutAfter(30000L)
                .addAction(createDeclineAction(declineCall))
                .addAction(createAcceptAction(answerCall))
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        return builder;
    }

    public final int getDoorbellNotificationId(long cameraId) {
        // One doorbell notification per camera, so a repeated ring replaces the earlier one
        // instead of stacking.
        return (int) cameraId + DOORBELL_NOTIFICATION_ID_BASE;
    }

    public final boolean shouldFetchImage(PushNotificationEvent event) {
        // Always true, so every camera event gets an image re-post.
        return true;
    }

    public final void notifyDefaultEvent(PushNotificationEvent event) {
        int notificationId = getNotificationId(event);
        NotificationCompat.Builder builder = buildEventNotification(event);
        // The text version is shown at once; the image version later replaces it under the same id
        // if the download succeeds.
        notificationManager.notify(notificationId, builder.build());
        Logger2.verbose(TAG, "notifyDefaultEvent()::" + event);

        if (shouldFetchImage(event))
            notifyWithImageAsync(event, builder, notificationId);

        // Runs right after posting, while the image download may still be in progress, so the new
        // notification is counted already.
        notifyGroupSummary(event);
    }

    public final void notifyDoorbellEvent(PushNotificationEvent event) {
        // A call already flagged for this camera drops the ring altogether, with no screen and no
        // notification.
        if (callStates.get(event.getCameraId(), false)) {
            Logger2.warn(TAG, "notifyDoorbellEvent()::" + event.getCameraName() + " Call in progress!");
            return;
        }

        // In the foreground the ringing screen opens directly, and no notification, image or
        // timeout alarm is set up.
        if (M2Application.getAppState().isInForeground()) {
            Intent intent = DoorbellRingingActivity.createIntent(context, event.getCameraId(), event.getCameraName(), false, false);
            // NEW_TASK is needed because the activity is started from a context that may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ActionClickedReceiver.reset(context);
            int notificationId = getDoorbellNotificationId(event.getCameraId());

            NotificationCompat.Builder builder = buildCallNotification(notificationId, event);

            // Checked again just before posting, so a call flagged while the builder was being
            // made is not alerted.
            if (callStates.get(event.getCameraId(), false)) {
                Logger2.warn(TAG, "notifyDoorbellEvent()::" + event.getCameraName() + " Call in progress!");
                return;
            }

            notificationManager.notify(notificationId, builder.build());
            Logger2.verbose(TAG, "notifyDoorbellEvent()::" + event);
            notifyWithImageAsync(event, builder, notificationId);

            // ends the ringing call after the timeout
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                int timeout = 30000;
                PendingIntent pi = ActionClickedReceiver.createTimeoutIntent(context, notificationId, requestCode(event.getCameraId(), ALARM_REQUEST_CODE));
                // RTC_WAKEUP fires the timeout intent 30 seconds from now even if the device is
                // asleep, matching the notification's own timeout.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, pi);
            }

        }
    }

    public final Single<String> fetchCameraName(long cameraId) {
        // Callbacks of the returned Single run on the io scheduler, so subscribers post
        // notifications from that thread.
        return M2Application.getCameraRepository().getDeviceLabel(cameraId)
                .observeOn(Schedulers.io());
    }

}
