/*
 * Binds a story's comment list to a RecyclerView and draws three row kinds: counselor answers, AI
 * answers and ordinary user comments. CommentController fills the adapter's lists and maps through
 * the ListItemCallback and CounselorListView overrides, and the rows are then drawn from that
 * shared state. getItemViewType picks the row kind, and it marks comments from bot users as AI
 * comments while doing so. onBindViewHolder fills the recycled holder, sets the like, dislike,
 * share, reply and menu handlers, and sends each reaction back to the presenter. Most append-style
 * setters merge into the existing collections, so clearData must run before a fresh load replaces
 * the content.
 */
package synorio.mindcafe.ui.view.storycomment.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.CommentModifyActivity
import synorio.mindcafe.ui.view.counselor.callback.CounselorListView
import synorio.mindcafe.ui.view.counselor.callback.ListItemCallback
import synorio.mindcafe.ui.view.comment.item.CommentViewHolder
import synorio.mindcafe.ui.view.comment.item.CounselorCommentViewHolder
import synorio.mindcafe.ui.view.comment.presenter2.CommentController
import synorio.mindcafe.ui.view.dialog2.CommentMoreDialog
import synorio.mindcafe.ui.view.link.UserLinkSpan
import synorio.mindcafe.ui.view.refactoring.comment.view.AiDeclareDialog
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt
import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity
import synorio.mindcafe.ui.view.refactoring.main.MainActivity
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.RelativeTimeFormatter
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.volley.response.EducationListResponse
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.ArticleContent as CounselorCommentInfo
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * The context is cast to Activity, BaseActivity, CommentActivityKt or StoryDetailActivityKt at
 * various points, so it is expected to be the hosting activity. isCounselorMode is passed on as
 * the proStoryTab extra when a counselor profile is opened.
 */
