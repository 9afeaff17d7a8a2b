// Stand-in for OneSignal's OSNotificationDisplayedResult: the id the shown notification was posted under.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
