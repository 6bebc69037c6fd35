package synorio.mindcafe.ui.view.story.adapter

/**
 * Callbacks for load start, success and failure, plus close and retry.
 */
interface StoryStateListener {
    fun onLoadStart()
    fun onLoadSuccess()
    fun onLoadFailed()
    fun onClose()
    fun onRetry()
}
