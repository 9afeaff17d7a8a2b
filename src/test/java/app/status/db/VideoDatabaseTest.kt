package app.status.db

import android.app.Application
import android.content.ContentValues
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoDatabaseTest {
    @Test
    fun loadVideosLeavesOutRowsWithoutThumbnailNewestFirst() {
        val db = VideoDatabase(RuntimeEnvironment.getApplication())
        for ((id, thumb) in listOf(7 to "a.jpg", 8 to "", 9 to "c.jpg")) {
            VideoDatabase.database.insert("downloaded_video", null, ContentValues().apply {
                put("video_id", id); put("thumb_image", thumb); put("video_path", "/v/$id.mp4")
            })
        }
        assertEquals(listOf("9", "7"), db.loadVideos().map { it.videoID })
    }
}
