/*
 * Wrapper over a private SharedPreferences file named from the app's package. It fetches the
 * preferences object again on every call and writes with apply(). Missing keys read as false, -1
 * or an empty string.
 */
package app.prefs

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

class PreferenceStore(private val context: Context) {
    /**
     * Holds only the last fetched instance, and every method reassigns it before use.
     */
    private var prefs: SharedPreferences? = null
    private var prefsName: String = ""

    init {
        // preference file named after the package, dots replaced by underscores
        prefsName = context.packageName.replace("\\.".toRegex(), "_").toLowerCase()
    }

    fun putBoolean(key: String?, value: Boolean) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        prefs!!.edit().run {
            putBoolean(key, value)
            // apply() updates memory at once and writes to disk in the background, so a get that
            // follows sees the new value.
            apply()
        }
    }

    fun getBoolean(key: String?): Boolean {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        return prefs!!.getBoolean(key, false)
    }

    fun putInt(key: String?, value: Int) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        prefs!!.edit().run {
            putInt(key, value)
            apply()
        }
    }

    fun getInt(key: String?): Int {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        // Because -1 is the not-found value, a stored -1 cannot be told apart from a missing key.
        return prefs!!.getInt(key, -1)
    }

    fun putString(key: String?, value: String) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        prefs!!.edit().run {
            putString(key, value)
            apply()
        }
    }

    fun getString(key: String?): String? {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        return prefs!!.getString(key, "")
    }
}
