/*
 * Subclasses the Facebook SDK token tracker so tracking can run while every token change is
 * ignored.
 */
package synorio.mindcafe.ui.view.refactoring.login

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker

internal class AccessTokenChangeWatcher : AccessTokenTracker() {
    override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {
        // Token changes need no handling here
    }
}
