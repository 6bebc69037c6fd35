/*
 * Callbacks for a story pager: refresh, page selection, scroll offsets, and visible-range changes.
 */
package synorio.mindcafe.ui.view.story.adapter

interface StoryScrollListener {
    fun onRefresh()
    fun onPageSelected(position: Int)
    fun onScrollChanged(translationX: Int, translationY: Int)
    fun onRangeChanged(firstVisibleItemIndex: Int, firstBufferIndex: Int)
}
