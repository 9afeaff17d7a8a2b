/*
 * Opens the local SQLite database of saved videos at schema version 2 and reads the downloaded
 * ones back as ModelVideo objects. One connection lives in a static field shared by all instances.
 * Either the constructor or loadVideos opens it on first use. The schema holds two tables of the
 * same shape, one for favourite videos and one for downloaded videos.
 */
package app.status.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvalia.video.status.whatsapp.model.ModelVideo;

import java.util.ArrayList;

public class VideoDatabase extends SQLiteOpenHelper {
    public static SQLiteDatabase database = null;

    public VideoDatabase(Context context) {
        super(context, "videos", null, 2);
        if (database == null) {
            database = getReadableDatabase();
        }
    }

    public ArrayList<ModelVideo> loadVideos() {
        if (database == null) {
            database = getReadableDatabase();
        }
        ArrayList<ModelVideo> videos = new ArrayList<>();
        // Ordering by the autoincrement id descending lists the newest download first.
        Cursor cursor = database.rawQuery("SELECT  * FROM downloaded_video ORDER BY id DESC", null);
        if (cursor.moveToFirst()) {
            do {
                String videoId = cursor.getString(cursor.getColumnIndex("video_id"));
                String thumbImage = cursor.getString(cursor.getColumnIndex("thumb_image"));
                String videoPath = cursor.getString(cursor.getColumnIndex("video_path"));
                // Rows with an empty thumbnail are left out, and every item returned is marked as
                // a favourite.
                if (!thumbImage.equals("")) {
                    ModelVideo modelVideo = new ModelVideo();
                    modelVideo.setVideoID(videoId);
                    modelVideo.setThumbImage(thumbImage);
                    modelVideo.setVideoPath(videoPath);
                    modelVideo.setFav(true);
                    videos.add(modelVideo);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed, but the shared database stays open for later calls.
        cursor.close();
        return videos;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE fav_video(id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , thumb_image TEXT , video_path TEXT )");
        db.execSQL("CREATE TABLE downloaded_video(id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , thumb_image TEXT , video_path TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and their rows before recreating them, so saved
        // lists do not survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS fav_video");
        db.execSQL("DROP TABLE IF EXISTS downloaded_video");
        onCreate(db);
    }
}
