/*
 * Sits between a story-detail screen and its data. Calls from the screen are forwarded to the
 * StoryDetailRequests model. refreshAll copies the model's comment collections into adapterModel,
 * asks the adapter to refresh, and then updates the CounselorProfileView. The view and model may
 * be absent, and most calls then do nothing. adapterModel and the adapter, however, are
 * dereferenced with !! in refreshAll, reloadComments, the empathy updates and addEducation, so
 * setAdapter must be called and adapterModel assigned before those run. Four flag properties and
 * four nullable getters keep their state in the model rather than in this class.
 */
package synorio.mindcafe.ui.view.comment.presenter2

import synorio.mindcafe.ui.view.counselor.callback.CounselorListView
import synorio.mindcafe.ui.view.counselor.callback.CounselorProfileView
import synorio.mindcafe.ui.view.counselor.callback.ListItemCallback
import synorio.mindcafe.ui.view.storydetail.interaction.StoryDetailRequests
import synorio.mindcafe.volley.response.EducationListResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile

class CommentController {
    private var view: CounselorProfileView? = null
    private var model: StoryDetailRequests? = null
    private var adapter: ListItemCallback? = null
    /**
     * Public and assigned from outside, with no setter method like view and model; every method
     * that uses it dereferences it with !!, so each throws while it is null.
     */
    var adapterModel: CounselorListView? = null

    /**
     * After this, the view-dependent calls are skipped, except registererLevel, which throws.
     */
    fun clearView() {
        this.view = null
    }

    fun setView(view: CounselorProfileView) {
        this.view = view
    }

    fun setAdapter(adapterView: ListItemCallback) {
        this.adapter = adapterView
    }

    fun setModel(model: StoryDetailRequests) {
        this.model = model
    }

    fun refreshAll() {
        // All five collections are pushed even when model is null, in which case each call
        // receives null.
        this.adapterModel!!.setCounselorList(this.model?.storyComments)
        this.adapterModel!!.showCounselorList(this.model?.counselorComments)
        this.adapterModel!!.showSchedules(this.model?.userIdMap)
        this.adapterModel!!.setCounselorMap(this.model?.commentEmpathyMap)
        this.adapterModel!!.showConsultants(this.model?.counselorIdMap)
        this.adapter!!.onRefresh()
        if (this.view != null) {
            this.view?.hideLoading()
            // The list and the count both take the current list size, e.g. 5 comments sets both to 5.
            this.view?.showCommentList(this.adapterModel!!.getCounselorList().size)
            this.view?.showCommentCount(this.adapterModel!!.getCounselorList().size)
            // Reset first so commented stays false when no comment matches.
            this.view!!.setCommented(false)
            for (comment in this.adapterModel!!.getCounselorList()) {
                // Runs on each pass, so after a refresh with a view and at least one comment,
                // selectedUser, and therefore userInfo, equals registeredUser.
                this.model?.selectedUser = this.model?.registeredUser
                // A comment counts when its registerer, or for a parent registerer the registered user, matches the view's name
                var matched: Boolean = false
                if (comment.registererId == this.view!!.getCurrentUserId()) {
                    matched = true
                }
                // Example: a comment with registererId null and isParentRegisterer true counts as
                // the user's own when registeredUser.id is "u7" and getCurrentUserId returns "u7".
                if (!matched && comment.registererId == null && comment.isParentRegisterer) {
                    if (this.model?.registeredUser?.id == this.view!!.getCurrentUserId()) {
                        matched = true
                    }
                }
                if (matched) {
                    this.view!!.setCommented(true)
                    // Returning ends refreshAll at the first match, so the rest of the list is not
                    // examined.
                    return
                }
            }
        }
    }

    /**
     * Like the other model forwards below, this does nothing while no model is set.
     */
    fun toggleBookmark(yn: String) {
        if (this.model != null) {
            this.model!!.toggleBookmark(yn)
        }
    }

    fun recommendStory(storyId: String, yn: String) {
        if (this.model != null) {
            this.model!!.recommendStory(storyId, yn)
        }
    }

    fun reloadComments() {
        // adapterModel is cleared before the model check, so this throws if adapterModel is unset
        // even when a model exists. The list is emptied before the new load is requested.
        this.adapterModel!!.clearData()
        if (this.model != null) {
            this.model!!.loadStoryDetail()
        }
        if (this.view != null) {
            this.view!!.clearCommentInput()
        }
    }

    fun reportStory() {
        if (this.model != null) {
            this.model!!.reportStory()
        }
    }

    fun deleteStory() {
        if (this.model != null) {
            this.model!!.deleteStory()
        }
    }

    fun toggleEmpathy(yn: String) {
        if (this.model != null) {
            this.model!!.toggleEmpathy(yn)
        }
    }

    fun submitCommentReaction(commentId: String, yn: String) {
        if (this.model != null) {
            this.model!!.updateCommentAgree(commentId, yn)
        }
    }

    /**
     * Forwards to checkBlockedUser on the model.
     */
    fun blockUser(userId: String) {
        if (this.model != null) {
            this.model!!.checkBlockedUser(userId)
        }
    }

    fun applyRecommendations(storyIdAiRecommendationMap: Map<String, String>, storyIds: Array<String>) {
        if (this.view != null) {
            this.view!!.showParams(storyIdAiRecommendationMap, storyIds)
        }
    }

