/*
 * Video lifecycle callback whose end-of-video hook does nothing.
 */
package app.ads

import com.google.android.gms.ads.VideoController

class EmptyAdListener : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {

    }
}
