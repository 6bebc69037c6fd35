package synorio.mindcafe.ui.view.story.adapter

/**
 * Shows or hides the loading bar and the empty state, and tells when new stories are shown.
 */
interface StoryStateListener {
    fun hideLoading()
    fun showLoading()
    fun hideEmpty()
    fun onStoriesShown()
    fun showEmpty()
}
