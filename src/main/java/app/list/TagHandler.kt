package app.list

import android.util.Log
import com.onesignal.OneSignal
import org.json.JSONObject

/**
 * Logs the OneSignal tags of this device.
 */
object TagHandler : OneSignal.GetTagsHandler {
    override fun tagsAvailable(tags: JSONObject?) {
        Log.d("OneSignal", "tags: $tags")
    }
}
