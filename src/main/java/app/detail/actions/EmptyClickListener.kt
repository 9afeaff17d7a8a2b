/*
 * Click listener whose onClick ignores the clicked view and does nothing.
 */
package app.detail.actions

import android.view.View

object EmptyClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // No action.
    }
}
