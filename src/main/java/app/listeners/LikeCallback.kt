package app.listeners

/**
 * Called when the like button of the row at position is tapped.
 */
interface LikeCallback {
    fun onLikeClick(position: Int)
}
