/*
 * Checks that VideoDatabase.loadVideos skips the row whose thumb_image is empty and returns the
 * rest with 9 before 7.
 */
package app.status.db

import android.content.ContentValues
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoDatabaseTest {
    @Test
    fun loadVideosLeavesOutRowsWithoutThumbnailNewestFirst() {
        // Clears the shared handle so the constructor opens a new one, which the inserts below
        // then use.
        VideoDatabase.database = null
        val db = VideoDatabase(RuntimeEnvironment.getApplication())
        for ((id, thumb) in listOf(7 to "a.jpg", 8 to "", 9 to "c.jpg")) {
            VideoDatabase.database.insert("downloaded_video", null, ContentValues().apply {
                put("video_id", id); put("thumb_image", thumb); put("video_path", "/v/$id.mp4")
            })
        }
        assertEquals(listOf("9", "7"), db.loadVideos().map { it.videoID })
    }
}
