/*
 * Base fragment that sets itself up once its view exists. It builds a non-cancelable full-screen
 * loading dialog, reports the screen to analytics and registers itself with the shared AdManager.
 * The paging fields and the pending apiCall are kept here for subclasses, which drive them from
 * loadContent().
 */
package app.list

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.ads.ActivityAdListener
import app.ads.AdManager
import app.prefs.PreferenceStore
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Subclasses supply loadContent(), which runs from onResume() after the ad manager refresh.
 */
abstract class BaseFragment : Fragment(),
    ActivityAdListener {
    lateinit var hostActivity: Activity
    val retrofitHelper = RetrofitHelper()
    var totalCount = 0
    var isLoading = false
    var loadingDialog: Dialog? = null

    var adManager: AdManager? = null
    lateinit var storeUserData: PreferenceStore
    lateinit var storeUserDataCopy: PreferenceStore

    abstract fun loadContent()

    var apiCall: Call<ResponseBody>? = null

    /**
     * Paging starts at page 1 with hasMore true, and nothing in this class advances either value.
     */
    var pageNumber = 1
    var hasMore = true

    init {
        retrofitHelper.getParams()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // hostActivity, both stores and adManager are first set here, so onResume() needs onViewCreated
        // to have run, or adManager!! throws.
        hostActivity = activity as Activity
        storeUserData = PreferenceStore(hostActivity)
        storeUserDataCopy = PreferenceStore(hostActivity)
        // Dialog setup failures are only logged, which can leave loadingDialog null or partly
        // configured. Any code that shows it has to allow for that.
        try {
            loadingDialog = Dialog(hostActivity)
            loadingDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            // FLAG_NOT_FOCUSABLE stops the dialog window from taking input focus.
            loadingDialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            loadingDialog!!.window!!.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

            loadingDialog!!.setContentView(R.layout.custom_progress_dialog)
            // The dialog is not cancelable, so back presses cannot dismiss it and the code that
            // shows it must also dismiss it.
            loadingDialog!!.setCancelable(false)
            (loadingDialog!!.findViewById<View>(R.id.tvMessage) as AppCompatTextView).text = getString(R.string.loading)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If analytics is null the !! throws, and the catch only logs it, so the rest of the setup
        // still runs.
        try {
            MyApplication.getInstance().analytics!!.setCurrentScreen(requireActivity(), "Templates screen", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        adManager = AdManager.getInstance()
        // Registers this fragment as an ActivityAdListener. Its onAdStateChanged callback below
        // ignores the value it receives.
        adManager!!.register(this)
    }


    override fun onResume() {
        adManager!!.refresh(this)
        super.onResume()
        // This runs on every resume, not only the first one, so the content loads again each time
        // the fragment returns to the foreground.
        loadContent()
    }

    override fun onAdStateChanged(enabled: Boolean) {
    }
}
