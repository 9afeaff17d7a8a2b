/*
 * Moves favorites from the older SQLite table fav_video into LikeTable rows, then empties
 * fav_video. First, in the caller's context, it loads videos through fileHelper and calls
 * fetchVideoContent if any exist. The database work then runs on Dispatchers.IO. The likes are
 * saved in one StatusDatabase transaction, and the old rows are deleted only if that block
 * finishes without throwing.
 */
package com.melvalia.video.status.whatsapp.fragments

import android.database.Cursor
import app.contents.list.SavedVideosFragment
import app.status.db.StatusDatabase
import app.status.db.VideoDatabase
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.reactiveandroid.ReActiveAndroid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun migrateOldDatabase(fragment: SavedVideosFragment) {
    // Load the downloaded videos from the old database
    if(fragment.fileHelper != null) {
        fragment.videoContents = fragment.fileHelper!!.loadVideos()
    }
    // A null fileHelper skips the load, the fetch and the whole migration.
    if(fragment.fileHelper != null && fragment.videoContents != null && fragment.videoContents!!.size > 0) {
        fragment.fetchVideoContent()
    }
    withContext(Dispatchers.IO) {
        if(fragment.fileHelper != null) {
            // Migrate favorites to new like database first
            if (VideoDatabase.database == null) {
                // The shared static handle is opened only once and then reused.
                VideoDatabase.database = fragment.fileHelper!!.readableDatabase
            }
            val videoIds = ArrayList<String>()
            val cursor: Cursor =
                VideoDatabase.database.rawQuery(
                    "SELECT  * FROM fav_video",
                    null
                )

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    val videoId =
                        cursor.getString(cursor.getColumnIndex("video_id"))
                    videoIds.add(videoId)
                } while (cursor.moveToNext())
            }

            // Close cursor
            cursor.close()
            // An empty fav_video skips the transaction, but the delete below still runs.
            if (videoIds.size > 0) {
                try {
                    ReActiveAndroid.getDatabase(StatusDatabase::class.java)
                        .beginTransaction()
                    for (i in 0 until videoIds.size) {
                        val likeTable = LikeTable()
                        likeTable.contentId = videoIds[i]
                        // Only the id is migrated; every like starts with an empty JSON string.
                        likeTable.contentJson = ""
                        likeTable.save()
                    }
                    // Without this mark, endTransaction rolls back every save.
                    ReActiveAndroid.getDatabase(StatusDatabase::class.java)
                        .writableDatabase.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The likes were not stored, so the old favorites stay for a later run.
                    return@withContext
                } finally {
                    // Runs on every path. For example, if the third save throws, none of the likes
                    // are kept.
                    ReActiveAndroid.getDatabase(StatusDatabase::class.java)
                        .endTransaction()
                }
            }

            // Delete all records in old database
            try {
                if (VideoDatabase.database == null) {
                    VideoDatabase.database = fragment.fileHelper!!.readableDatabase
                }
                // A null where clause deletes every row in fav_video.
                VideoDatabase.database.delete("fav_video", null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
