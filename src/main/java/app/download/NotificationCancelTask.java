/*
 * A Runnable that, when run, removes every notification this app has posted, finished downloads
 * included.
 */
package app.download;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationCancelTask implements Runnable {
    public final Context context;

    public NotificationCancelTask(Context context) {
        this.context = context;
    }

    public final void run() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
