/*
 * Handles the server reply for the related-contents list of a ContentDetailActivity. On a true
 * status the reply is parsed with Gson, the total goes into counter and the page goes to
 * setAdapter. In mode 1 the raw text is also saved under RESPONSE_RELATED. A false status or a
 * failed call leaves the items in place or empties them. When fewer items are held than counter,
 * these paths set firstLaunch and step mode back by one.
 */
package app.detail.actions

import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import app.R
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.model.AllContentResponse
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import retrofit2.Response

class RelatedContentsResponseHandler(private val activity: ContentDetailActivity) :
        RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody>) {
        try {
            val body = response.body()
            val responseStr = body?.string()

            // The loading spinner is hidden before parsing, so it goes away even if parsing then
            // throws.
            activity.findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.GONE
            if (activity.mode == 1) {
                activity.storeUserData.putString("RESPONSE_RELATED", responseStr!!)
            }

            val allContentResponse = GsonBuilder().enableComplexMapKeySerialization().serializeNulls()
                    .generateNonExecutableJson().setLenient().disableHtmlEscaping().setPrettyPrinting().create()
                    .fromJson(responseStr, AllContentResponse::class.java)
            if (allContentResponse.status) {
                // counter is what items.size is compared with on the false-status and failure
                // paths.
                activity.counter = allContentResponse.count

                ContentDetailActivity.setAdapter(activity, ArrayList<Any>(allContentResponse.data))
            } else {
                if (activity.mode == 1) {
                    // In mode 1 a false status empties the shown list before the adapter is
                    // refreshed.
                    activity.items.clear()
                }

                if (activity.items.size == 0) {
                    // This check is only reached with no items, so it reads 0 < counter: counter
                    // 30 sets firstLaunch and lowers mode, while counter 0 clears firstLaunch.
                    if (activity.items.size < activity.counter) {
                        activity.firstLaunch = true
                        activity.mode--
                    } else {
                        activity.firstLaunch = false
                    }
                }

                activity.relatedAdapter!!.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(code: Int, error: String) {
        try {
            // Failure handling waits 2000 ms. Code 1000 also schedules ShowSnackbarTask 1000 ms
            // later, which is 3000 ms after the failure.
            Handler().postDelayed({
                if (code == 1000) {
                    activity.items.size
                    try {
                        Handler().postDelayed(
                                ShowSnackbarTask(activity), 1000)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                } else {
                    activity.items.size
                }

                // The same rule as for a false status, but here it applies whatever the list size
                // is.
                if (activity.items.size < activity.counter) {
                    activity.firstLaunch = true
                    activity.mode--
                } else {
                    activity.firstLaunch = false
                }
            }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
