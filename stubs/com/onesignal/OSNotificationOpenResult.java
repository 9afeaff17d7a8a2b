// Stand-in for OneSignal's OSNotificationOpenResult: what NotificationOpenedHandler gets when a notification
// is tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
