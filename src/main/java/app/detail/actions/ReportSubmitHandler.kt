/*
 * Receives the result of a report submission and tells the user how it went. Both callbacks first
 * close the activity's progress dialog, then show a short Snackbar on the content coordinator
 * layout. Only a server reply whose JSON status is true also closes the report bottom sheet. On
 * any failure the sheet stays open.
 */
package app.detail.actions

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import com.google.android.material.snackbar.Snackbar
import okhttp3.ResponseBody
import retrofit2.Response
import org.json.JSONObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ViewIds
import com.melvalia.video.status.whatsapp.R

class ReportSubmitHandler(
    private val activity: ContentDetailActivity,
    private val dialog: BottomSheetDialog
) : RetrofitHelper.ReportCallback {

    override fun onReportResponse(response: Response<ResponseBody>?) {
        try {
            // The submitting progress closes once the server has answered.
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing) {
                activity.progressDialog!!.dismiss()
            }
            // The body is read as a string and parsed as JSON. A reply that is not JSON or lacks a
            // boolean status throws, the outer catch logs it and no message appears. The progress
            // dialog has already closed by then.
            val body = response?.body()?.string()
            val json = JSONObject(body)
            val status = json.getBoolean("status")

            if (status) {
                val coordinatorLayout = activity.findCachedViewById(ViewIds.coordinatorLayoutContent) as CoordinatorLayout
                val message = activity.getString(R.string.report_submit)
                // Snackbar errors are caught on their own, so a failed message does not keep the
                // bottom sheet from being dismissed.
                try {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog.dismiss()
            } else {
                // A false status shows the failure text and leaves the bottom sheet open.
                val coordinatorLayout = activity.findCachedViewById(ViewIds.coordinatorLayoutContent) as CoordinatorLayout
                val message = activity.getString(R.string.report_submit_failed)
                try {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same generic failure text is shown whatever code and message arrive, and the bottom
     * sheet is left open.
     */
    override fun onReportError(code: Int, message: String?) {
        try {
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing) {
                activity.progressDialog!!.dismiss()
            }
            val coordinatorLayout = activity.findCachedViewById(ViewIds.coordinatorLayoutContent) as CoordinatorLayout
            val textMessage = activity.getString(R.string.report_submit_failed)
            try {
                val snackbar = Snackbar.make(coordinatorLayout, textMessage, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
