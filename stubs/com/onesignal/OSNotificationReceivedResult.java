// Stand-in for OneSignal's OSNotificationReceivedResult: what NotificationExtenderService hands to
// onNotificationProcessing.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean restoring;
}
