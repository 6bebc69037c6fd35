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

    var items: MutableList<CounselingPost>
    /**
     * The presenter reads these maps back and changes them in place.
     */
    var detailMap: MutableMap<String, EmptyMarker>
    var commentMap: MutableMap<String, EmptyStub>
    /**
     * Tag, lock, setting and title maps are only ever set by the presenter.
     */
    var tagMap: Map<String, CounselorProfile>
    var lockMap: Map<String, UserProfile>
    var settingMap: Map<String, TranslatedName>
    var titleMap: Map<String,String>
    fun clearData()
}
