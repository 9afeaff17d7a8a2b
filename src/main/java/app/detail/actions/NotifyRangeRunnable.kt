/*
 * Runnable posted after related items are appended, telling the adapter the last block changed.
 * Kinds 0 and 1 do the same with a RelatedContentsUpdater; any other kind throws.
 */
package app.detail.actions

class NotifyRangeRunnable(private val kind: Int, private val updater: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val source = updater as RelatedContentsUpdater
                // The range starts at the list size minus the batch size; 14 items after a batch
                // of 5 refreshes positions 9 to 13.
                source.activity.relatedAdapter!!.notifyItemRangeChanged(source.activity.items.size - source.items.size,
                        source.items.size)
            }
            1 -> {
                val source = updater as RelatedContentsUpdater
                source.activity.relatedAdapter!!.notifyItemRangeChanged(source.activity.items.size - source.items.size,
                        source.items.size)
            }
            else -> throw NullPointerException()
        }
    }

}
