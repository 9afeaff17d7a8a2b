// Stand-in for OneSignal's NotificationExtenderService (an android Service here). Started with the extra
// "json_payload" (OneSignal's push JSON; optional "android_notif_id", "restoring"), it hands the notification
// once to onNotificationProcessing; displayNotification(overrideSettings) builds the notification (the
// extender applied last) and posts it through NotificationManager, and when onNotificationProcessing
// returns false without displaying, it is displayed with default settings. Tapping it starts this service
// again with "opened_payload", which reaches the NotificationOpenedHandler given to OneSignal's init.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;

        void override(OverrideSettings base) {
            if (base != null && base.androidNotificationId != null) {
                androidNotificationId = base.androidNotificationId;
            }
        }
    }

    private OSNotificationPayload currentPayload;
    private OverrideSettings currentBaseOverrideSettings;
    private OSNotificationDisplayedResult displayedResult;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.hasExtra("opened_payload")) {
                OneSignal.notificationOpened(OSNotificationPayload.parse(new JSONObject(intent.getStringExtra("opened_payload"))));
            } else if (intent != null && intent.hasExtra("json_payload") && OneSignal.subscribed) {
                currentPayload = OSNotificationPayload.parse(new JSONObject(intent.getStringExtra("json_payload")));
                currentBaseOverrideSettings = null;
                if (intent.hasExtra("android_notif_id")) {
                    currentBaseOverrideSettings = new OverrideSettings();
                    currentBaseOverrideSettings.androidNotificationId = intent.getIntExtra("android_notif_id", 0);
                }
                displayedResult = null;
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = currentPayload;
                result.restoring = intent.getBooleanExtra("restoring", false);
                if (!onNotificationProcessing(result) && displayedResult == null) {
                    displayNotification(new OverrideSettings());
                }
            }
        } catch (JSONException e) {
            OneSignal.log(OneSignal.LOG_LEVEL.ERROR, "Bad notification payload: " + e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Shows the current notification once; a second call, or a null overrideSettings, returns null. */
    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (displayedResult != null || overrideSettings == null) {
            return null;
        }
        overrideSettings.override(currentBaseOverrideSettings);
        displayedResult = new OSNotificationDisplayedResult();
        int id = overrideSettings.androidNotificationId != null ? overrideSettings.androidNotificationId : new Random().nextInt();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(this, getClass()).putExtra("opened_payload", currentPayload.rawPayload);
        // Only the title, text, small icon, defaults and tap intent are set here, unlike
        // OneSignal, which also applies the payload's buttons, large icon, sound, accent colour
        // and grouping.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(currentPayload.title != null ? currentPayload.title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(currentPayload.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(currentPayload.body))
                .setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(true)
                .setDefaults(OneSignal.vibrate ? Notification.DEFAULT_ALL : Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(PendingIntent.getService(this, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        manager.notify(id, builder.build());
        displayedResult.androidNotificationId = id;
        OneSignal.log(OneSignal.LOG_LEVEL.DEBUG, "Notification shown: " + id);
        return displayedResult;
    }
}
