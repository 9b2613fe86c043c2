package com.norlenex.nubo.data.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenex.nubo.feature.doorbell.DoorbellRingingActivity;

import logging.Logger2;
import util.PendingIntentFactory;

/** The actions of a doorbell call notification: open or answer the call, decline it, or end the ringing on timeout. */
public class ActionClickedReceiver extends BroadcastReceiver {

    public static final String TAG = "ActionClickedReceiver";

    public static final String ACTION_DECLINE = "com.norlenex.nubo.action.DECLINE_CALL";
    public static final String ACTION_TIMEOUT = "com.norlenex.nubo.action.CALL_TIMEOUT";

    public static final String EXTRA_NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * The timeout alarm of the latest call. A new call on the same camera reuses its notification
     * id, so the old alarm would end the new ringing early; reset cancels it.
     */
    private static PendingIntent pendingTimeout;

    /**
     * Opens the ringing screen with the call arguments. It is started by the notification itself,
     * not through this receiver: since Android 12 an activity may not be started from a receiver
     * that a notification tap went through. The screen dismisses the notification.
     */
    public static PendingIntent createActionIntent(Context context, int notificationId, int requestCode, Bundle callArguments) {
        Intent intent = new Intent(context, DoorbellRingingActivity.class);
        intent.putExtras(callArguments);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntentFactory.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createDeclineIntent(Context context, int notificationId, int requestCode) {
        return createBroadcast(context, ACTION_DECLINE, notificationId, requestCode);
    }

    public static synchronized PendingIntent createTimeoutIntent(Context context, int notificationId, int requestCode) {
        pendingTimeout = createBroadcast(context, ACTION_TIMEOUT, notificationId, requestCode);
        return pendingTimeout;
    }

    /** Called before a new call is posted: cancels the timeout alarm still pending from the previous call. */
    public static synchronized void reset(Context context) {
        if (pendingTimeout == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingTimeout);
        }
        pendingTimeout = null;
    }

    /** Removes the call notification, which stops its ringtone. */
    public static void dismissCall(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public static PendingIntent createBroadcast(Context context, String action, int notificationId, int requestCode) {
        Intent intent = new Intent(context, ActionClickedReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return PendingIntentFactory.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        Logger2.info(TAG, "onReceive()::" + intent.getAction() + "::" + notificationId);
        if (ACTION_DECLINE.equals(intent.getAction()) || ACTION_TIMEOUT.equals(intent.getAction())) {
            dismissCall(context, notificationId);
        }
    }
}
