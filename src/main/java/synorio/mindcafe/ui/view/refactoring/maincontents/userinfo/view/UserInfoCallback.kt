/*
 * Callback for a user-info screen: it toggles loading visibility and receives the loaded user
 * record and updated diagnosis stats.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.view

import synorio.mindcafe.volley.response.DiagnosisStatsResponse
import synorio.mindcafe.volley.response.UserResponse2

interface UserInfoCallback {
    fun showLoading()
    fun hideLoading()
    fun onUserInfoLoaded(userResponse: UserResponse2)
    fun onUserInfoUpdated(statsResponse: DiagnosisStatsResponse)
}