    fun sendComment(comment: String, commentId: String?) {
        if (this.model != null) {
            this.model!!.sendComment(comment, commentId)
        }
    }

    fun shareComment(commentId: String) {
        if (this.model != null) {
            this.model!!.shareComment(commentId)
        }
    }

    /**
     * Asks the model for counselor comments, not for the story detail that reloadComments
     * requests.
     */
    fun loadStory() {
        if (this.model != null) {
            this.model!!.loadCounselorComments()
        }
    }

    fun setLoadingVisible(loadingVisible: Boolean) {
        if (this.model != null) {
            this.model!!.setLoading(loadingVisible)
        }
    }

    /**
     * The setter stores nothing in this class; it writes model.isEmpathizing, which canReply reads
     * back.
     */
    var errorVisible = false
        set(errorVisible) {
            if (this.model != null) {
                this.model!!.isEmpathizing = errorVisible
            }
        }

    /**
     * Forwards to model.isBookmarking, which canEmpathize reads.
     */
    var isEmptyVisible = false
        set(emptyVisible) {
            if (this.model != null) {
                this.model!!.isBookmarking = emptyVisible
            }
        }

    /**
     * Forwards to model.isAgreeing, which getCanReport reads and the empathy updates reset to
     * false.
     */
    var isRefreshing = false
        set(refreshing) {
            if (this.model != null) {
                this.model!!.isAgreeing = refreshing
            }
        }

    /**
     * Forwards to model.isCommentLocked, which canBlock reads.
     */
    var hasMore = false
        set(hasMore) {
            if (this.model != null) {
                this.model!!.isCommentLocked = hasMore
            }
        }

    fun applyCommentResponse(response: StoryFeedResponse) {
        if (this.view != null) {
            this.view!!.bindItem(response)
        }
    }

    /**
     * Drops commentId from counselorMap, then sets nEmpathies on the first comment whose id equals
     * commentId ignoring case, and passes that position to the adapter. If nothing matches, i ends
     * at the list size, so a three-item list passes 3.
     */
    fun removeEmpathy(commentId: String, data: Int) {
        this.adapterModel!!.counselorMap.remove(commentId)
        var i: Int = 0
        for (comment in this.adapterModel!!.getCounselorList()) {
            if (comment.id != null && comment.id.equals(commentId, true)) {
                comment.nEmpathies = data
                break
            }
            i++
        }
        this.adapter!!.onPageSelected(i)
        if (this.model != null) {
            this.model!!.isAgreeing = false
        }
    }

    /**
     * Mirrors removeEmpathy: an EmptyStub entry is added under commentId, and the index argument
     * becomes the comment's nEmpathies rather than a position.
     */
    fun addEmpathy(commentId: String, index: Int) {
        this.adapterModel!!.counselorMap.put(commentId, EmptyStub())
        var i: Int = 0
        for (comment in this.adapterModel!!.getCounselorList()) {
            if (comment.id != null && comment.id.equals(commentId, true)) {
                comment.nEmpathies = index
                break
            }
            i++
        }
        this.adapter!!.onPageSelected(i)
        if (this.model != null) {
            this.model!!.isAgreeing = false
        }
    }

    /**
     * A null result means there is no model, as distinct from false. The flag read here is the one
     * that isEmptyVisible sets.
     */
    val canEmpathize: Boolean? get() {
        return if (this.model == null) {
            null
        } else {
            this.model!!.isBookmarking
        }
    }

    val canReply: Boolean? get() {
        return if (this.model == null) {
            null
        } else {
            this.model!!.isEmpathizing
        }
    }

    fun getCanReport(): Boolean? {
        return if (this.model == null) {
            null
        } else {
            this.model!!.isAgreeing
        }
    }

    val canBlock: Boolean? get() {
        return if (this.model == null) {
            null
        } else {
            this.model!!.isCommentLocked
        }
    }

    val userInfo: UserProfile? get() {
        return if (this.model == null) {
            null
        } else {
            this.model!!.selectedUser
        }
    }

    /**
     * Unlike the nullable getters beside it, this dereferences view with !! and throws after
     * clearView.
     */
    val registererLevel: Int get() {
        return this.view!!.getRegistererLevel()
    }

    val currentNickname: String? get() {
        return if (this.view == null) {
            null
        } else {
            this.view!!.getDisplayNickname()
        }
    }

    val storyRegistererId: String? get() {
        return if (this.view == null) {
            null
        } else {
            this.view!!.getRegistererId()
        }
    }

    /**
     * Hands the list to adapterModel and then selects the first page.
     */
    fun addEducation(educationList: List<EducationListResponse.Education>) {
        this.adapterModel!!.showCategories(educationList)
        this.adapter!!.onPageSelected(0)
    }

    fun cancelAiDislike(commentId: String) {
        if (this.model != null) {
            this.model!!.cancelAiDislike(commentId)
        }
    }

    fun updateRecommendCount(index: Int) {
        if (this.view != null) {
            this.view!!.showRecommendCount(index)
        }
    }

    fun updateEmpathyCount(count: Int) {
        if (this.view != null) {
            this.view!!.showEmpathyCount(count)
        }
    }

    fun logStory() {
        if (this.model != null) {
            this.model!!.logStory()
        }
    }
}
