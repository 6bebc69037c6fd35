/*
 * Screen callbacks the comment presenter drives: it reads the current user id and reply input, and
 * toggles refreshing, empty state, content and keyboard.
 */
package synorio.mindcafe.ui.view.comment.contract

import synorio.mindcafe.volley.response.StoryFeedResponse

interface CommentView
{
  fun getCurrentUserId(): String
  fun getReplyText(): String?
  fun getReplyTarget(): String?
  fun setCommentCount(comments: Int?)
  fun setRefreshing(isRefreshing: Boolean)
  fun showContent()
  fun showEmptyState()
  fun showKeyboard()
  fun showResponse(response: StoryFeedResponse)
  fun hideEmptyState()
}
