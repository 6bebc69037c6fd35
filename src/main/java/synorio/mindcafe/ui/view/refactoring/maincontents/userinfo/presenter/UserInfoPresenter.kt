/*
 * Connects a UserInfoCallback view with a UserInfoModel, both held as nullable references set by
 * the attach methods. Actions from the view go to the model, and the model calls back showStatus,
 * showUserInfo or hideLoading, which reach the view only while it is attached. Calls made before
 * attachModel do nothing.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.presenter

import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.model.UserInfoModel
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.view.UserInfoCallback
import synorio.mindcafe.volley.response.DiagnosisStatsResponse
import synorio.mindcafe.volley.response.UserResponse2

class UserInfoPresenter {
    /**
     * Cleared by detachView, after which replies from the model are dropped.
     */
    private var view: UserInfoCallback? = null
    private var model: UserInfoModel? = null

    fun attachView(view: UserInfoCallback) {
        this.view = view
    }

    fun detachView() {
        this.view = null
    }

    fun attachModel(model: UserInfoModel) {
        this.model = model
    }

    fun blockUser() {
        model?.blockUser()
    }

    fun updateFollowing(yn: String) {
        model?.updateFollowing(yn)
    }

    fun reportUser(userId: String, message: String) {
        // 현재 신고 타입은 1로 고정
        model?.reportUser(userId, 1, message)
    }

    fun loadData() {
        // Loading is shown once for both requests, which run in parallel; it is hidden here only
        // through hideLoading, which the model calls on failures, not from showStatus or
        // showUserInfo.
        view?.showLoading()
        model?.fetchUserInfo()
        model?.loadMemberList()
    }

    /**
     * Ends the loading shown by loadData when a request fails.
     */
    fun hideLoading() {
        view?.hideLoading()
    }

    fun showStatus(response: DiagnosisStatsResponse) {
        view?.onUserInfoUpdated(response)
    }

    fun showUserInfo(response: UserResponse2) {
        view?.onUserInfoLoaded(response)
    }
}
