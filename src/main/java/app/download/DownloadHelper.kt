package app.download

/**
 * The download helper singleton; the detail screen makes sure it exists on resume.
 */
class DownloadHelper {
    companion object {
        @Volatile
        var instance: DownloadHelper? = null
    }
}
