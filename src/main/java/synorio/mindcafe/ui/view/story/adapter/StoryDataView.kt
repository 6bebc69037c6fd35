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
    var commentedMap: MutableMap<String, EmptyMarker>
    var empathyMap: MutableMap<String, EmptyStub>
    /**
     * Counselor, user, category and AI-recommendation maps are only ever set by the presenter.
     */
    var counselorMap: Map<String, CounselorProfile>
    var userMap: Map<String, UserProfile>
    var categoryMap: Map<String, TranslatedName>
    var aiRecommendationMap: Map<String,String>
    fun clearData()
}
