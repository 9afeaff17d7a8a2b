// Stand-in for the OneSignal SDK 3.x entry point: log levels, startInit(..)...init(), getTags, enableVibrate,
// setSubscription and the opened/tags handler interfaces. There is no push server: a notification arrives
// through NotificationExtenderService (see there).
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static LOG_LEVEL logCatLevel = LOG_LEVEL.WARN;
    private static NotificationOpenedHandler openedHandler;
    static boolean vibrate = true;
    static boolean subscribed = true;

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        OneSignal.logCatLevel = logCatLevel;
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** No tags are ever set here, so the handler gets an empty object. */
    public static void getTags(GetTagsHandler handler) {
        handler.tagsAvailable(new JSONObject());
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    static void log(LOG_LEVEL level, String message) {
        if (level.ordinal() <= logCatLevel.ordinal()) {
            Log.println(level == LOG_LEVEL.VERBOSE ? Log.VERBOSE : level == LOG_LEVEL.DEBUG ? Log.DEBUG : Log.INFO,
                    "OneSignal", message);
        }
    }

    static void notificationOpened(OSNotificationPayload payload) {
        log(LOG_LEVEL.DEBUG, "Notification opened: " + payload.notificationID);
        if (openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = payload;
            openedHandler.notificationOpened(result);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        /** Recorded only: there are no Google Play services to prompt for and no other receivers here. */
        private boolean disableGmsMissingPrompt;
        private boolean filterOtherGCMReceivers;

        /** Every notification is shown in the tray here, in focus or not. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            disableGmsMissingPrompt = disable;
            return this;
        }

        public Builder filterOtherGCMReceivers(boolean set) {
            filterOtherGCMReceivers = set;
            return this;
        }

        public void init() {
            OneSignal.openedHandler = openedHandler;
        }
    }
}
