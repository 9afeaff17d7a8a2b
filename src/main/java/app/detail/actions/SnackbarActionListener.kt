/*
 * Handles the Snackbar's action button. It dismisses the bar and broadcasts the download state
 * action. It also disables the button, so further taps are ignored for 2000 ms.
 */
package app.detail.actions

import android.content.Intent
import android.os.Handler
import android.view.View
import app.prefs.AppConstants

class SnackbarActionListener(
    private val task: ShowSnackbarTask
) : View.OnClickListener {

    override fun onClick(v: View?) {
        task.activity.snackbar!!.dismiss()
        v!!.isEnabled = false
        val intent = Intent()
        intent.action = AppConstants.downloadStateAction
        task.activity.sendBroadcast(intent)
        Handler().postDelayed(EnableViewRunnable(v), 2000)
    }
}
