package app.prefs

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

object DeviceIdUtils {
    /**
     * The device token: an MD5 hex digest of the device's ANDROID_ID.
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
