/*
 * Handles the reply to a video upload in UploadContentActivity. Success needs a JSON body whose
 * status field is true, which calls onUploadSuccess. onFailure sets the progress visibility to 4
 * and turns the upload button back on at full opacity.
 */
package app.detail.actions

import androidx.appcompat.widget.AppCompatButton
import app.R
import com.melvalia.video.status.whatsapp.main.UploadContentActivity
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Response
import org.json.JSONObject

class UploadResponseHandler(private val activity: UploadContentActivity) :
        RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody>) {
        try {
            val statusCode = response.code()
            // Non-200 ends as a failure does, with the upload button on again, and 200 passes 0.
            // The body is still parsed in both cases.
            if (statusCode != 200) {
                onFailure(statusCode, "")
            } else {
                UploadContentActivity.setProgressVisibility(activity, 0)
            }

            val body = response.body()!!
            val responseStr = body.string()
            // An empty body skips the success call. A body that is not JSON or has no status field
            // throws, and the catch absorbs it.
            if (responseStr != null && responseStr.isNotEmpty()) {
                val uploadResponse = JSONObject(responseStr)
                if (uploadResponse.getBoolean("status")) {
                    UploadContentActivity.onUploadSuccess(activity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(code: Int, error: String) {
        try {
            // This runs both for a failed call and, through onResponse, for any non-200 code.
            UploadContentActivity.setProgressVisibility(activity, 4)
            activity.findViewById<AppCompatButton>(R.id.buttonUploadVideo).isEnabled = true
            activity.findViewById<AppCompatButton>(R.id.buttonUploadVideo).alpha = 1.0f
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
