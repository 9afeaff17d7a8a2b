/*
 * Dismisses MainActivity's exit snackbar and broadcasts ACTION_RETRY_CONTENTS. The tapped view is
 * disabled, and ReenableViewRunnable turns it back on 2000 ms later, so taps in between are
 * ignored.
 */
package app.detail.actions

import android.content.Intent
import android.os.Handler
import android.view.View
import app.prefs.AppConstants
import com.melvalia.video.status.whatsapp.main.MainActivity

class ShareButtonListener(val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.exitSnackbar!!.dismiss()
        v!!.isEnabled = false

        val shareIntent = Intent()
        shareIntent.action = AppConstants.ACTION_RETRY_CONTENTS
        activity.sendBroadcast(shareIntent)

        Handler().postDelayed(ReenableViewRunnable(v), 2000)
    }

}
