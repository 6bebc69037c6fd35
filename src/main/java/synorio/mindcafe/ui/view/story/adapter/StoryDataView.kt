package synorio.mindcafe.ui.view.story.adapter

import synorio.mindcafe.volley.counseling.CounselingPost
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyMarker
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.TranslatedName
import synorio.mindcafe.volley.counseling.UserProfile

/**
 * Holds the posts plus lookup maps keyed by String.
 */
interface StoryDataView {

    fun setItems(items: List<CounselingPost>)
    fun getItems(): List<CounselingPost>
    /**
     * Setters accept null maps, while the matching getters return non-null maps.
     */
    fun setDetailMap(items: Map<String, EmptyMarker>?)
    fun getDetailMap(): Map<String, EmptyMarker>
    fun setCommentMap(items: Map<String, EmptyStub>?)
    fun getCommentMap(): Map<String, EmptyStub>
    /**
     * Tag, lock, setting and title maps have setters only, no getters here.
     */
    fun setTagMap(items: Map<String, CounselorProfile>?)
    fun setLockMap(items: Map<String, UserProfile>?)
    fun setSettingMap(items: Map<String, TranslatedName>?)
    fun setTitleMap(items: Map<String,String>?)
    fun clearData()
}