class StoryCommentAdapter(
    private val context: Context,
    private val presenter: CommentController,
    private val isCounselorMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListItemCallback,
    CounselorListView {

    /**
     * The three constants are compared against CounselorComment.typeString without regard to case.
     * Only COUNSELOR_COMMENT_TYPE and AI_COMMENT_TYPE pick a layout. LISTENER_COMMENT_TYPE only
     * chooses the listener badge for comments whose author profile is missing.
     */
    private val COUNSELOR_COMMENT_TYPE = "counselor-comment"
    private val LISTENER_COMMENT_TYPE = "listener-comment"
    private val AI_COMMENT_TYPE = "ai-comment"

    /**
     * A single formatter is shared by all rows and turns registeredTime into the relative time
     * label in every row kind.
     */
    private val timeFormatter = RelativeTimeFormatter()
    /**
     * Rows, indexed by adapter position. The field is declared nullable, but it starts as an empty
     * list, so setCounselorList appends to it and clearData empties it in place.
     */
    private var storyCommentList: MutableList<CounselorComment>? = mutableListOf()
    /**
     * Structured counselor answer contents, searched by id for each counselor row. Whether it is
     * empty decides whether the structured layout or the plain text is shown.
     */
    private var counselorCommentInfoList: MutableList<CounselorCommentInfo>? = mutableListOf()
    /**
     * Author profiles keyed by registererId. It is used to find bot authors, nicknames, levels,
     * role badges and reply targets.
     */
    private var userProfileIdMap: MutableMap<String, UserProfile>? = hashMapOf()
    /**
     * Keyed by comment id. A comment has an entry here exactly when the row is drawn as already
     * liked by the current user. No value field is read, only the presence of the entry.
     */
    private var commentIdEmpathyStubMap: MutableMap<String, EmptyStub>? = hashMapOf()
    /**
     * Counselor profiles keyed by registererId. It supplies the pro flag, the nickname and the
     * profile image for counselor rows.
     */
    private var counselorIdMap: MutableMap<String, CounselorProfile>? = hashMapOf()

    /**
     * Education titles are listed under every counselor row. showCategories replaces this list as
     * a whole rather than merging into it.
     */
    private var educationList: List<EducationListResponse.Education>? = mutableListOf()

    /**
     * Returns the live empathy map itself, so the caller and the adapter share one map and edits
     * by either are seen by both.
     */
    override fun getCounselorMap(): MutableMap<String, EmptyStub> = commentIdEmpathyStubMap!!

    /**
     * Returns 0 when the list reference is null, so an adapter with no data shows an empty list.
     */
    override fun getItemCount() = storyCommentList?.size ?: 0

    /**
     * The returned view type is a layout id, and onCreateViewHolder matches it against the same
     * three ids. This method has a side effect: it changes the model.
     */
    override fun getItemViewType(position: Int): Int {
        val storyComment = storyCommentList?.get(position)
        val userProfileMap = userProfileIdMap
        if (userProfileMap != null) {
            val userProfile = userProfileMap[storyComment?.registererId]
            // Comments written by an AI user are shown as AI comments
            if (userProfile != null && userProfile.botFlag == 1 && storyComment != null) {
                storyComment.typeString = AI_COMMENT_TYPE
            }
        }

        // Once a comment has been marked as AI, it keeps the AI type on later calls even if its
        // profile later leaves the map. Any other value, including null, falls through to the
        // ordinary comment layout.
        return if (storyComment?.typeString != null
            && storyComment.typeString.equals(
                    COUNSELOR_COMMENT_TYPE,
                    ignoreCase = true
                )
        ) {
            R.id.counselor_comment_layout
        } else if (storyComment?.typeString != null
            && storyComment.typeString.equals(
                    AI_COMMENT_TYPE,
                    ignoreCase = true
                )
        ) {
            R.id.ai_comment_layout
        } else {
            R.id.comment_layout
        }
    }

    /**
     * Rebinds every visible row. The AI dislike flow calls this after a report is confirmed.
     */
    override fun onRefresh() {
        notifyDataSetChanged()
    }

    /**
     * Empties every collection in place, but educationList is left as it is. Without this step,
     * the merging setters below would append a new page to the old rows.
     */
    override fun clearData() {
        storyCommentList!!.clear()
        counselorCommentInfoList!!.clear()
        userProfileIdMap!!.clear()
        commentIdEmpathyStubMap!!.clear()
        counselorIdMap!!.clear()
    }

    /**
     * Reassigns the field only if it is null. Otherwise it merges with putAll, so a counselor id
     * that arrives again replaces its older profile.
     */
    override fun showConsultants(counselorIdMap: MutableMap<String, CounselorProfile>) {
        if (this.counselorIdMap == null) this.counselorIdMap = counselorIdMap
        else this.counselorIdMap!!.putAll(counselorIdMap)
    }

    /**
     * Merges author profiles the same way. A profile that arrives later for an id already bound
     * takes effect only on the next bind of that row.
     */
    override fun showSchedules(registererIdMap: MutableMap<String, UserProfile>) {
        if (userProfileIdMap == null) userProfileIdMap = registererIdMap
        else userProfileIdMap!!.putAll(registererIdMap)
    }

    /**
     * Rebinds a single row. The read-more toggle uses this to redraw a comment after its visible
     * flag flips.
     */
    override fun onPageSelected(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Looks up the counselor profile, user profile and empathy stub for the row's registererId and
     * comment id. It then branches on the row kind, and each branch sets every listener again
     * because holders are recycled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list leaves the holder unbound. getItemCount already returns 0 in that case.
        val storyComment = storyCommentList?.get(position) ?: return
        val counselorProfile = counselorIdMap?.get(storyComment.registererId)
        val userProfile = userProfileIdMap?.get(storyComment.registererId)
        val emptyStub = commentIdEmpathyStubMap?.get(storyComment.id)

        // Counselor rows are always created as CounselorCommentViewHolder by onCreateViewHolder,
        // so the cast holds for this view type.
        if (getItemViewType(position) == R.id.counselor_comment_layout) {
            val counselorCommentViewHolder: CounselorCommentViewHolder =
                holder as CounselorCommentViewHolder
            // The default name is the generic professional string plus a space. It is replaced
            // only for a pro counselor who has a nickname.
            val nickname = StringBuilder()
            nickname.append(context.resources.getString(R.string.professional_mental))
                .append(" ")
            // Only pro counselors get a profile image and links to their profile page. Everyone
            // else gets the find-a-counselor shortcut in the else branch.
            if (counselorProfile != null && counselorProfile.isPro) {
                if (counselorProfile.nickname != null) {
                    nickname.clear()
                    nickname.append(counselorProfile.nickname)
                        .append(" ")
                }
                // Searches the prefetched images for the first profile image of source type
                // cropped-cover-image.
                val infoList = counselorProfile.prefetchedImageInfos
                if (infoList != null && infoList.size > 0) {
                    for (prefetchedImageInfo in counselorProfile.prefetchedImageInfos) {
                        if ("profile" == prefetchedImageInfo.imageTypeString) {
                            if ("cropped-cover-image" == prefetchedImageInfo.imageSourceTypeString) {
                                if (prefetchedImageInfo.url != null) {
                                    // The same URL is loaded twice, circle-cropped with a
                                    // cross-fade, once for the header avatar and once for the
                                    // education section avatar.
                                    Glide.with(context)
                                        .load(prefetchedImageInfo.url)
                                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(counselorCommentViewHolder.profileImageView)

                                    Glide.with(context)
                                        .load(prefetchedImageInfo.url)
                                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(counselorCommentViewHolder.educationProfileImageView)

                                }
                                // The loop stops at the first matching profile image even when
                                // that entry has no URL, so later entries are never tried.
                                break
                            }
                        }
                    }
                }
                // One listener is shared by the profile header, the show-profile label and the
                // education block. All three open the same counselor page.
                val mMentorClickListener = View.OnClickListener {
                    openCounselorProfile(
                        storyComment.registererId,
                        isCounselorMode
                    )
                }

                counselorCommentViewHolder.counselorProfileLayout.setOnClickListener(
                    mMentorClickListener
                )
                // The show-profile label is visible only for pro counselors and is hidden in the
                // else branch. Recycled holders would otherwise keep the previous row's state.
                counselorCommentViewHolder.showProfileTextView.visibility =
                    View.VISIBLE
                counselorCommentViewHolder.showProfileTextView.setOnClickListener(
                    mMentorClickListener
                )
                counselorCommentViewHolder.educationLayout.setOnClickListener(
                    mMentorClickListener
                )
            } else {
                // For a counselor who is not pro, tapping the header sends the user to
                // MainActivity with the findCounselor extra.
                counselorCommentViewHolder.counselorProfileLayout.setOnClickListener {
                    val intent =
                        Intent(context, MainActivity::class.java)
                    intent.putExtra("findCounselor", "findCounselor")
                    // NEW_TASK together with CLEAR_TASK discards the current task and starts
                    // MainActivity fresh. The pending transition is then cleared so no animation
                    // plays. This needs the context to be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                    (context as Activity).overridePendingTransition(0, 0)
                }
                counselorCommentViewHolder.showProfileTextView.visibility =
                    View.GONE
            }
            counselorCommentViewHolder.nicknameTextView.text = nickname.toString()
            counselorCommentViewHolder.educationNicknameTextView.text = nickname.toString()


            // The education titles are built again on every bind of a counselor row. Each title is
            // a 13sp grey TextView.
            if (educationList != null && educationList!!.isNotEmpty()) {
                // Clearing first matters because a recycled holder still holds the previous row's
                // titles. Without it, they would pile up on each bind.
                counselorCommentViewHolder.educationListLayout.removeAllViews()
                for (education in educationList!!) {
                    val titleTextView = TextView(context)
                    titleTextView.text = education.title
                    titleTextView.setTextColor(Color.parseColor("#868686"))
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    counselorCommentViewHolder.educationListLayout.addView(titleTextView)
                }
                // The education section appears only when at least one title exists.
                counselorCommentViewHolder.educationLayout.visibility =
                    View.VISIBLE
            } else {
                counselorCommentViewHolder.educationLayout.visibility =
                    View.GONE
            }


            // A null text leaves whatever text the recycled view already shows.
            if (storyComment.text != null) counselorCommentViewHolder.contentTextView.text =
                storyComment.text
            // When any structured answer contents are loaded, the plain text is hidden and the
            // structured layout is shown in its place.
            if (counselorCommentInfoList!!.size > 0) {
                counselorCommentViewHolder.contentTextView.visibility =
                    View.GONE
                counselorCommentViewHolder.counselorCommentListLayout.visibility =
                    View.VISIBLE

                // The matching entry is the first whose id equals the comment's
                // counselorCommentInfoId without regard to case. A null id on either side gives no
                // match.
                val commentInfo =
                    counselorCommentInfoList!!.firstOrNull {
                        it.id.equals(storyComment.counselorCommentInfoId, ignoreCase = true)
                    }

                // Each section of the structured answer has its own view: title, subtitle, intro,
                // summary, reason, solution, an extra field and hashtags.
                if (commentInfo != null) {
                    counselorCommentViewHolder.titleTextView.text = commentInfo.title
                    counselorCommentViewHolder.subtitleTextView.text = commentInfo.titleAlt
                    counselorCommentViewHolder.introTextView.text = commentInfo.intro
                    counselorCommentViewHolder.summaryTitleTextView.text =
                        commentInfo.summaryTitle
                    counselorCommentViewHolder.summaryTextView.text = commentInfo.summary
                    counselorCommentViewHolder.reasonTitleTextView.text =
                        commentInfo.reasonTitle
                    counselorCommentViewHolder.reasonTextView.text = commentInfo.reason
                    counselorCommentViewHolder.solutionTitleTextView.text =
                        commentInfo.solutionTitle
                    counselorCommentViewHolder.solutionTextView.text = commentInfo.solution
                    counselorCommentViewHolder.etc1TextView.text = commentInfo.etcOne
                    counselorCommentViewHolder.hashtagTextView.text = commentInfo.hashtag
                }
            } else {
                // With no structured contents, the title block and the structured list are hidden,
                // and the plain text is shown without a click handler.
                counselorCommentViewHolder.titleLayout.visibility = View.GONE
                counselorCommentViewHolder.contentTextView.visibility =
                    View.VISIBLE
                counselorCommentViewHolder.counselorCommentListLayout.visibility =
                    View.GONE
                counselorCommentViewHolder.contentTextView.setOnClickListener(null)
            }
            // The time label is left as it is when registeredTime is null.
            if (storyComment.registeredTime != null) counselorCommentViewHolder.timeTextView.text =
                timeFormatter.formatRelativeTime(storyComment.registeredTime)
            // nEmpathies first holds the share count for the share label. It is then reused for
            // the helpful count, and the like listener below captures and changes it.
            var nEmpathies = 0
            if (storyComment.nShares != null) nEmpathies =
                storyComment.nShares
            counselorCommentViewHolder.shareTextView.text =
                "공유 $nEmpathies" + "개"
            // A null count shows as 0, so a comment with 3 likes reads as a helpful count of 3.
            nEmpathies = if (storyComment.nEmpathies != null) storyComment.nEmpathies else 0
            counselorCommentViewHolder.likeTextView.text =
                "도움돼요 $nEmpathies" + "개, "

            // The heart starts on only when the current user already has an empathy stub for this
            // comment id.
            var imageResource = if (emptyStub != null) R.drawable.ic_heart_on else R.drawable.ic_heart_off
            counselorCommentViewHolder.likeImageView.setImageResource(imageResource)


            // Toggling happens only while presenter.canEmpathize is false. The liked state is
            // taken from the stub captured at bind time, not from the current heart image.
            val counselorCommentEmpathyClickListener: DebouncedClickListener =
                object : DebouncedClickListener() {
                    override fun onClick(view: View) {
                        // The label and the heart change at once on the device, before the
                        // presenter sends the reaction. The "n" flag withdraws an existing like
                        // and the "y" flag adds one.
                        if (!presenter.canEmpathize!!) {
                            val hasUserEmpathized =
                                emptyStub != null
                            if (hasUserEmpathized) {
                                imageResource =
                                    R.drawable.ic_heart_off
                                nEmpathies--
                            } else {
                                nEmpathies++
                                imageResource =
                                    R.drawable.ic_heart_on
                            }
                            counselorCommentViewHolder.likeTextView.text = "도움돼요 " +
                                    nEmpathies + "개, "
                            counselorCommentViewHolder.likeImageView.setImageResource(
                                imageResource
                            )
                            // The presenter is given only the comment id and the flag. The count
                            // shown on screen is computed here.
                            presenter.submitCommentReaction(
                                storyComment.id,
                                if (hasUserEmpathized) "n" else "y"
                            )
                            // Sets the presenter's isRefreshing flag after every reaction.
                            presenter.isRefreshing = true
                        }
                    }

                    // bind returns the same listener object, so it can be built and passed in one
                    // expression. Its parameters are not stored.
                    fun bind(
                        holder: CounselorCommentViewHolder,
                        storyComment: CounselorComment,
                        empathy: EmptyStub?
                    ): DebouncedClickListener {
                        return this
                    }
                }.bind(counselorCommentViewHolder, storyComment, emptyStub)

            counselorCommentViewHolder.empathyLayout.setOnClickListener(
                counselorCommentEmpathyClickListener
            )


            // Share opens the system chooser with a plain-text link to the story.
            counselorCommentViewHolder.shareLayout.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onClick(view: View?) {
                    // Debounces by hand: a second tap within intervalMillis of the recorded time
                    // is ignored. recordClickTime then stores the time of the accepted tap.
                    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                        return
                    }
                    recordClickTime()
                    // The shared text is the API base URL from AppConfig, followed by /story?id=
                    // and the story id.
                    val shareIntentBuilder =
                        ShareCompat.IntentBuilder.from(context as Activity)
                            .setType("text/plain")
                            .setChooserTitle(context.getString(R.string.share_therapy))
                            .setText(
                                AppConfig.buildApiUrl(true) + "/story?id=" + storyComment.storyId
                            )
                    val intent = shareIntentBuilder.createChooserIntent()
                    val componentName = intent.resolveActivity((context as Activity).packageManager)
                    // Nothing happens when no activity can handle the chooser intent. Otherwise
                    // the chooser starts with request code 100 for the hosting activity.
                    if (componentName != null) {
                        // isSelected serves as a shared-already flag, so presenter.shareComment
                        // runs at most once per comment object. Reloaded comments get new objects.
                        if (!storyComment.isSelected) {
                            presenter.shareComment(storyComment.id)
                            storyComment.isSelected = true
                        }
                        (context as Activity).startActivityForResult(intent, 100)
                    }
                }
            })

        } else if (this.getItemViewType(position) == R.id.ai_comment_layout){
            // AI rows reuse CommentViewHolder, built from the item_ai_comment layout.
            val commentViewHolder = holder as CommentViewHolder
            val nickname = StringBuilder()
            // The Boolean.TRUE comparison treats a null isParentRegisterer as false. When it is
            // true, the row is shown as the story writer.
            if (java.lang.Boolean.TRUE == storyComment.isParentRegisterer) {
                // Writes the story author's id into the model. Later lookups and the nickname link
                // then use that id.
                storyComment.registererId = presenter.storyRegistererId
                nickname.append(presenter.currentNickname).append(" ").append("(").append(
                    context.getString(R.string.writer)
                ).append(")")
                commentViewHolder.mentionTextView.visibility = View.GONE
            } else {
                if (storyComment.registererId != null && storyComment.registererId.equals(
                        UserProperties.getUserId(context),
                        ignoreCase = true
                    )
                ) {
                    commentViewHolder.mentionTextView.visibility = View.GONE
                } else {
                    commentViewHolder.mentionTextView.visibility = View.GONE
                }
            }
            // The role badge is hidden first because the holder may be recycled. The branches
            // below decide whether it shows again.
            commentViewHolder.roleTypeTextView.visibility = View.GONE
            // The profile nickname is used only if the story-writer branch has not already filled
            // the name.
            if (userProfile != null) {
                if (userProfile.nickname != null && nickname.isEmpty()) {
                    nickname.append(userProfile.nickname)
                }
                // Replying works only inside CommentActivityKt. In any other host, a tap on the
                // mention view does nothing.
                commentViewHolder.mentionTextView.setOnClickListener {
                    if (context is CommentActivityKt) (context as CommentActivityKt)
                        .startReplyTo(
                            userProfile
                        )
                }
                // This makes the badge visible but keeps whatever text and background it already
                // has.
                commentViewHolder.roleTypeTextView.visibility =
                    View.VISIBLE
            } else {
                if (storyComment.typeString != null && storyComment.typeString.equals(
                        LISTENER_COMMENT_TYPE,
                        ignoreCase = true
                    )
                ) {
                    // When the profile is missing, a listener-type comment still gets the listener
                    // badge.
                    commentViewHolder.roleTypeTextView.text = context.getString(R.string.listener)
                    commentViewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                    commentViewHolder.roleTypeTextView.visibility = View.VISIBLE
                }
            }

            // The name is written first and then read back, because the hide test below works on
            // the text as shown.
            commentViewHolder.nicknameTextView.text = nickname.toString()
            val nicknameTextViewString = commentViewHolder.nicknameTextView.text.toString()
            // The contains check is case-sensitive. A name with the hide_nickname marker loses its
            // level icon background and its profile link.
            if (!nicknameTextViewString.contains(
                    context.getString(R.string.hide_nickname),
                    false
                )
            ) {
                commentViewHolder.userLevelIconBackgroundLayout.visibility =
                    View.VISIBLE
                if (userProfile != null) {
                    // The nickname opens the user info screen only when a profile is known. The
                    // anonymous listener keeps the registererId given to bind.
                    commentViewHolder.nicknameTextView.setOnClickListener(object :
                        DebouncedClickListener() {
                        private var userId: String? = null

                        // Only userId is stored. The nickname and role arguments are accepted but
                        // not kept.
                        fun bind(
                            userId: String,
                            nickname: String,
                            roleString: String
                        ): DebouncedClickListener {
                            this.userId = userId
                            return this
                        }

                        // Uses the same manual debounce as the share button. The screen opens with
                        // CLEAR_TOP and carries the id as the userId extra.
                        override fun onClick(view: View) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                                return
                            }
                            recordClickTime()
                            val userInfoIntent =
                                Intent(
                                    context,
                                    UserInfoActivityKt::class.java
                                )
                            // CLEAR_TOP brings back an existing UserInfoActivityKt instance in the
                            // back stack instead of stacking a duplicate.
                            userInfoIntent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            userInfoIntent.putExtra(
                                "userId",
                                userId
                            )
                            context.startActivity(userInfoIntent)
                        }
                    }.bind(storyComment.registererId, userProfile.nickname, userProfile.roleString))
                } else {
                    commentViewHolder.nicknameTextView.setOnClickListener(null)
                }
            } else {
                commentViewHolder.userLevelIconBackgroundLayout.visibility = View.GONE
                commentViewHolder.nicknameTextView.setOnClickListener(null)
            }
            // The text is truncated, linked and styled in that order, and each step overwrites
            // contentTextView.text. A null text leaves the previous content.
            val text = storyComment.text
            if (text != null) {
                var targetUser: CounselorComment.TargetUser? = null
                // Only the first target user is shown, and only when that user has a nickname. The
                // name becomes an @mention link in front of the text.
                if (storyComment.targetUsers != null && storyComment.targetUsers.isNotEmpty() && storyComment.targetUsers[0].nickname != null) {
                    targetUser = storyComment.targetUsers[0]
                }
                var finalString = text
                commentViewHolder.contentTextView.setOnClickListener(null)
                var truncated = false
                // A text of 120 characters or fewer is never truncated and gets no toggle.
                if (text.length > 120) {
                    // A true visible flag means the text is shown collapsed. A 150-character text
                    // becomes its first 120 characters plus " ...계속읽기", which is 128 characters in
                    // all.
                    if (storyComment.visible) {
                        finalString = text.substring(0, 120) + " ...계속읽기"
                        truncated = true
                    }
                    // Tapping long text flips the flag and rebinds only this row, so it switches
                    // between collapsed and full text.
                    commentViewHolder.contentTextView.setOnClickListener {
                        storyComment.setVisible(!storyComment.visible)
                        onPageSelected(position)
                    }
                }
                // Plain text is set first. The mention and truncation steps below replace it with
                // spanned versions when they apply.
                commentViewHolder.contentTextView.text = finalString
                if (targetUser != null) {
                    // Adds "@nickname " at the front. For the nickname "kim", the link span covers
                    // the first 4 characters: the @ and the name.
                    finalString = "@" + targetUser.nickname + " " + finalString
                    val spannableString = SpannableString(finalString)
                    commentViewHolder.contentTextView.setMovementMethod(LinkMovementMethod())
                    // LinkMovementMethod is needed for UserLinkSpan to get taps. The span is
                    // exclusive at both ends, so text typed at its edges is not linked.
                    spannableString.setSpan(
                        UserLinkSpan(context, targetUser.id),
                        0,
                        targetUser.nickname.length + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    commentViewHolder.contentTextView.text = spannableString
                }
                // The last 4 characters are styled: the read-more word at the end of the suffix.
                // The span is measured from finalString, so it still lines up after the mention
                // prefix. With the 5-character "@kim " prefix, a 128-character string grows to 133
                // and the span covers 129 to 133.
                if (truncated) {
                    val spannableString = SpannableString(commentViewHolder.contentTextView.text)
                    // The current text is copied into a new SpannableString, so the mention link
                    // span is kept while bold and grey are added.
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        finalString.length - 4,
                        finalString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#868686")),
                        finalString.length - 4,
                        finalString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    commentViewHolder.contentTextView.text = spannableString
                }
            }
            if (storyComment.registeredTime != null) commentViewHolder.timeTextView.text =
                timeFormatter.formatRelativeTime(storyComment.registeredTime)
            // likeCount is a local copy that the click handlers below capture and change. It is
            // not written back to storyComment.
            var likeCount =
                if (storyComment.nEmpathies != null) storyComment.nEmpathies else 0
            commentViewHolder.likeTextView.text = likeCount.toString()
            // AI rows use their own like icons. The on icon shows when the current user has an
            // empathy stub for this comment.
            var resource = if (emptyStub != null) R.drawable.ic_ai_like_on else R.drawable.ic_ai_like_off
            commentViewHolder.likeImage.setImageResource(resource)

            // The dislike icon follows isDisliked, and null counts as not disliked.
            commentViewHolder.dislikeImage.setImageResource(
                if (storyComment.isDisliked == true) R.drawable.ic_ai_dislike_on else R.drawable.ic_ai_dislike_off
            )


            //--------------------------------   Clicks ----------------------------
            val emptyClickListener: DebouncedClickListener =
                object : DebouncedClickListener() { // 도움이 됐어요

                    override fun onClick(view: View) {
                        if (storyComment.isDisliked == true) { //답변이 유용합니다로 전환시키는 경우
                            // The like icon is switched on before the dialog opens. The negative
                            // button switches it back off, while the positive path sets it from
                            // the result of the toggle.
                            commentViewHolder.likeImage.setImageResource(R.drawable.ic_ai_like_on)

                            // A disliked comment cannot be liked right away. The user is first
                            // asked to withdraw the dislike through this confirmation dialog.
                            val dialog = TitleDialog(context)
                            dialog.showTitle(context.getString(R.string.ai_dislike_cancel_title))
                            dialog.findViewById<TextView>(ViewIds.message_text_view).text =
                                context.getString(R.string.ai_dislike_cancel_content)
                            dialog.findViewById<TextView>(ViewIds.positive_text_view).text =
                                context.getString(R.string.yes)
                            dialog.findViewById<TextView>(ViewIds.negative_text_view).text =
                                context.getString(R.string.no)
                            dialog.findViewById<TextView>(ViewIds.positive_text_view)
                                .setOnClickListener {
                                    // On yes, the dislike is cleared through presenter.cancelAiDislike
                                    // before the like toggle below is applied.
                                    presenter.cancelAiDislike(storyComment.id)
                                    commentViewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_off)
                                    storyComment.isDisliked = false
                                    dialog.dismiss()

                                    // After the dislike is withdrawn, the like toggles exactly as
                                    // in the else branch: the count moves by one, a toast shows,
                                    // and the reaction goes to the presenter.
                                    if (!presenter.canEmpathize!!) {
                                        val hasUserEmpathized = emptyStub != null
                                        val message: String
                                        if (hasUserEmpathized) {
                                            --likeCount
                                            message = context.getString(R.string.ai_like_cancel_message)
                                            resource =
                                                R.drawable.ic_ai_like_off
                                        } else {
                                            ++likeCount
                                            message =
                                                context.getString(R.string.ai_like_message)
                                            resource =
                                                R.drawable.ic_ai_like_on
                                        }
                                        commentViewHolder.likeTextView.text =
                                            likeCount.toString()
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                        commentViewHolder.likeImage.setImageResource(resource)
                                        presenter.submitCommentReaction(
                                            storyComment.id,
                                            if (hasUserEmpathized) "n" else "y"
                                        )
                                        presenter.isRefreshing = true
                                    }
                                }
                            dialog.findViewById<TextView>(ViewIds.negative_text_view)
                                .setOnClickListener {
                                    // Declining restores the off icon and leaves both the dislike
                                    // and the like count as they were.
                                    commentViewHolder.likeImage.setImageResource(R.drawable.ic_ai_like_off)
                                    dialog.dismiss()
                                }
                            // The dialog's title, message and button labels are all set before it
                            // is shown.
                            dialog.show()
                        } else {
                            // This is the path for comments that are not disliked. If the stub was
                            // present at bind time, the count drops by one and the like is
                            // withdrawn, otherwise it rises by one and a like is added.
                            if (!presenter.canEmpathize!!) {
                                val hasUserEmpathized =
                                    emptyStub != null
                                val message: String
                                if (hasUserEmpathized) {
                                    --likeCount
                                    resource =
                                        R.drawable.ic_ai_like_off
                                    message = context.getString(R.string.ai_like_cancel_message)
                                } else {
                                    ++likeCount
                                    resource =
                                        R.drawable.ic_ai_like_on
                                    message = context.getString(R.string.ai_like_message)
                                }
                                commentViewHolder.likeTextView.text = likeCount.toString()
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                commentViewHolder.likeImage.setImageResource(resource)
                                presenter.submitCommentReaction(
                                    storyComment.id,
                                    if (hasUserEmpathized) "n" else "y"
                                )
                                presenter.isRefreshing = true
                            }
                        }
                    }

                    fun bind(
                        holder: CommentViewHolder,
                        storyComment: CounselorComment,
                        empathy: EmptyStub?
                    ): DebouncedClickListener {
                        return this
                    }

                }.bind(commentViewHolder, storyComment, emptyStub)

            commentViewHolder.empathyLayout.setOnClickListener(emptyClickListener)

            // The info icon opens a dialog that explains AI answers. The negative button is
            // hidden, so only the close button remains.
            commentViewHolder.aiDetailImage.setOnClickListener {
                val dialog = TitleDialog(context)
                dialog.showTitle(context.getString(R.string.dialog_about_ai_title))
                dialog.findViewById<TextView>(ViewIds.message_text_view).text =
                    context.getString(R.string.dialog_about_ai_content)
                // setCancelable(false) means the dialog can only be closed with this button, not
                // with back or an outside tap.
                dialog.findViewById<TextView>(ViewIds.positive_text_view).text = "닫기"
                dialog.findViewById<TextView>(ViewIds.negative_text_view).visibility = View.GONE
                dialog.findViewById<TextView>(ViewIds.positive_text_view)
                    .setOnClickListener { dialog.dismiss() }
                dialog.setCancelable(false)
                dialog.show()
            }

            // Dislike has two paths: withdraw an existing dislike, or report the comment through
            // AiDeclareDialog.
            commentViewHolder.dislikeImage.setOnClickListener(object : DebouncedClickListener(){
                override fun onClick(view: View?) {
                    // An existing dislike can only be withdrawn through this confirmation.
                    // Confirming calls presenter.cancelAiDislike and clears the flag.
                    if(storyComment.isDisliked==true){
                        val dialog = TitleDialog(context)
                        dialog.showTitle(context.getString(R.string.ai_dislike_cancel_title))
                        dialog.findViewById<TextView>(ViewIds.message_text_view).text =
                            context.getString(R.string.ai_dislike_cancel_content)
                        dialog.findViewById<TextView>(ViewIds.positive_text_view).text =
                            context.getString(R.string.yes)
                        dialog.findViewById<TextView>(ViewIds.negative_text_view).text =
                            context.getString(R.string.no)
                        dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            .setOnClickListener {
                                presenter.cancelAiDislike(storyComment.id)
                                dialog.dismiss()
                                commentViewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_off)
                                storyComment.isDisliked = false
                            }
                        dialog.findViewById<TextView>(ViewIds.negative_text_view)
                            .setOnClickListener { dialog.dismiss() }
                        dialog.show()
                    }else{
                        // A liked comment loses its like before it is reported
                        if (emptyStub != null) {
                            // The like is withdrawn only while presenter.canEmpathize is false.
                            // hasUserEmpathized is always true here because the outer check
                            // already needs the stub.
                            if (!presenter.canEmpathize!!) {
                                val hasUserEmpathized = emptyStub != null
                                if (hasUserEmpathized) {
                                    resource = R.drawable.ic_ai_like_off
                                    --likeCount
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.ai_like_cancel_message),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                commentViewHolder.likeTextView.text = likeCount.toString()
                                commentViewHolder.likeImage.setImageResource(resource)
                                presenter.submitCommentReaction(
                                    storyComment.id,
                                    if (hasUserEmpathized) "n" else "y"
                                )
                                presenter.isRefreshing = true
                            }
                        }
                        // The dialog reports its outcome through reason. "true" marks the
                        // comment disliked and rebinds all rows, "refresh" reloads from the
                        // presenter, and any other value changes nothing.
                        val dialog = AiDeclareDialog(context, storyComment.id)
                        dialog.setOnDismissListener {
                            if (dialog.reason == "true"){
                                commentViewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_on)
                                commentViewHolder.dislikeImage.invalidate()
                                storyComment.isDisliked = true
                                onRefresh()
                            }else if(dialog.reason == "refresh"){
                                //다시 화면을 리로드해줘야 한다 to presenter
                                presenter.reloadComments()
                            }
                        }
                        // The dislike state changes only after the dialog closes, as the dismiss
                        // handler decides from reason.
                        dialog.show()
                    }
                }
            })

        } else {
            // The fallback branch covers every other type, including listener comments. Their
            // holder comes from comment_list_item.
            val commentViewHolder = holder as CommentViewHolder
            val nickname = java.lang.StringBuilder()
            // The mention button is hidden by default and shown again only for comments by someone
            // other than the current user.
            commentViewHolder.mentionTextView.visibility = View.GONE
            if (java.lang.Boolean.TRUE == storyComment.isParentRegisterer) {
                storyComment.registererId = presenter.storyRegistererId
                nickname.append(presenter.currentNickname).append(" ").append("(").append(
                    context.getString(R.string.writer)
                ).append(")")
            } else {
                // A null registererId counts as someone else, so the reply button shows for it.
                if (storyComment.registererId == null
                    || !storyComment.registererId.equals(
                        UserProperties.getUserId(context),
                        ignoreCase = true
                    )
                ) {
                    commentViewHolder.mentionTextView.visibility = View.VISIBLE
                }
            }
            // Without a profile level, the presenter's registererLevel stands in. Bands of five: 0–5
            // seed, 6–10 sprout, 11–15 leaf, 16–20 branch, 21–25 fruit. Anything else, including
            // negative values or 26 and up, shows the tree, so 13 gives leaf.
            val levelInt: Int =
                userProfile?.pointLevel?.pointSubLevel ?: presenter.registererLevel
            if (levelInt in 0..5) {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_seed)
            } else if (levelInt in 6..10) {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_sprout)
            } else if (levelInt in 11..15) {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_leaf)
            } else if (levelInt in 16..20) {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_branch)
            } else if (levelInt in 21..25) {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_fruit)
            } else {
                commentViewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_tree)
            }
            // The role badge is reset before each bind, so a recycled badge does not carry over to
            // a different author.
            commentViewHolder.roleTypeTextView.visibility = View.GONE
            // The profile nickname fills the name only when the story-writer branch has left it
            // empty.
            if (userProfile != null) {
                if (userProfile.nickname != null && nickname.isEmpty()) {
                    nickname.append(userProfile.nickname)
                }
                // The role match ignores case. Only listener and admin get a badge, and any other
                // role leaves it hidden.
                if (userProfile.roleString != null) {
                    if (userProfile.roleString.equals("listener", ignoreCase = true)) {
                        commentViewHolder.roleTypeTextView.text = context.getString(R.string.listener)
                        commentViewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                        commentViewHolder.roleTypeTextView.visibility = View.VISIBLE
                    } else if (userProfile.roleString.equals("admin", ignoreCase = true)) {
                        commentViewHolder.roleTypeTextView.setBackgroundResource(R.drawable.admin_badge_background)
                        commentViewHolder.roleTypeTextView.text = context.getString(R.string.admin)
                        commentViewHolder.roleTypeTextView.visibility = View.VISIBLE
                    }
                }
            } else {
                // A missing profile falls back to the comment's own type string to decide on the
                // listener badge.
                if (storyComment.typeString != null && storyComment.typeString.equals(
                        LISTENER_COMMENT_TYPE,
                        ignoreCase = true
                    )
                ) {
                    commentViewHolder.roleTypeTextView.text = context.getString(R.string.listener)
                    commentViewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                    commentViewHolder.roleTypeTextView.visibility = View.VISIBLE
                }
            }
            // Reply works only inside StoryDetailActivityKt. With no author profile it replies to
            // presenter.userInfo, which must then be non-null.
            commentViewHolder.mentionTextView.setOnClickListener {
                if (context is StoryDetailActivityKt) (context as StoryDetailActivityKt).beginReply(
                    userProfile ?: presenter.userInfo!!
                )
            }
            // The name is shown first and then read back for the hide_nickname test, as in the AI
            // branch.
            commentViewHolder.nicknameTextView.text = nickname.toString()
            val nicknameTextViewString = commentViewHolder.nicknameTextView.text.toString()
            if (!nicknameTextViewString.contains(
                    context.getString(R.string.hide_nickname),
                    false
                )
            ) {
                // For names without the hide marker, the level icon background shows and the
                // nickname links to the author's info screen when a profile exists.
                commentViewHolder.userLevelIconBackgroundLayout.visibility = View.VISIBLE
                if (userProfile != null) {
                    commentViewHolder.nicknameTextView.setOnClickListener(object :
                        DebouncedClickListener() {
                        private var userId: String? = null

                        fun bind(
                            userId: String,
                            nickname: String,
                            roleString: String
                        ): DebouncedClickListener {
                            this.userId = userId
                            return this
                        }

                        override fun onClick(view: View) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                                return
                            }
                            recordClickTime()
                            val userInfoIntent =
                                Intent(
                                    context,
                                    UserInfoActivityKt::class.java
                                )
                            userInfoIntent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            userInfoIntent.putExtra(
                                "userId",
                                userId
                            )
                            context.startActivity(userInfoIntent)
                        }
                    }.bind(storyComment.registererId, userProfile.nickname, userProfile.roleString))
                } else {
                    commentViewHolder.nicknameTextView.setOnClickListener(null)
                }
            } else {
                // A hidden name also hides the mention button, so the user cannot reply to that
                // author.
                commentViewHolder.userLevelIconBackgroundLayout.visibility = View.GONE
                commentViewHolder.nicknameTextView.setOnClickListener(null)
                commentViewHolder.mentionTextView.visibility = View.GONE
            }
            // Truncation, the @mention link and read-more styling work the same way as in the AI
            // branch: the 120-character cut and the 4-character styled tail.
            val text = storyComment.text
            if (text != null) {
                var targetUser: CounselorComment.TargetUser? = null
                if (storyComment.targetUsers != null && storyComment.targetUsers.isNotEmpty() && storyComment.targetUsers[0].nickname != null) {
                    targetUser = storyComment.targetUsers[0]
                }
                var finalString = text
                commentViewHolder.contentTextView.setOnClickListener(null)
                var truncated = false
                if (text.length > 120) {
                    if (storyComment.visible) {
                        finalString = text.substring(0, 120) + " ...계속읽기"
                        truncated = true
                    }
                    commentViewHolder.contentTextView.setOnClickListener {
                        storyComment.setVisible(!storyComment.visible)
                        onPageSelected(position)
                    }
                }
                commentViewHolder.contentTextView.text = finalString
                if (targetUser != null) {
                    finalString = "@" + targetUser.nickname + " " + finalString
                    val spannableString = SpannableString(finalString)
                    commentViewHolder.contentTextView.setMovementMethod(LinkMovementMethod())
                    spannableString.setSpan(
                        UserLinkSpan(context, targetUser.id),
                        0,
                        targetUser.nickname.length + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    commentViewHolder.contentTextView.text = spannableString
                }
                if (truncated) {
                    val spannableString = SpannableString(commentViewHolder.contentTextView.text)
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        finalString.length - 4,
                        finalString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#868686")),
                        finalString.length - 4,
                        finalString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    commentViewHolder.contentTextView.text = spannableString
                }
            }
            if (storyComment.registeredTime != null) commentViewHolder.timeTextView.text =
                timeFormatter.formatRelativeTime(storyComment.registeredTime)
            var likeCount =
                if (storyComment.nEmpathies != null) storyComment.nEmpathies else 0
            commentViewHolder.likeTextView.text = likeCount.toString()
            var resource = if (emptyStub != null) R.drawable.ic_comment_heart_on else R.drawable.ic_comment_heart_off
            commentViewHolder.likeImage.setImageResource(resource)
            // This like handler recomputes the count from the model's nEmpathies instead of the
            // captured local. A comment with 4 likes shows 5 after liking or 3 after unliking.
            commentViewHolder.empathyLayout.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onClick(view: View) {
                    // Toggling happens only while presenter.canEmpathize is false. Whether the
                    // user had already liked is taken from the stub captured at bind time.
                    if (!presenter.canEmpathize!!) {
                        val hasUserEmpathized =
                            emptyStub != null
                        if (hasUserEmpathized) {
                            // storyComment.nEmpathies is used here without a null check, unlike
                            // the display line above.
                            likeCount = storyComment.nEmpathies - 1
                            resource =
                                R.drawable.ic_comment_heart_off
                        } else {
                            likeCount = storyComment.nEmpathies + 1
                            resource =
                                R.drawable.ic_comment_heart_on
                            // The toast names who receives the coffee bean. It says 나 for the
                            // current user's own comment and 글쓴이 when registererId is null or
                            // equals presenter.storyRegistererId. Otherwise it uses
                            // registererNickname.
                            var userString = "글쓴이"
                            if (storyComment.registererId != null) {
                                if (storyComment.registererId == UserProperties.getUserId(context)) {
                                    userString = "나"
                                } else if (storyComment.registererId != presenter.storyRegistererId) {
                                    userString = storyComment.registererNickname
                                }
                            }
                            Toast.makeText(
                                context,
                                "${userString}에게 커피콩 1개가 누적되었습니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        commentViewHolder.likeTextView.text = likeCount.toString()
                        commentViewHolder.likeImage.setImageResource(resource)
                        presenter.submitCommentReaction(
                            storyComment.id,
                            if (hasUserEmpathized) "n" else "y"
                        )
                        presenter.isRefreshing = true
                    }
                }

                fun bind(
                    holder: CommentViewHolder,
                    storyComment: CounselorComment?,
                    empathy: EmptyStub?
                ): DebouncedClickListener {
                    return this
                }
            }.bind(commentViewHolder, storyComment, emptyStub))
            // Long-pressing the row or the text opens the comment menu. Returning true consumes
            // the long press, so no click follows it.
            commentViewHolder.commentLayout.setOnLongClickListener {
                showCommentMenu(storyComment)
                true
            }
            commentViewHolder.contentTextView.setOnLongClickListener {
                showCommentMenu(storyComment)
                true
            }
            // The more button opens the same menu with a normal tap.
            commentViewHolder.moreLayout.setOnClickListener { showCommentMenu(storyComment) }
        }

    }

    /**
     * Replaces the education titles. Counselor rows show them on their next bind, because this
     * method does not notify the adapter itself.
     */
    override fun showCategories(categories: List<EducationListResponse.Education>) {
        educationList = categories
    }


    /**
     * The view type is one of the three layout ids from getItemViewType. Each layout is inflated
     * into a LinearLayout wrapper, and the inner view with the matching id becomes the item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == R.id.counselor_comment_layout) {
            val layoutInflater = LayoutInflater.from(parent.context)
            var linearLayout = layoutInflater.inflate(
                R.layout.counselor_comment_list_item,
                parent,
                false
            ) as LinearLayout
            // The inner view is found by the same id that serves as the view type.
            val commentLayout =
                linearLayout.findViewById<View>(R.id.counselor_comment_layout)
            // The view is removed from its wrapper because RecyclerView needs an item view with no
            // parent. Without this, attaching it would throw.
            linearLayout.removeView(commentLayout)
            holder = CounselorCommentViewHolder(commentLayout)
        } else if(viewType == R.id.ai_comment_layout){
            val layoutInflater = LayoutInflater.from(parent.context)
            var linearLayout = layoutInflater.inflate(
                R.layout.item_ai_comment,
                parent,
                false
            ) as LinearLayout
            val commentLayout =
                linearLayout.findViewById<View>(R.id.ai_comment_layout)
            linearLayout.removeView(commentLayout)
            // AI rows share the CommentViewHolder class with ordinary comments, and only the
            // layout differs.
            holder = CommentViewHolder(commentLayout)
        } else {
            val layoutInflater = LayoutInflater.from(parent.context)
            var linearLayout =
                layoutInflater.inflate(R.layout.comment_list_item, parent, false) as LinearLayout
            val commentLayout = linearLayout.findViewById<View>(R.id.comment_layout)
            linearLayout.removeView(commentLayout)
            holder = CommentViewHolder(commentLayout)
        }
        return holder
    }

    /**
     * Appends structured answer contents. Loading the same page twice would add duplicate entries,
     * and the lookup uses only the first match.
     */
    override fun showCounselorList(counselorCommentInfoList: MutableList<CounselorCommentInfo>) {
        if (this.counselorCommentInfoList == null) this.counselorCommentInfoList = counselorCommentInfoList
        else this.counselorCommentInfoList!!.addAll(counselorCommentInfoList)
    }

    /**
     * Returns the live row list, so changes made by the caller are the adapter's data. The caller
     * must notify the adapter after changing it.
     */
    override fun getCounselorList(): MutableList<CounselorComment> {
        return storyCommentList!!
    }

    /**
     * Merges like stubs by comment id. A new entry for the same id replaces the old one, but
     * entries are never removed here.
     */
    override fun setCounselorMap(commentIdEmpathyMap: MutableMap<String, EmptyStub>) {
        if (commentIdEmpathyStubMap == null) commentIdEmpathyStubMap = commentIdEmpathyMap
        else commentIdEmpathyStubMap!!.putAll(commentIdEmpathyMap)
    }

    /**
     * Appends a page of comments to the end of the rows. Positions of rows already bound stay the
     * same.
     */
    override fun setCounselorList(storyCommentList: MutableList<CounselorComment>) {
        if (this.storyCommentList == null) this.storyCommentList = storyCommentList
        else this.storyCommentList!!.addAll(storyCommentList)
    }

    /**
     * Menu mode is chosen in order: own comment gives MODE_NO_STORY, then a match between
     * presenter.storyRegistererId and the current user gives MODE_NO_MODIFY, else MODE_NO_DELETE.
     */
    fun showCommentMenu(storyComment: CounselorComment) {
        // The dialog is given the comment, story and author ids before the mode is chosen.
        val dialog = CommentMoreDialog(context)
        dialog.setCommentId(storyComment.id)
        dialog.setStoryId(storyComment.storyId)
        dialog.setUserId(storyComment.registererId)
        if (storyComment.registererId != null && storyComment.registererId.equals(
                UserProperties.getUserId(context),
                ignoreCase = true
            )
        ) {
            dialog.applyMode(CommentMoreDialog.MODE_NO_STORY)
        } else if (presenter.storyRegistererId != null && presenter.storyRegistererId.equals(
                UserProperties.getUserId(context),
                ignoreCase = true
            )
        ) {
            dialog.applyMode(CommentMoreDialog.MODE_NO_MODIFY)
        } else {
            dialog.applyMode(CommentMoreDialog.MODE_NO_DELETE)
        }
        // Both results are checked when the menu closes. A deletion reloads the comments from the
        // presenter.
        dialog.setOnDismissListener {
            // The adapter does not remove the row itself. The reload from the presenter brings the
            // list up to date.
            if (dialog.isDeleted) {
                presenter.reloadComments()
            }
            // An edit request opens CommentModifyActivity with the comment id and request code 0
            // for the hosting activity. It does nothing when the context is not an Activity.
            if (dialog.isModifyRequested && context is Activity) {
                val intent = Intent(context, CommentModifyActivity::class.java)
                intent.putExtra("commentId", storyComment.id)
                (context as Activity).startActivityForResult(intent, 0)
            }
        }
        dialog.show()
    }

    /**
     * Opens the counselor profile with the counselor id and the tab flag. When the host is a
     * BaseActivity, it also logs the story_detail_show_counselor event with an empty bundle.
     */
    fun openCounselorProfile(registererId: String, isProStoryTab: Boolean) {
        val intent = Intent(context, CounselorProfileActivity::class.java)
        intent.putExtra("counselorId", registererId)
        intent.putExtra("proStoryTab", isProStoryTab)
        context.startActivity(intent)
        // The event is logged only when the context is a BaseActivity. Other hosts open the
        // profile without logging.
        if (context is BaseActivity) {
            (context as BaseActivity).logEvent(
                "story_detail_show_counselor",
                Bundle()
            )
        }
    }
}
