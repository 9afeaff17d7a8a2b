/*
 * Records that the install report reached the server by setting KEY_IS_INSTALL_SEND in the app's
 * user data.
 */
package app.list

import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Stores KEY_IS_INSTALL_SEND once the server has answered the install report.
 */
class InstallCallback(private val application: MyApplication) : RetrofitHelper.ResponseCallback {
    override fun onResponse(response: Response<ResponseBody>) {
        // Through RetrofitHelper.enqueue only a 2xx answer arrives here. On failure the flag stays
        // unset.
        application.storeUserData.putBoolean("KEY_IS_INSTALL_SEND", true)
    }

    override fun onFailure(code: Int, message: String?) {
    }
}
