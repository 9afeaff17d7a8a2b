package app.listeners

/**
 * Called by the list's scroll listeners when the end of the list comes near.
 */
interface LoadMoreCallback {
    fun onLoadMore()
}
