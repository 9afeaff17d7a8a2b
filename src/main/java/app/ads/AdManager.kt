package app.ads

import com.melvalia.video.status.whatsapp.base.MyApplication
import java.lang.ref.WeakReference

/**
 * The screens listening for the ad state, held weakly so a screen that is gone is not kept alive.
 * MyApplication creates the one instance; onLowMemory clears the listeners and the cached request.
 */
class AdManager(private val application: MyApplication) {
    val listeners = ArrayList<WeakReference<ActivityAdListener>>()

    fun register(listener: ActivityAdListener) {
        listeners.add(WeakReference(listener))
    }

    fun unregister(listener: ActivityAdListener) {
        listeners.removeAll { it.get() == null || it.get() === listener }
    }

    fun refresh(listener: ActivityAdListener) {
        listener.onAdStateChanged(application.adLoader != null)
    }

    fun clearCache() {
        application.adRequest = null
    }

    companion object {
        @JvmField
        var instance: AdManager? = null

        @JvmField
        val lock = Any()

        @JvmStatic
        fun getInstance(): AdManager? = instance
    }
}
