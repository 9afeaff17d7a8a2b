/*
 * Empty click handler, shared as a placeholder wherever a listener is required.
 */
package app.detail.actions

import android.view.View

object NoOpClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
