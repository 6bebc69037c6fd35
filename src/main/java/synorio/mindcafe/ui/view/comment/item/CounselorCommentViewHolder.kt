/*
 * Holds the views of one comment row so a RecyclerView adapter can fill them in without repeated
 * lookups. Every view is found once, when the holder is constructed from the inflated row. Each
 * one is then exposed as a public read-only property that the adapter sets, hides or attaches
 * listeners to.
 */
package synorio.mindcafe.ui.view.comment.item

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R

/**
 * itemView must come from a layout that contains every id below. findViewById returns null for an
 * absent id, and because these fields carry platform types, that null only fails when the property
 * is first used, not at construction.
 */
class CounselorCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * First group: the comment's own profile, text, time, like, share and show-profile views, plus
     * counselorCommentListLayout. Each lookup is independent, so the declaration order has no
     * effect.
     */
    val counselorProfileLayout = itemView.findViewById<LinearLayout>(R.id.counselor_profile_layout)
    val profileImageView = itemView.findViewById<ImageView>(R.id.profile_image_view)
    val nicknameTextView = itemView.findViewById<TextView>(R.id.nickname_text_view)
    val contentTextView = itemView.findViewById<TextView>(R.id.content_text_view)
    val timeTextView = itemView.findViewById<TextView>(R.id.time_text_view)
    val empathyLayout = itemView.findViewById<LinearLayout>(R.id.empathy_layout)
    val likeImageView = itemView.findViewById<ImageView>(R.id.like_image_view)
    val likeTextView = itemView.findViewById<TextView>(R.id.like_text_view)
    val shareLayout = itemView.findViewById<LinearLayout>(R.id.share_layout)
    val shareTextView = itemView.findViewById<TextView>(R.id.share_text_view)
    val showProfileTextView = itemView.findViewById<TextView>(R.id.show_profile_text_view)
    val counselorCommentListLayout = itemView.findViewById<LinearLayout>(R.id.counselor_comment_list_layout)


    /**
     * Second group: the title block, the intro, three titled sections (summary, reason, solution),
     * etc1 and the hashtag text.
     */
    val titleLayout = itemView.findViewById<RelativeLayout>(R.id.title_layout)
    val titleTextView = itemView.findViewById<TextView>(R.id.title_text_view)
    val subtitleTextView = itemView.findViewById<TextView>(R.id.subtitle_text_view)
    val introTextView = itemView.findViewById<TextView>(R.id.intro_text_view)
    val summaryTitleTextView = itemView.findViewById<TextView>(R.id.summary_title_text_view)
    val summaryTextView = itemView.findViewById<TextView>(R.id.summary_text_view)
    val reasonTitleTextView = itemView.findViewById<TextView>(R.id.reason_title_text_view)
    val reasonTextView = itemView.findViewById<TextView>(R.id.reason_text_view)
    val solutionTitleTextView = itemView.findViewById<TextView>(R.id.solution_title_text_view)
    val solutionTextView = itemView.findViewById<TextView>(R.id.solution_text_view)
    val etc1TextView = itemView.findViewById<TextView>(R.id.etc1_text_view)
    val hashtagTextView = itemView.findViewById<TextView>(R.id.hashtag_text_view)

    /**
     * Third group: an education block with its own profile image and nickname views, kept apart
     * from the comment's profile views above, plus a LinearLayout list container.
     */
    val educationLayout = itemView.findViewById<LinearLayout>(R.id.education_layout)
    val educationProfileImageView = itemView.findViewById<ImageView>(R.id.education_profile_image_view)
    val educationNicknameTextView = itemView.findViewById<TextView>(R.id.education_nickname_text_view)
    val educationListLayout = itemView.findViewById<LinearLayout>(R.id.education_list_layout)
}
