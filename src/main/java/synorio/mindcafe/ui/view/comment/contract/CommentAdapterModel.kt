/*
 * Data side of the comment list adapter: the presenter pushes comments, users, replies,
 * categories, education and statuses into it, then reads comments back and edits pendingStatuses
 * by comment id.
 */
package synorio.mindcafe.ui.view.comment.contract

import synorio.mindcafe.volley.counseling.ArticleContent
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile
import synorio.mindcafe.volley.response.EducationListResponse

interface CommentAdapterModel
{
  // The presenter force-unwraps this after setComments, so it must be non-null by then.
  val comments: List<CounselorComment>?
  val pendingStatuses: MutableMap<String, EmptyStub>?

  fun clearComments()
  fun setReplies(replyMap: Map<String, CounselorProfile>)
  fun setUsers(userMap: Map<String, UserProfile>)
  fun setEducation(list: List<EducationListResponse.Education>)
  fun setCategories(categoryList: List<ArticleContent>)
  fun setStatuses(statusList: Map<String, EmptyStub>)
  fun setComments(list: List<CounselorComment>)
}
