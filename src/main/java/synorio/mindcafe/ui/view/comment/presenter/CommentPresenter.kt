/*
 * Relays comment-screen actions to a StoryCommentRepository and copies its loaded data into the
 * adapter model, then tells the adapter view and screen what to redraw. Collaborators come through
 * attachView, setModel, setAdapterView and setAdapterModel; while one is unset, safe calls make
 * most methods do nothing, but members using !! throw. handleResponse or resetComments clears the
 * list and requests page one, and refreshComments(offset) then fills the adapter.
 */
package synorio.mindcafe.ui.view.comment.presenter

import synorio.mindcafe.ui.view.comment.contract.CommentAdapterModel
import synorio.mindcafe.ui.view.comment.contract.CommentAdapterView
import synorio.mindcafe.ui.view.comment.contract.CommentView
import synorio.mindcafe.ui.view.story.comment.StoryCommentRepository
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.response.EducationListResponse
import synorio.mindcafe.volley.response.StoryFeedResponse

@Suppress("unused")
class CommentPresenter
{
  private var adapterView: CommentAdapterView? = null
  private var adapterModel: CommentAdapterModel? = null
  private var view: CommentView? = null
  private var model: StoryCommentRepository? = null

  fun handleResponse(response: StoryFeedResponse)
  {
    view?.showResponse(response)
    resetComments()
  }
  fun attachView(view: CommentView) { this.view = view }
  fun setModel(model: StoryCommentRepository) { this.model = model }

  fun setAdapterView(adapterView: CommentAdapterView) { this.adapterView = adapterView }
  fun setAdapterModel(adapterModel: CommentAdapterModel) { this.adapterModel = adapterModel }
  fun setAgreeing(agreeing: Boolean?) { model?.agreeing = agreeing }
  fun detachView() { view = null }

  fun focusInput() { view?.showKeyboard() }
  fun loadStory() { model?.sendStoryRequest() }
  fun refreshComments() { model?.refreshComments() }
  fun shareComment(commentId: String) { model?.sendShareRequest(commentId) }
  fun cancelAiDislike(commentId: String?) { model?.sendUndislikeRequest(commentId) }
  fun getReplyTarget() = view?.getReplyTarget()
  fun getReplyText() = view?.getReplyText()
  fun isLoading() = model?.loading
  // Throws NullPointerException when no model is set or its agreeing is null.
  val isAgreeing: Boolean get() = model?.agreeing!!
  fun getNextPage() = model?.storyCursor
  fun getCurrentUser() = model?.selectedUser


  fun replyToComment(comment: String, reply: String?)
  {
    model?.sendReplyRequest(comment, reply)
  }

  fun rateComment(commentId: String, yn: String)
  {
    model?.sendAgreeRequest(commentId, yn)
  }

  // Clears and redraws the list before requesting page one, so old rows are gone before the new
  // page arrives.
  fun resetComments()
  {
    adapterModel?.clearComments()
    adapterView?.notifyDataSetChanged()
    model?.reloadFirstPage()
  }

  // Every repository collection is read with !!, so the model and all five collections must be
  // non-null; offset only matters for the empty state.
  fun refreshComments(offset: Int)
  {
    adapterModel?.setComments(model?.storyComments!!)
    adapterModel?.setCategories(model?.counselorComments!!)
    adapterModel?.setUsers(model?.userIdMap!!)
    adapterModel?.setStatuses(model?.commentEmpathyMap!!)
    adapterModel?.setReplies(model?.counselorIdMap!!)
    adapterView?.notifyDataSetChanged()
    view?.setCommentCount(adapterModel!!.comments?.size)
    view?.setRefreshing(false)

    /*
    Determine whether the current user wrote a comment or registered the parent post
    */
    val comments = adapterModel!!.comments!!

    // Stops at the first comment by the current user, or an anonymous one flagged
    // isParentRegisterer when the post's registered user is the current user; a match turns
    // refreshing back on.
    for (comment in comments)
    {
      model?.selectedUser = model?.registeredUser

      if (comment.registererId == view!!.getCurrentUserId())
      {
        view!!.setRefreshing(true)
        break
      }

      if (comment.registererId == null && comment.isParentRegisterer)
      {
        if (model?.registeredUser?.id == view!!.getCurrentUserId())
        {
          view!!.setRefreshing(true)
          break
        }
      }

    }

    /*
    Hide or show the 'empty states' based on the loaded comments
    */
    if (adapterModel?.comments.isNullOrEmpty())
    {
      // Only a first load shows the empty state: offset 0 with no comments shows it, while offset
      // 20 with none leaves the view unchanged.
      if (offset == 0)
      {
        view?.showEmptyState()
      }
    }
    else
    {
      view?.hideEmptyState()
    }

    view?.showContent()
  }

  // Drops the pending status and sets the row's empathy count; ids match case-insensitively, so
  // for ids a, B, c and commentId b the position is 1.
  fun removeComment(commentId: String, empathies: Int)
  {
    adapterModel?.pendingStatuses?.remove(commentId)

    var position = 0

    for (comment in adapterModel?.comments!!)
    {
      if (comment.id != null && comment.id.equals(commentId, ignoreCase = true))
      {
        comment.nEmpathies = empathies
        break
      }

      position++
    }

    adapterView?.notifyItemChanged(position)
    setAgreeing(false)
  }

  fun showEducation(educationList: List<EducationListResponse.Education>)
  {
    adapterModel?.setEducation(educationList)
    // Education is redrawn as adapter position 0 only.
    adapterView?.notifyItemChanged(0)
  }

  // Same as removeComment, but marks the comment pending with a fresh EmptyStub.
  fun updateCommentStatus(commentId: String, empathies: Int)
  {
    val emptyStub = EmptyStub()
    adapterModel?.pendingStatuses?.put(commentId, emptyStub)

    var position = 0

    for (comment in adapterModel?.comments!!)
    {
      if (comment.id != null && comment.id.equals(commentId, ignoreCase = true))
      {
        comment.nEmpathies = empathies
        break
      }

      position++
    }

    adapterView?.notifyItemChanged(position)
    setAgreeing(false)
  }
}
