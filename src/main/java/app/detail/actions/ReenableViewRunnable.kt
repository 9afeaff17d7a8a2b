/*
 * Turns a view back on, posted to end a timed disable.
 */
package app.detail.actions

import android.view.View

class ReenableViewRunnable(private val view: View) : Runnable {
    override fun run() {
        view.isEnabled = true
    }
}
