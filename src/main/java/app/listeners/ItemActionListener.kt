package app.listeners

/**
 * The saved row's buttons: WhatsApp, share and delete of the row at position.
 */
interface ItemActionListener {
    fun shareToWhatsApp(position: Int)

    fun shareImage(position: Int)

    fun showDeleteDialog(position: Int)
}
