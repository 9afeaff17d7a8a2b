/*
 * Handles the server reply for a saved video. When the JSON has status true, its "data" object is
 * parsed into a DataBean and recorded with saveDownload under a path built from videoPath. After
 * that, the fragment's downloads are reloaded and the downloaded_video row for contentId is
 * deleted. The fragment then either fetches video contents again or sets DB_MIGRATED when none
 * remain. Two nested try blocks print and swallow errors, so a failure in the later cleanup leaves
 * the saved record in place.
 */
package app.contents.list

import android.os.Environment
import app.status.db.saveDownload
import app.status.db.VideoDatabase
import com.melvalia.video.status.whatsapp.model.DataBean
import com.melvalia.video.status.whatsapp.model.ModelVideo
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import java.io.File

class DownloadCallback(val fragment: SavedVideosFragment, val videoPath: String, val contentId: String) :
    RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody?>) {
        try {
            // An absent body ends the call without any change, and a JSON object with no keys does
            // the same on the next check.
            val responseBody = response.body()?.string() ?: return
            val jsonObject = JSONObject(responseBody)
            if (jsonObject.length() <= 0) return
            // A missing or non-boolean status key throws, and the outer handler catches it.
            if (jsonObject.getBoolean("status")) {
                val gson: Gson = GsonBuilder().enableComplexMapKeySerialization()
                    .serializeNulls()
                    .generateNonExecutableJson()
                    .setLenient()
                    .disableHtmlEscaping()
                    .setPrettyPrinting()
                    .create()
                val bean: DataBean =
                    gson.fromJson(jsonObject.getJSONObject("data").toString(), DataBean::class.java)
                // This takes the four characters before the extension's dot, plus the extension.
                // For example, "/v/clip1234.mp4" gives "1234.mp4". With fewer than four characters
                // before the dot, substring throws.
                val fileName = videoPath.substring(videoPath.lastIndexOf(".") - 4)
                val builder =
                    StringBuilder()
                val dir = File(Environment.getExternalStorageDirectory(), "Video/" + "Funny Video Status")


                if (!dir.exists()) {
                    dir.mkdirs()
                    dir.mkdir()
                }
                // With the example above, this yields "<external storage>/Video/Funny Video
                // Status/Funny_Video_1234.mp4".
                builder.append(dir.absolutePath).append("/").append("Funny_Video_").append(fileName)
                    .toString()
                val completePath = builder.toString()
                saveDownload(bean, completePath)
                try {
                    fragment.loadDownloads()
                    // Without a file helper, the whole callback returns here, after the downloads
                    // have already been reloaded.
                    val helper = fragment.fileHelper ?: return
                    // The shared VideoDatabase handle is opened on first use and reused
                    // afterwards.
                    if (VideoDatabase.database == null) {
                        VideoDatabase.database = helper.readableDatabase
                    }
                    VideoDatabase.database!!.delete(
                        "downloaded_video",
                        "video_id = ?",
                        arrayOf(contentId)
                    )
                    val videoContents: ArrayList<ModelVideo> = helper.loadVideos()
                    fragment.videoContents = videoContents
                    // The list from loadVideos replaces fragment.videoContents before this choice
                    // is made.
                    if (videoContents.size > 0) fragment.fetchVideoContent() else fragment.storeUserData
                        .putBoolean("DB_MIGRATED", true)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onFailure(statusCode: Int, message: String) {

    }
}
