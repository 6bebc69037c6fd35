/*
 * Realm-stored record of a user's id, nickname and image URL, comment text, related ids, a story
 * type, three flags and a count. All fields are private and reached through read and update
 * methods. Some fields go one way only: body and storyType have setters but no readers, and
 * parentId has a reader but no setter.
 */
package synorio.mindcafe.ui.view.model

import io.realm.RealmObject

open class PreferenceRecord : RealmObject() {
    private var userId: String? = null
    private var body: String? = null
    private var nickname: String? = null
    private var imageUrl: String? = null
    private var commentText: String? = null
    private var replyId: String? = null
    private var parentId: String? = null
    private var storyId: String? = null
    private var storyType: String? = null
    /**
     * The three flags stay false until their update methods run.
     */
    private var liked = false
    private var visible = false
    private var enabled = false
    /**
     * Starts at 0, but updateCount accepts null, so readCount can return null.
     */
    private var count: Int? = 0
    fun readParentId(): String? {
        return parentId
    }

    fun readCommentText(): String? {
        return commentText
    }

    fun readImageUrl(): String? {
        return imageUrl
    }

    fun readNickname(): String? {
        return nickname
    }

    fun readUserId(): String? {
        return userId
    }

    fun readCount(): Int? {
        return count
    }

    fun readLiked(): Boolean {
        return liked
    }

    fun readVisible(): Boolean {
        return visible
    }

    fun readEnabled(): Boolean {
        return enabled
    }

    fun updateLiked(newLiked: Boolean) {
        liked = newLiked
    }

    fun updateCommentText(newCommentText: String?) {
        commentText = newCommentText
    }

    fun updateImageUrl(newImageUrl: String?) {
        imageUrl = newImageUrl
    }

    fun updateVisible(newVisible: Boolean) {
        visible = newVisible
    }

    fun updateEnabled(newEnabled: Boolean) {
        enabled = newEnabled
    }

    fun updateBody(newBody: String?) {
        body = newBody
    }

    fun updateNickname(newNickname: String?) {
        nickname = newNickname
    }

    fun updateUserId(newUserId: String?) {
        userId = newUserId
    }

    fun updateStoryType(newStoryType: String?) {
        storyType = newStoryType
    }

    fun updateCount(newCount: Int?) {
        count = newCount
    }
}
