/*
 * No-op action listener, replaced on the button by SnackbarActionListener once shown.
 */
package app.detail.actions

import android.view.View

object SnackbarDismissListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // No action.
    }
}
