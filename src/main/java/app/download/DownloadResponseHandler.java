/*
 * Saves one download task's response to its file and mirrors each HTTP library callback onto the
 * task's notification and status callback. Progress redraws a percent bar, or switches once to a
 * notification without a bar when the item declares no size. Failure and cancel drop the task from
 * Downloader.activeDownloads and report onFailed. Success swaps the progress notification for a
 * tappable one, records the file in the database and broadcasts it. onFinish runs after either
 * outcome and reports onComplete only when the file is still on disk.
 */
package app.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.melvalia.video.status.whatsapp.R;
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import kotlin.jvm.internal.Intrinsics;

import app.prefs.AppConstants;
import app.prefs.MediaScanListener;
import app.status.db.DbHelper;

import java.io.File;

/**
 * Each instance serves one DownloadTask and writes into that task's shared notification builder.
 */
public class DownloadResponseHandler extends FileAsyncHttpResponseHandler {
    public final Downloader.DownloadTask task;
    /**
     * Highest percent shown so far. Updates below it are skipped, so the bar never moves
     * backwards, while a repeated equal percent is still redrawn.
     */
    public int lastPercent = 0;

    public DownloadResponseHandler(Downloader.DownloadTask task, File file) {
        super(file);
        this.task = task;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        Downloader.activeDownloads.remove(String.valueOf(task.dataBean.getId()));
        // Cancelling removes the ongoing notification outright instead of leaving a failed one
        // behind.
        task.notificationManager.cancel(task.notificationId);
        if (task.callback != null) {
            task.callback.onFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // The partial file is deleted and the activeDownloads entry removed here, so the screen's
        // onFailed sees the download as over.
        Downloader.activeDownloads.remove(String.valueOf(task.dataBean.getId()));
        task.builder.setContentText(task.context.getString(R.string.download_failed));
        task.builder.setProgress(0, 0, false);
        task.builder.setOngoing(false);
        // Posting under the task's own id replaces the progress notification in place.
        task.notificationManager.notify(task.notificationId, task.builder.build());
        if (file.exists()) {
            file.delete();
        }
        throwable.printStackTrace();
        if (task.callback != null) {
            task.callback.onFailed();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Downloader.activeDownloads.remove(String.valueOf(task.dataBean.getId()));
        // onFinish also follows a failure, whose handler has deleted the file, so only a file on
        // disk counts as complete.
        if (task.callback != null && task.file.exists()) {
            task.callback.onComplete();
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        // The percent uses the size stored on the item, not the totalSize argument from the
        // response.
        if (task.totalSize > 0) {
            if (task.sizeUnknown) {
                task.builder.setProgress(0, 0, false);
                task.notificationManager.notify(task.notificationId, task.builder.build());
                return;
            }

            // Multiplying before dividing keeps whole percents in long arithmetic: 3,000,000 of
            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
            int percent = (int) ((bytesWritten * 100) / task.totalSize);
            if (lastPercent <= percent) {
                lastPercent = percent;
                task.builder.setProgress(100, percent, false);
                task.notificationManager.notify(task.notificationId, task.builder.build());
                if (task.callback != null) {
                    task.callback.onProgress(percent);
                }
            }
        } else if (task.sizeUnknown) {
            // the progress bar was already removed
        } else {
            // A stored size of zero or less leaves no percent to compute. The first update
            // switches the notification to no bar, and later updates fall into the empty branch
            // above.
            task.sizeUnknown = true;
            task.builder.setProgress(0, 0, false);
            task.notificationManager.notify(task.notificationId, task.builder.build());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        try {
            // The progress notification is removed, and the finished one is posted under a
            // clock-based id, so each completed download keeps its own notification.
            task.notificationManager.cancel(task.notificationId);
            Intent intent = new Intent(task.context, ContentDetailActivity.class);
            intent.setAction("Test Data");
            intent.putExtra("index", -1);
            intent.putExtra("item", task.dataBean);
            // One PendingIntent per item, immutable, carrying this item's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(task.context, task.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            task.builder.setContentText(task.context.getString(R.string.download_completed));
            task.builder.setProgress(0, 0, false);
            task.builder.setContentIntent(contentIntent);
            task.builder.setAutoCancel(true);
            task.builder.setOngoing(false);
            // The cast keeps only the low 32 bits of the millisecond clock as the id.
            task.notificationManager.notify((int) System.currentTimeMillis(), task.builder.build());
            Context context = task.context;
            // Both null branches throw, and the catch below prints the error. A missing context or
            // file therefore skips the media scan, the database record and both broadcasts.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            } else if (file != null) {
                // Scanning registers the new file with the system media store so other apps can
                // list it.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, MediaScanListener.scanListener);
                DbHelper.saveDownload(task.dataBean, file.getAbsolutePath());
                Intent intent2 = new Intent();
                intent2.setAction(AppConstants.downloadAction);
                intent2.putExtra("index", -1);
                intent2.putExtra("item", task.dataBean);
                intent2.putExtra("filePath", file.getAbsolutePath());
                // The enum travels as its ordinal, so receivers must map it back with the same
                // DownloadTypes order.
                intent2.putExtra("action", task.downloadTypes.ordinal());
                task.context.sendBroadcast(intent2);
                Intent intent3 = new Intent();
                intent3.setAction(AppConstants.REFRESH_ACTION);
                // A second broadcast with no extras tells listeners to reload their lists.
                task.context.sendBroadcast(intent3);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("file");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
