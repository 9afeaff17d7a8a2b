/*
 * Runnable that sets the given view enabled again when run.
 */
package app.detail.actions

import android.view.View

class EnableViewRunnable(
    private val view: View
) : Runnable {

    override fun run() {
        view.isEnabled = true
    }
}
