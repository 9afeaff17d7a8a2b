package app.detail.actions

import android.content.Intent
import android.os.Handler
import android.view.View
import app.prefs.AppConstants

class ShareButtonListener(val owner: SharePrompt.Runner.SnackbarSetup) : View.OnClickListener {

    override fun onClick(v: View?) {
        val snackbar = owner.runner.prompt.activity.snackbar
        snackbar!!.a(3)
        // Disabled before broadcasting and re-enabled after 2000 ms, so quick repeat taps send
        // only one share broadcast.
        v!!.isEnabled = false

        val shareIntent = Intent()
        shareIntent.action = AppConstants.ACTION_SHARE
        owner.runner.prompt.activity.sendBroadcast(shareIntent)

        Handler().postDelayed(ReenableViewRunnable(v), 2000)
    }

}
