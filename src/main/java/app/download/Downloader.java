/*
 * Starts, tracks and cancels video downloads through one shared async HTTP client. startDownload
 * builds a DownloadTask holding the target file, the notification builder and the request handle.
 * It then posts an ongoing notification, starts the GET with a DownloadResponseHandler, and files
 * the task in activeDownloads under the item id as a string. isDownloading and cancelDownload look
 * tasks up by that key, and the response handler removes the entry when the request ends, fails or
 * is cancelled. All of this state is static, so every caller sees the same set of running
 * downloads.
 */
package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.melvalia.video.status.whatsapp.R;
import com.melvalia.video.status.whatsapp.base.MyApplication;
import com.melvalia.video.status.whatsapp.enums.DownloadTypes;
import com.melvalia.video.status.whatsapp.model.DataBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

import app.text.TextBuilder;

import java.io.File;
import java.util.HashMap;

public final class Downloader {
    public static DownloadListener listener;
    public static final AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Keys are String.valueOf of the item id, the same form the response handler uses to remove
     * entries.
     */
    public static final HashMap<String, Downloader.DownloadTask> activeDownloads = new HashMap<>();

    /**
     * Channels exist only from API 26. Calling this on every download with the same "default" id
     * does not create a second channel.
     */
    public static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Download", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Video Download");
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void cancelDownload(final String id) {
        // The task leaves the map first, so isDownloading reports false straight away.
        Downloader.DownloadTask task = activeDownloads.remove(id);
        task.requestHandle.cancel(true);
        if (task.file.exists()) {
            task.file.delete();
        }
        // Clear the notification and any leftover file once the cancelled request has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                int notificationId = 0;
                try {
                    // The key is parsed back into the notification id that startDownload took from
                    // the item id. A non-numeric key falls back to 0.
                    notificationId = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                task.notificationManager.cancel(notificationId);
                if (task.file.exists()) {
                    task.file.delete();
                }
            }
        }, 1000);
    }

    public static boolean isDownloading(String id) {
        return activeDownloads.containsKey(id);
    }

    public static void startDownload(DataBean dataBean, DownloadTypes downloadTypes) {
        File videoFile;
        Downloader.DownloadTask task;
        dataBean.getVideo().getName();
        Context context = MyApplication.Companion.getInstance().getApplicationContext();
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        File storageDir = Environment.getExternalStorageDirectory();
        File folder = new File(storageDir, "Video/Funny Video Status");
        // mkdirs also creates any missing parent folders under external storage.
        if (!folder.exists()) {
            folder.mkdirs();
            folder.mkdir();
        }
        // For a video named "clip.mp4" this gives "Funny_Video_clip.mp4".
        String fileName = TextBuilder.begin("Funny_Video_").append(dataBean.getVideo().getName()).toString();

        videoFile = new File(folder, fileName);
        task = new Downloader.DownloadTask(dataBean, videoFile, downloadTypes);
        try {
            task.notificationId = task.dataBean.getId();
        } catch (Exception ex) {
            // If reading the id throws, the clock supplies a notification id instead.
            task.notificationId = (int) System.currentTimeMillis();
        }
        task.notificationManager = (NotificationManager) task.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Downloader.createChannel(task.notificationManager);
        task.builder = new NotificationCompat.Builder(task.context, "default");
        task.builder.setContentTitle(task.file.getName());
        task.builder.setContentText(task.context.getString(R.string.download_in_progress));
        task.builder.setLargeIcon(BitmapFactory.decodeResource(task.context.getResources(), R.mipmap.ic_launcher));
        task.builder.setSmallIcon(R.drawable.notification_ic2);
        task.builder.setProgress(100, 0, false);
        // Starting at 0 of 100 and marked ongoing, the notification stays until the handler
        // replaces or cancels it.
        task.builder.setOngoing(true);
        task.builder.setSound(null);
        // With no sound and no defaults, the notification does not use the default sound,
        // vibration or lights.
        task.builder.setDefaults(0);
        task.notificationManager.notify(task.notificationId, task.builder.build());
        DataBean taskBean = task.dataBean;
        if (taskBean == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dataBean");
            throw null;
        }
        // The folder path and name are joined with nothing between them, so the folder path must
        // supply its own trailing separator.
        String url = taskBean.getVideo() != null
                ? taskBean.getVideo().getFolder_path() + taskBean.getVideo().getName()
                : "";
        // The handle is kept so cancelDownload can abort this request.
        task.requestHandle = httpClient.get(url, new DownloadResponseHandler(task, task.file));
        activeDownloads.put(String.valueOf(dataBean.getId()), task);
        // The listener hears about a download as soon as it is started, not when it completes.
        if (listener != null)
            listener.onVideoDownloaded(dataBean);
    }

    public interface DownloadListener {
        void onVideoDownloaded(DataBean dataBean);
    }

    /**
     * A mutable bundle that Downloader fills in and DownloadResponseHandler reads and updates
     * while the request runs.
     */
    public static class DownloadTask {
        public DataBean dataBean;
        public Context context;
        public final File file;
        public NotificationManager notificationManager;
        public NotificationCompat.Builder builder;
        public int notificationId = 0;
        public RequestHandle requestHandle;
        // Set once the total size is unknown, after which the notification shows no progress bar
        public boolean sizeUnknown = false;
        public StatusCallback callback;
        /**
         * Byte size declared by the item. A value of zero or less makes the handler show no
         * percent.
         */
        public long totalSize = 0L;
        // The chosen action, sent back to the screen as the downloaded broadcast's "action" extra
        public DownloadTypes downloadTypes;

        public DownloadTask(DataBean dataBean, File file, DownloadTypes downloadTypes) {
            dataBean.getVideo().getName();
            this.file = file;
            this.dataBean = dataBean;
            // The application context is used, so the task can outlive the screen that started it.
            this.context = MyApplication.Companion.getInstance().getApplicationContext();
            this.totalSize = dataBean.getVideo().getSize();
            this.downloadTypes = downloadTypes;
        }
    }
}
