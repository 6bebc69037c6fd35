/*
 * Callbacks for a story editor screen: it gets background image sets to show, or a failed feed
 * response.
 */
package synorio.mindcafe.ui.view.story.adapter

import synorio.mindcafe.volley.response.BackgroundImagesResponse
import synorio.mindcafe.volley.response.StoryFeedResponse

interface StoryEditView {
    fun showItems(itemList: List<BackgroundImagesResponse.BackgroundImageSet>)
    fun showError(response: StoryFeedResponse)
}
