/*
 * Declares three callbacks: failure, integer progress, and completion.
 */
package app.download

interface StatusCallback {
    fun onFailed()
    fun onProgress(progress: Int)
    fun onComplete()
}
