// Stand-in for OneSignal's OSNotification: the notification an OSNotificationOpenResult is about.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
