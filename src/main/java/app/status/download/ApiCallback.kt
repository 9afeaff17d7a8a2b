/*
 * Implements RetrofitHelper's response callback with empty handlers, so responses and failures are
 * both dropped.
 */
package app.status.download

import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Response

class ApiCallback : RetrofitHelper.ResponseCallback {

    override fun onResponse(response: Response<ResponseBody>) {
    }

    override fun onFailure(code: Int, message: String?) {
    }
}
