/*
 * Shows a story's comments in a RecyclerView as one of three row kinds: a counselor guidance row,
 * an AI comment row, or an ordinary reply row. The presenter fills the adapter through the set
 * methods, which append to the lists or merge into the maps. The caller then calls updateItems,
 * and clearComments empties everything. For each position, getItemViewType picks a layout id from
 * the comment's typeString and first retags comments whose registerer profile has botFlag 1 as AI
 * comments. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row
 * from the comment plus the maps keyed by registererId and by comment id. Taps on empathy, like,
 * dislike, share and the menu update the row's views at once and report to the presenter. The like
 * and empathy handlers do nothing while presenter.isAgreeing is true, and set it after sending a
 * rating.
 */
package synorio.mindcafe.ui.view.comment.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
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
import synorio.mindcafe.ui.view.CommentModifyActivity
import synorio.mindcafe.ui.view.comment.contract.CommentAdapterModel
import synorio.mindcafe.ui.view.comment.contract.CommentAdapterView
import synorio.mindcafe.ui.view.comment.presenter.CommentPresenter
import synorio.mindcafe.ui.view.dialog2.CommentMoreDialog
import synorio.mindcafe.ui.view.comment.item.CommentViewHolder
import synorio.mindcafe.ui.view.comment.item.CounselorCommentViewHolder
import synorio.mindcafe.ui.view.link.UserLinkSpan
import synorio.mindcafe.ui.view.refactoring.comment.view.AiDeclareDialog
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt
import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.RelativeTimeFormatter
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.ArticleContent
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.PrefetchedImageInfo
import synorio.mindcafe.volley.counseling.UserProfile
import synorio.mindcafe.volley.response.EducationListResponse

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * Serves as the adapter and as both comment contracts, so the presenter pushes data in and reads
 * it back through this one object. context is used for strings, Glide, intents and dialogs, and
 * the share handler casts it to Activity. level is the fallback point sub-level for reply rows
 * whose registerer profile has no level.
 */
class CommentListAdapter(
    private val context: Context,
    private val presenter: CommentPresenter,
    private val level: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CommentAdapterView, CommentAdapterModel {
    /**
     * Row source: adapter position N binds storyComments[N]. setComments only appends, so calling
     * it twice without clearComments lists the same comments twice.
     */
    private var storyComments = mutableListOf<CounselorComment>()
    /**
     * Article entries for counselor rows. Whenever this list is non-empty, every counselor row
     * switches to the article layout and looks up its entry by id, ignoring case, against
     * counselorCommentInfoId.
     */
    private var counselorComments = mutableListOf<ArticleContent>()
    /**
     * Profiles keyed by registererId. They supply nickname, role badge and point level, and their
     * botFlag drives the AI retagging in getItemViewType.
     */
    private var registererMap = mutableMapOf<String, UserProfile>()
    /**
     * Keyed by comment id. An entry being present, whatever its value, is what makes a row's heart
     * or like icon show as on.
     */
    private var empathyMap = mutableMapOf<String, EmptyStub>()
    /**
     * Counselor profiles keyed by registererId. They are used only by counselor rows, for the
     * name, photo and whether the show-profile link appears.
     */
    private var counselorMap = mutableMapOf<String, CounselorProfile>()
    /**
     * Education entries are not tied to a counselor: every counselor row lists all of them.
     */
    private var educationList = mutableListOf<EducationListResponse.Education>()

    /**
     * typeString is compared to these tags ignoring case. counselorTag and aiTag choose the view
     * type, and listenerTag only decides the listener badge when no profile is known.
     */
    private val counselorTag = "counselor-comment"
    private val listenerTag = "listener-comment"
    private val aiTag = "ai-comment"
    /**
     * One formatter instance is shared by all rows for their registeredTime labels.
     */
    private val dateFormatter : RelativeTimeFormatter

    init {
        dateFormatter = RelativeTimeFormatter()
    }

    /**
     * Appends without notifying RecyclerView, so nothing redraws until updateItems or another
     * notify call runs.
     */
    override fun setComments(storyCommentList: List<CounselorComment>) {
        storyComments.addAll(storyCommentList)
    }

    /**
     * Returns the backing list itself, so a caller that reads it sees later additions and clears.
     */
    override val comments: List<CounselorComment> get() {
        return storyComments
    }

    /**
     * Merges into the existing map. A later value for the same comment id replaces the earlier
     * one, and ids absent from the argument keep their old state.
     */
    override fun setStatuses(commentIdEmpathyMap: Map<String, EmptyStub>) {
        empathyMap.putAll(commentIdEmpathyMap)
    }

    /**
     * Hands out the same map instance used for binding, so entries a caller adds or removes change
     * icon states on the next bind.
     */
    override val pendingStatuses: MutableMap<String, EmptyStub> get() {
        return empathyMap
    }

    /**
     * Appends article entries. A non-empty list switches every counselor row to the article
     * sections on its next bind.
     */
    override fun setCategories(counselorCommentInfoList: List<ArticleContent>) {
        counselorComments.addAll(counselorCommentInfoList)
    }

    /**
     * Appends, so repeated calls without clearComments repeat the titles in every counselor row.
     */
    override fun setEducation(educationList: List<EducationListResponse.Education>) {
        this.educationList.addAll(educationList)
    }

    /**
     * Merges counselor profiles by registererId. An id already present gets the new profile.
     */
    override fun setReplies(counselorIdMap: Map<String, CounselorProfile>) {
        counselorMap.putAll(counselorIdMap)
    }

    /**
     * Merges registerer profiles. A new botFlag 1 profile turns that registerer's comments into AI
     * rows the next time their view type is asked for.
     */
    override fun setUsers(registererIdMap: Map<String, UserProfile>) {
        registererMap.putAll(registererIdMap)
    }

    /**
     * Rebinds every row. The dislike dialog uses it after marking a comment disliked so the row
     * redraws from isDisliked.
     */
    fun updateItems() {
        notifyDataSetChanged()
    }

    /**
     * Rebinds one row. The read-more toggle uses it so the cut is redone with the flipped visible
     * flag.
     */
    fun updateItem(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * viewType is one of the three layout view ids returned by getItemViewType. Each layout file
     * has a LinearLayout wrapper, and the inner view with the matching id becomes the holder's
     * item view.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == R.id.counselor_comment_layout)
        {
            // 전문심리상담사 안내 뷰홀더
            val count_layout: LinearLayout = LayoutInflater.from(parent.context).inflate(
                R.layout.counselor_comment_list_item,
                parent,
                false
            ) as LinearLayout
            val tempview_counselor_count: View = count_layout.findViewById(R.id.counselor_comment_layout)
            // The inner view is detached from its wrapper because RecyclerView cannot attach an
            // item view that already has a parent.
            count_layout.removeView(tempview_counselor_count)
            holder = CounselorCommentViewHolder(tempview_counselor_count)
        }
        else if (viewType == R.id.ai_comment_layout)
        {
            // AI 코멘트 뷰홀더
            val comment_layout: LinearLayout = LayoutInflater.from(parent.context).inflate(
                R.layout.item_ai_comment,
                parent,
                false
            ) as LinearLayout
            val tempview: View = comment_layout.findViewById(R.id.ai_comment_layout)
            comment_layout.removeView(tempview)
            // AI rows reuse CommentViewHolder, so onBindViewHolder casts both AI and reply holders
            // to that class.
            holder = CommentViewHolder(tempview)
        }
        else {
            // 답변 뷰홀더
            val comment_layout: LinearLayout = LayoutInflater.from(parent.context).inflate(
                R.layout.comment_list_item,
                parent,
                false
            ) as LinearLayout
            val tempview: View = comment_layout.findViewById(R.id.comment_layout)
            comment_layout.removeView(tempview)
            // Any type other than the counselor and AI ids falls through to the reply layout.
            holder = CommentViewHolder(tempview)
        }

        return holder
    }

    /**
     * Reads the comment at position, then looks up its counselor and registerer profiles by
     * registererId and its empathy entry by comment id before branching on the view type. Every
     * listener set below captures these bind-time values. A tap therefore works from the state at
     * the last bind, not from later changes to the maps.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // List.get throws when position is out of range. The null check only covers a null
        // element.
        val storyComment : CounselorComment? = storyComments.get(position)
        if (storyComment != null) {
            // Holds the counselor profile for counselor rows. The other row kinds use userProfile
            // from registererMap under the same key.
            val counselorProfile = counselorMap[storyComment.registererId]
            val userProfile : UserProfile? = registererMap.get(storyComment.registererId)
            val empathy : EmptyStub? = empathyMap.get(storyComment.id)

            // Asks getItemViewType again. Its bot retag was already applied when the holder was
            // created, so the branch matches the holder's class.
            if (getItemViewType(position) == R.id.counselor_comment_layout)
            {
                // 전문심리상담사 안내 뷰홀더
                val viewHolder : CounselorCommentViewHolder = holder as CounselorCommentViewHolder

                // The default name is the professional_mental string plus a space. A counselor
                // profile with a nickname replaces it with that nickname plus a space.
                val builder = StringBuilder()
                builder.append(context.getResources().getString(R.string.professional_mental))
                builder.append(" ")

                if(counselorProfile != null) {
                    if (counselorProfile.nickname != null) {
                        builder.clear()
                        builder.append(counselorProfile.nickname)
                        builder.append(" ")
                    }

                    // Uses the first image whose type is "profile" and whose source is
                    // "cropped-cover-image". With no such image or no URL, nothing is loaded into
                    // either image view.
                    if (counselorProfile != null && counselorProfile.prefetchedImageInfos != null && counselorProfile.prefetchedImageInfos.size > 0) {

                        // Only the first image with both matching type strings is used, and the
                        // loop stops there. Other profile images are ignored.
                        var selectedImageInfo: PrefetchedImageInfo? = null
                        val imageInfoIterator = counselorProfile.prefetchedImageInfos.iterator()
                        while (imageInfoIterator.hasNext()) {
                            val prefetchedImageInfo = imageInfoIterator.next() as PrefetchedImageInfo
                            if ("profile" == prefetchedImageInfo.imageTypeString &&
                                "cropped-cover-image" == prefetchedImageInfo.imageSourceTypeString
                            ) {
                                selectedImageInfo = prefetchedImageInfo
                                break
                            }
                        }
                        // The same URL is loaded twice, circle-cropped with a cross-fade, once for
                        // the header photo and once for the education section photo.
                        if (selectedImageInfo != null && selectedImageInfo.url != null) {
                            Glide.with(context).load(selectedImageInfo.url).apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.profileImageView)
                            Glide.with(context).load(selectedImageInfo.url).apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.educationProfileImageView)
                        }
                    }

                    // Both the layout and the show-profile text open CounselorProfileActivity with
                    // the comment's registererId as the "counselorId" extra.
                    viewHolder.counselorProfileLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(context, CounselorProfileActivity::class.java)
                            val counselorId = storyComment.registererId
                            intent.putExtra("counselorId", counselorId)
                            context.startActivity(intent)
                        }
                    })

                    viewHolder.showProfileTextView.visibility = View.VISIBLE
                    viewHolder.showProfileTextView.setOnClickListener {
                        val intent = Intent(context, CounselorProfileActivity::class.java)
                        val counselorId = storyComment.registererId
                        intent.putExtra("counselorId", counselorId)
                        context.startActivity(intent)
                    }
                }else {
                    // Without a counselor profile, the layout still opens the profile screen by
                    // registererId, but the show-profile link is hidden.
                    viewHolder.counselorProfileLayout.setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(context, CounselorProfileActivity::class.java)
                            val counselorId = storyComment.registererId
                            intent.putExtra("counselorId", counselorId)
                            context.startActivity(intent)
                        }
                    })
                    viewHolder.showProfileTextView.visibility = View.GONE
                }

                // The same builder text goes to both the nickname and the education nickname views.
                viewHolder.nicknameTextView.setText(builder)
                viewHolder.educationNicknameTextView.setText(builder)

                // The layout is emptied first, because a recycled holder would otherwise keep the
                // titles from its previous bind and list them twice.
                if(educationList.isNotEmpty()){
                    viewHolder.educationListLayout.removeAllViews()

                    for(education in educationList){
                        // Each education title becomes a new TextView at 13sp in a fixed grey, in
                        // list order.
                        val educationTitleText = TextView(context)
                        educationTitleText.text = education.title
                        educationTitleText.setTextColor(Color.parseColor("#868686"))
                        educationTitleText.textSize = 13F
                        viewHolder.educationListLayout.addView(educationTitleText)
                    }

                    viewHolder.educationLayout.visibility = View.VISIBLE
                }else{
                    viewHolder.educationLayout.visibility = View.GONE
                }

                if (storyComment.text != null) {
                    viewHolder.contentTextView.text = storyComment.text
                }

                // With any article entries loaded, the plain content text is hidden and the title
                // and article sections are shown. If no entry's id matches counselorCommentInfoId,
                // the article views are not written during this bind.
                var articleContent: ArticleContent? = null
                if (counselorComments.isNotEmpty()) {
                    viewHolder.contentTextView.visibility = View.GONE
                    viewHolder.titleLayout.visibility = View.VISIBLE
                    viewHolder.titleTextView.visibility = View.VISIBLE
                    viewHolder.counselorCommentListLayout.visibility = View.VISIBLE
                    val articleContentIterator: Iterator<ArticleContent> =
                        counselorComments.iterator()
                    while (articleContentIterator.hasNext()) {
                        val candidate = articleContentIterator.next()
                        // equals(…, true) compares ignoring case, so ids that differ only in
                        // letter case still match.
                        if (candidate.id.equals(storyComment.counselorCommentInfoId, true)) {
                            articleContent = candidate
                            break
                        }
                    }
                    if (articleContent != null) {
                        viewHolder.titleTextView.text = articleContent.title
                        viewHolder.subtitleTextView.text = articleContent.titleAlt
                        viewHolder.introTextView.text = articleContent.intro
                        viewHolder.summaryTitleTextView.text = articleContent.summaryTitle
                        viewHolder.summaryTextView.text = articleContent.summary
                        viewHolder.reasonTitleTextView.text = articleContent.reasonTitle
                        viewHolder.reasonTextView.text = articleContent.reason
                        viewHolder.solutionTitleTextView.text = articleContent.solutionTitle
                        viewHolder.solutionTextView.text = articleContent.solution
                        viewHolder.etc1TextView.text = articleContent.etcOne
                        viewHolder.hashtagTextView.text = articleContent.hashtag
                    }
                }else{
                    // Without article entries, only the plain text shows, and its click listener
                    // is cleared for a holder recycled from another row.
                    viewHolder.contentTextView.visibility = View.VISIBLE
                    viewHolder.titleLayout.visibility = View.GONE
                    viewHolder.counselorCommentListLayout.visibility = View.GONE
                    viewHolder.contentTextView.setOnClickListener(null)
                }

                if (storyComment.registeredTime != null) {
                    viewHolder.timeTextView.text =
                        dateFormatter.formatRelativeTime(storyComment.registeredTime)
                }

                // A null share count shows as 0. The label is built as "공유 N개" with the count in
                // the middle.
                var count = 0
                if (storyComment.nShares != null) count =
                    storyComment.nShares!! else if (storyComment.nShares == null) count = 0
                viewHolder.shareTextView.text = "공유 $count" + "개"

                // The click listener below changes these captured locals, not
                // storyComment.nEmpathies. The next bind recomputes both from the comment and
                // empathyMap.
                var empathyCount = 0
                var drawableResId: Int
                if (storyComment.nEmpathies != null) {
                    empathyCount = storyComment.nEmpathies!!
                } else if (storyComment.nEmpathies == null) {
                    empathyCount = 0
                }
                viewHolder.likeTextView.text = "도움돼요 " + empathyCount + "개, "
                // The heart shows as on exactly when empathyMap holds an entry for this comment's
                // id.
                drawableResId =
                    if (empathy != null) R.drawable.ic_heart_on else R.drawable.ic_heart_off
                viewHolder.likeImageView.setImageResource(drawableResId)

                // A tap updates the label and icon at once, then reports to the presenter. For
                // example, with 5 empathies and no entry, the tap shows 6 with the heart on and
                // calls rateComment(id, "y"). With an entry, it shows 4 with the heart off and
                // sends "n". setAgreeing(true) then blocks every empathy handler in this adapter
                // while isAgreeing stays true.
                viewHolder.empathyLayout.setOnClickListener(object: DebouncedClickListener() {
                    fun bind(holder: CounselorCommentViewHolder, storyComment: CounselorComment, empathy: EmptyStub?): DebouncedClickListener {
                        return this
                    }

                    override fun onClick(view: View) {
                        // While presenter.isAgreeing is true, empathy taps do nothing at all.
                        if (presenter.isAgreeing) {
                        } else {
                            val empathyFlag: Boolean = empathy != null
                            if (empathyFlag) {
                                empathyCount = empathyCount - 1
                                drawableResId = R.drawable.ic_heart_off
                            } else {
                                empathyCount = empathyCount + 1
                                drawableResId = R.drawable.ic_heart_on
                            }
                            viewHolder.likeTextView.text = "도움돼요 " + empathyCount + "개, "
                            viewHolder.likeImageView.setImageResource(drawableResId)

                            val flag : String = if(empathyFlag) "n" else "y"
                            // storyComment.id!! throws if the comment has no id.
                            presenter.rateComment(storyComment.id!!, flag)
                            presenter.setAgreeing(true)
                        }
                    }
                }.bind(viewHolder, storyComment, empathy))

                viewHolder.shareLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The cast requires context to be an Activity; any other Context makes
                        // this tap throw.
                        val intentBuilder = ShareCompat.IntentBuilder.from(context as Activity)
                        intentBuilder.setType("text/plain")
                        intentBuilder.setChooserTitle(context.getString(R.string.share_therapy))

                        // The shared text is AppConfig.buildApiUrl(true) followed by "/story?id="
                        // and the storyId.
                        val title = "/story?id=" + storyComment.storyId // story id
                        intentBuilder.setText(AppConfig.buildApiUrl(true) + title)
                        val shareIntent = intentBuilder.createChooserIntent()

                        // The share is reported and the chooser started only when some activity
                        // can handle the chooser intent. Otherwise the tap does nothing.
                        if (shareIntent.resolveActivity((context as Activity).getPackageManager()) != null) {

                            // isSelected makes this presenter.shareComment call happen once per
                            // comment object. Later shares of the same row skip it and go straight
                            // to the chooser.
                            if (!storyComment.isSelected) {
                                presenter.shareComment(storyComment.id!!)
                                storyComment.isSelected = true
                            }

                            (context as Activity).startActivityForResult(
                                shareIntent,
                                100
                            )
                        }
                    }
                })

            }
            else if(getItemViewType(position) == R.id.ai_comment_layout)
            {
                // AI 코멘트 답변 뷰홀더
                val viewHolder : CommentViewHolder = holder as CommentViewHolder

                // AI rows show only the registerer's profile nickname. Without a profile the name
                // is left empty.
                val builder = StringBuilder()

                // mention 처리
                viewHolder.mentionTextView.visibility = View.GONE
                // Both views are reset to hidden first, so a recycled holder does not keep badges
                // from its previous row.
                viewHolder.roleTypeTextView.visibility = View.GONE

                if(userProfile != null) {
                    if (userProfile.nickname != null) {
                        if (builder.isEmpty()) {
                            builder.append(userProfile.nickname)
                        }
                    }
                    // With a profile, the role badge is made visible with whatever text and
                    // background the layout or a previous bind left. It is not set here.
                    viewHolder.roleTypeTextView.visibility = View.VISIBLE
                }else{
                    if(storyComment.typeString != null && storyComment.typeString.equals(listenerTag, true)) {
                        viewHolder.roleTypeTextView.setText(context.getString(R.string.listener))
                        viewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                        viewHolder.roleTypeTextView.visibility = View.VISIBLE
                    }
                }

                viewHolder.nicknameTextView.text = builder.toString()

                // A name containing the hide_nickname string hides the level icon background and
                // disables the profile link.
                if (!(viewHolder.nicknameTextView.text.toString().contains(context.getString(R.string.hide_nickname)))) {
                    viewHolder.userLevelIconBackgroundLayout.visibility = View.VISIBLE
                    if(userProfile != null)
                        // The listener keeps the userId passed to bind. onClick ignores taps that
                        // come within intervalMillis of lastClickTime, then records the time
                        // before opening UserInfoActivityKt with FLAG_ACTIVITY_CLEAR_TOP.
                        viewHolder.nicknameTextView.setOnClickListener(object : DebouncedClickListener() {
                            var userId: String? = null
                            fun bind(userId: String?, nickname: String?, roleString: String?): DebouncedClickListener {
                                this.userId = userId
                                return this
                            }

                            override fun onClick(view: View) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                                    return
                                }
                                recordClickTime()

                                val intent = Intent(context, UserInfoActivityKt::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.putExtra("userId", userId)
                                context.startActivity(intent)
                            }
                        }.bind(storyComment.registererId, userProfile.nickname, userProfile.roleString))
                    else
                        viewHolder.nicknameTextView.setOnClickListener(null)
                }
                else {
                    viewHolder.userLevelIconBackgroundLayout.visibility = View.GONE
                    viewHolder.nicknameTextView.setOnClickListener(null)
                }

                if (storyComment.text != null) {

                    // Only the first target user is considered, and only when its nickname is
                    // non-null. Later entries are never used for the mention.
                    var targetUser: CounselorComment.TargetUser? = null
                    if(storyComment.targetUsers != null && !storyComment.targetUsers.isEmpty())
                        if(storyComment.targetUsers.get(0).nickname != null)
                            targetUser = storyComment.targetUsers.get(0)

                    var commentText = storyComment.text

                    // Texts over 120 characters are cut only while visible is true. A 200-character
                    // comment shows its first 120 characters plus " ...계속읽기" (8 characters), 128
                    // in all. Tapping flips visible and rebinds this row, which redoes the cut with
                    // the new flag.
                    viewHolder.contentTextView.setOnClickListener(null)
                    var truncated = false
                    if(commentText.length > 120) {
                        var shortComment = StringBuilder()

                        val morePosition = storyComment.visible
                        if(morePosition) {
                            shortComment.append(commentText.substring(0, 120))
                            shortComment.append(" ...계속읽기")
                            commentText = shortComment.toString()
                            truncated = true
                        }

                        viewHolder.contentTextView.setOnClickListener(View.OnClickListener {
                            storyComment.visible = !storyComment.visible
                            updateItem(position)
                        })
                    }

                    // The plain text is set first. The mention and truncation steps below replace
                    // it with styled versions when they apply.
                    viewHolder.contentTextView.text = commentText

                    // The mention is put in front of the possibly cut text, and the link span
                    // covers "@" plus the nickname. For the nickname "abc", the span runs from 0
                    // to 4 over "@abc", leaving the space unlinked.
                    if(targetUser != null) {
                        commentText = "@" + targetUser.nickname + " " + commentText
                        val spannableCommentString = SpannableString(commentText)
                        // LinkMovementMethod is what lets the TextView deliver taps to the
                        // UserLinkSpan.
                        viewHolder.contentTextView.movementMethod = LinkMovementMethod()
                        spannableCommentString.setSpan(
                            UserLinkSpan(context, targetUser.id),
                            0,
                            targetUser.nickname.length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        viewHolder.contentTextView.text = spannableCommentString
                    }

                    // The last 4 characters, the end of the read-more suffix, are made bold and
                    // grey. commentText already includes any mention prefix, so its length equals
                    // the shown text's length. For example, a 200-character comment with no
                    // mention is 128 long, and the span runs from 124 to 128.
                    if(truncated) {
                        val commentString = SpannableString(viewHolder.contentTextView.text)
                        commentString.setSpan(StyleSpan(Typeface.BOLD), commentText.length - 4, commentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        commentString.setSpan(ForegroundColorSpan(Color.parseColor("#868686")), commentText.length - 4, commentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        viewHolder.contentTextView.text = commentString
                    }

                }

                if (storyComment.registeredTime != null) {
                    viewHolder.timeTextView.text = dateFormatter.formatRelativeTime(storyComment.registeredTime)
                }
                // AI and reply rows show the bare count as the like label, unlike the counselor
                // row's full sentence.
                var empathyCount = 0
                var drawableResId: Int
                if (storyComment.nEmpathies != null) {
                    empathyCount = storyComment.nEmpathies!!
                } else if (storyComment.nEmpathies == null) {
                    empathyCount = 0
                }

                viewHolder.likeTextView.text = empathyCount.toString()

                // The like icon is on exactly when empathyMap has this comment's id.
                drawableResId =
                    if (empathy != null) R.drawable.ic_ai_like_on else R.drawable.ic_ai_like_off
                viewHolder.likeImage.setImageResource(drawableResId)

                // isDisliked compared with true treats null as not disliked.
                viewHolder.dislikeImage.setImageResource(if (storyComment.isDisliked == true) R.drawable.ic_ai_dislike_on else R.drawable.ic_ai_dislike_off)

                viewHolder.empathyLayout.setOnClickListener(object: DebouncedClickListener() {
                    fun bind(holder: CommentViewHolder, storyComment: CounselorComment, empathy: EmptyStub?): DebouncedClickListener {
                        return this
                    }

                    override fun onClick(view: View) {
                        // Liking an already disliked AI comment first shows the like icon and asks
                        // whether to cancel the dislike. Yes calls cancelAiDislike, clears isDisliked,
                        // then toggles the like. No puts the like icon back to off and sends
                        // nothing.
                        if(storyComment.isDisliked == true) {
                            viewHolder.likeImage.setImageResource(R.drawable.ic_ai_like_on)

                            val dialog = TitleDialog(context)
                            dialog.showTitle(context.getString(R.string.ai_dislike_cancel_title))
                            val messageTextView = dialog.findViewById<TextView>(ViewIds.message_text_view)
                            messageTextView.text = context.getString(R.string.ai_dislike_cancel_content)
                            val okTextView = dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            okTextView.text = context.getString(R.string.yes)
                            val cancelTextView = dialog.findViewById<TextView>(ViewIds.negative_text_view)
                            cancelTextView.text = context.getString(R.string.no)

                            dialog.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener {

                                // Yes first asks the presenter to cancel the dislike and clears
                                // isDisliked on the comment. It then applies the same like toggle
                                // as the plain path, unless isAgreeing is set.
                                presenter.cancelAiDislike(storyComment.id)
                                viewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_off)
                                storyComment.isDisliked = false
                                dialog.dismiss()

                                if (presenter.isAgreeing) {
                                } else {
                                    val empathyFlag: Boolean = empathy != null
                                    if (empathyFlag) {
                                        empathyCount = empathyCount - 1
                                        drawableResId = R.drawable.ic_ai_like_off

                                        Toast.makeText(
                                            context,
                                            context.getString(R.string.ai_like_cancel_message),
                                            Toast.LENGTH_SHORT
                                        ).show()

                                    } else {
                                        empathyCount = empathyCount + 1
                                        drawableResId = R.drawable.ic_ai_like_on

                                        Toast.makeText(
                                            context,
                                            context.getString(R.string.ai_like_message),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    viewHolder.likeTextView.text = empathyCount.toString()
                                    viewHolder.likeImage.setImageResource(drawableResId)

                                    val flag : String = if(empathyFlag) "n" else "y"
                                    presenter.rateComment(storyComment.id!!, flag)
                                    presenter.setAgreeing(true)
                                }
                            }

                            dialog.findViewById<TextView>(ViewIds.negative_text_view).setOnClickListener {
                                // No only puts the optimistic like icon back. The count, the flags
                                // and the presenter are left unchanged.
                                viewHolder.likeImage.setImageResource(R.drawable.ic_ai_like_off)
                                dialog.dismiss()
                            }

                            dialog.show()

                        }else{
                            // With no dislike, a tap toggles the like at once. It shows the
                            // ai_like_message or ai_like_cancel_message toast, then sends "y" or
                            // "n" to rateComment.
                            if (presenter.isAgreeing) {
                            } else {
                                val empathyFlag: Boolean = empathy != null
                                if (empathyFlag) {
                                    empathyCount = empathyCount - 1
                                    drawableResId = R.drawable.ic_ai_like_off

                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.ai_like_cancel_message),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    empathyCount = empathyCount + 1
                                    drawableResId = R.drawable.ic_ai_like_on

                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.ai_like_message),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                viewHolder.likeTextView.text = empathyCount.toString()
                                viewHolder.likeImage.setImageResource(drawableResId)

                                val flag : String = if(empathyFlag) "n" else "y"
                                presenter.rateComment(storyComment.id!!, flag)
                                presenter.setAgreeing(true)
                            }
                        }
                    }
                }.bind(viewHolder, storyComment, empathy))

                // Tapping dislike either offers to cancel an existing dislike or, for a comment
                // that is not disliked, opens AiDeclareDialog. If the comment is liked, the like
                // is withdrawn first.
                viewHolder.dislikeImage.setOnClickListener(object: DebouncedClickListener() {
                    override fun onClick(view: View) {
                        if(storyComment.isDisliked == true) {
                            // 이미 싫어요 상태면 취소 여부를 묻는다
                            val dialog = TitleDialog(context)
                            dialog.showTitle(context.getString(R.string.ai_dislike_cancel_title))
                            val messageTextView = dialog.findViewById<TextView>(ViewIds.message_text_view)
                            messageTextView.text = context.getString(R.string.ai_dislike_cancel_content)
                            val okTextView = dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            okTextView.text = context.getString(R.string.yes)
                            val cancelTextView = dialog.findViewById<TextView>(ViewIds.negative_text_view)
                            cancelTextView.text = context.getString(R.string.no)

                            // Confirming cancels the dislike through the presenter and clears the
                            // icon and isDisliked without rebinding the row.
                            dialog.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener {
                                presenter.cancelAiDislike(storyComment.id)
                                dialog.dismiss()
                                viewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_off)
                                storyComment.isDisliked = false
                            }

                            dialog.findViewById<TextView>(ViewIds.negative_text_view).setOnClickListener {
                                dialog.dismiss()
                            }

                            dialog.show()
                        }else{
                            // 좋아요 상태였다면 먼저 좋아요를 취소한다
                            if (empathy != null) {
                                // If isAgreeing is already set, the like is not withdrawn, but the
                                // declare dialog below still opens.
                                if (presenter.isAgreeing) {
                                } else {
                                    // Inside this branch empathy is non-null, so empathyFlag is
                                    // true, the icon turns off, the count drops by one and the
                                    // flag sent is "n".
                                    val empathyFlag: Boolean = empathy != null
                                    if (empathyFlag) {
                                        drawableResId = R.drawable.ic_ai_like_off
                                        empathyCount = empathyCount - 1

                                        Toast.makeText(
                                            context,
                                            context.getString(R.string.ai_like_cancel_message),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    viewHolder.likeTextView.text = empathyCount.toString()
                                    viewHolder.likeImage.setImageResource(drawableResId)

                                    val flag : String = if(empathyFlag) "n" else "y"
                                    presenter.rateComment(storyComment.id!!, flag)
                                    presenter.setAgreeing(true)
                                }
                            }

                            // The dialog is built for this comment's id, and its reason field is
                            // read only once it is dismissed.
                            val dialog = AiDeclareDialog(context, storyComment.id!!)
                            dialog.setOnDismissListener {
                                // A reason of "true" marks the comment disliked and rebinds all
                                // rows. "refresh" makes the presenter reset the comments, and any
                                // other reason changes nothing.
                                if(dialog.reason.equals("true")){
                                    viewHolder.dislikeImage.setImageResource(R.drawable.ic_ai_dislike_on)
                                    viewHolder.dislikeImage.invalidate()
                                    storyComment.isDisliked = true
                                    updateItems()

                                }else if(dialog.reason.equals("refresh")){
                                    presenter.resetComments()
                                }
                            }
                            dialog.show()
                        }
                    }
                })

                // The info dialog has only a close button and cannot be cancelled by back or an
                // outside tap, so the button is the way out.
                viewHolder.aiDetailImage.setOnClickListener {
                    val dialog = TitleDialog(context)
                    dialog.showTitle(context.getString(R.string.dialog_about_ai_title))
                    val messageTextView = dialog.findViewById<TextView>(ViewIds.message_text_view)
                    messageTextView.text = context.getString(R.string.dialog_about_ai_content)
                    val okTextView = dialog.findViewById<TextView>(ViewIds.positive_text_view)
                    okTextView.text = "닫기"
                    val cancelTextView = dialog.findViewById<TextView>(ViewIds.negative_text_view)
                    cancelTextView.visibility = View.GONE

                    dialog.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.setCancelable(false)
                    dialog.show()
                }

            }
            else
            {
                // 답변 뷰홀더
                val viewHolder = holder as CommentViewHolder

                // Reply rows build the name from either the parent-registerer label or the profile
                // nickname. Whichever is appended first wins, because the nickname is added only
                // to an empty builder.
                val builder = StringBuilder()

                // mention 처리
                viewHolder.mentionTextView.visibility = View.GONE
                // For the story's writer, the comment's registererId is overwritten with
                // presenter.getReplyText(), and the name becomes getReplyTarget() followed by the
                // writer string in parentheses. The mention button shows only for comments whose
                // registerer is null or differs, ignoring case, from the current user id.
                if((storyComment.isParentRegisterer == true)){
                    storyComment.registererId = presenter.getReplyText()
                    builder.append(presenter.getReplyTarget())
                    builder.append(" ")
                    builder.append("(").append(context.getString(R.string.writer)).append(")")
                }else if(storyComment.registererId == null || !storyComment.registererId.equals(UserProperties.getUserId(context), true)) {
                    viewHolder.mentionTextView.visibility = View.VISIBLE
                }

                // The constructor's level is used when the profile or its point level is missing.
                val pointSubLevel = if (userProfile?.pointLevel?.pointSubLevel == null) level else userProfile.pointLevel?.pointSubLevel

                // 포인트 레벨별 아이콘
                if (pointSubLevel!! in 0..5) {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_seed)
                } else if (pointSubLevel in 6..10) {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_sprout)
                } else if (pointSubLevel in 11..15) {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_leaf)
                } else if (pointSubLevel in 16..20) {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_branch)
                } else if (pointSubLevel in 21..25) {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_fruit)
                } else {
                    viewHolder.userLevelIcon.setImageResource(R.drawable.ic_lv_tree)
                }

                // The badge is hidden first so that only a listener or admin role, or a
                // listener-tagged comment without a profile, shows one.
                viewHolder.roleTypeTextView.visibility = View.GONE

                if(userProfile != null) {
                    if (userProfile.nickname != null) {
                        if (builder.isEmpty()) {
                            builder.append(userProfile.nickname)
                        }
                    }
                    if(userProfile.roleString != null) {
                        // Role names are matched ignoring case. Any other role leaves the badge
                        // hidden.
                        if (userProfile.roleString.equals("listener", true)) {
                            viewHolder.roleTypeTextView.setText(context.getString(R.string.listener))
                            viewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                            viewHolder.roleTypeTextView.visibility = View.VISIBLE
                        }
                        else if (userProfile.roleString.equals("admin", true)) {
                            viewHolder.roleTypeTextView.setText(context.getString(R.string.admin))
                            viewHolder.roleTypeTextView.setBackgroundResource(R.drawable.admin_badge_background)
                            viewHolder.roleTypeTextView.visibility = View.VISIBLE
                        }
                    }
                }else{
                    if(storyComment.typeString != null && storyComment.typeString.equals(listenerTag, true)) {
                        viewHolder.roleTypeTextView.setText(context.getString(R.string.listener))
                        viewHolder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                        viewHolder.roleTypeTextView.visibility = View.VISIBLE
                    }
                }

                // The mention tap works only when context is CommentActivityKt. Without a
                // registerer profile it replies to presenter.getCurrentUser(), and the !! throws
                // if that is null.
                viewHolder.mentionTextView.setOnClickListener {
                    if(context is CommentActivityKt){
                        val repliedUserProfile = if(userProfile == null) presenter.getCurrentUser()!! else userProfile
                        context.startReplyTo(repliedUserProfile)
                    }
                }

                viewHolder.nicknameTextView.text = builder.toString()

                if (!(viewHolder.nicknameTextView.text.toString().contains(context.getString(R.string.hide_nickname)))) {
                    viewHolder.userLevelIconBackgroundLayout.visibility = View.VISIBLE
                    if(userProfile != null)
                        viewHolder.nicknameTextView.setOnClickListener(object : DebouncedClickListener() {
                            var userId: String? = null
                            fun bind(userId: String?, nickname: String?, roleString: String?): DebouncedClickListener {
                                this.userId = userId
                                return this
                            }

                            override fun onClick(view: View) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                                    return
                                }
                                recordClickTime()

                                val intent = Intent(context, UserInfoActivityKt::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.putExtra("userId", userId)
                                context.startActivity(intent)
                            }
                        }.bind(storyComment.registererId, userProfile.nickname, userProfile.roleString))
                    else
                        viewHolder.nicknameTextView.setOnClickListener(null)
                }
                else {
                    // Hidden-name rows also lose the mention button, on top of the level icon and
                    // profile link.
                    viewHolder.userLevelIconBackgroundLayout.visibility = View.GONE
                    viewHolder.nicknameTextView.setOnClickListener(null)
                    viewHolder.mentionTextView.visibility = View.GONE
                }

                if (storyComment.text != null) {
                    // Same mention rule as the AI row: the first target user, and only if its
                    // nickname is non-null.
                    var targetUser: CounselorComment.TargetUser? = null
                    if(storyComment.targetUsers != null && !storyComment.targetUsers.isEmpty())
                        if(storyComment.targetUsers.get(0).nickname != null)
                            targetUser = storyComment.targetUsers.get(0)

                    var commentText = storyComment.text

                    // Same truncation rule as the AI row: over 120 characters with visible true
                    // shows 120 characters plus the 8-character " ...계속읽기" suffix. A tap flips
                    // visible and rebinds.
                    viewHolder.contentTextView.setOnClickListener(null)
                    var truncated = false
                    if(commentText.length > 120) {
                        var shortComment = StringBuilder()

                        val morePosition = storyComment.visible
                        if(morePosition) {
                            shortComment.append(commentText.substring(0, 120))
                            shortComment.append(" ...계속읽기")
                            commentText = shortComment.toString()
                            truncated = true
                        }

                        viewHolder.contentTextView.setOnClickListener(View.OnClickListener {
                            storyComment.visible = !storyComment.visible
                            updateItem(position)
                        })
                    }

                    viewHolder.contentTextView.text = commentText

                    // Same span layout as the AI row: the link covers "@" plus the nickname at the
                    // start of the text.
                    if(targetUser != null) {
                        commentText = "@" + targetUser.nickname + " " + commentText
                        val spannableCommentString = SpannableString(commentText)
                        viewHolder.contentTextView.movementMethod = LinkMovementMethod()
                        spannableCommentString.setSpan(
                            UserLinkSpan(context, targetUser.id),
                            0,
                            targetUser.nickname.length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        viewHolder.contentTextView.text = spannableCommentString
                    }

                    // Same styling of the last 4 characters as the AI row. The mention prefix is
                    // already counted in commentText's length.
                    if(truncated) {
                        val commentString = SpannableString(viewHolder.contentTextView.text)
                        commentString.setSpan(StyleSpan(Typeface.BOLD), commentText.length - 4, commentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        commentString.setSpan(ForegroundColorSpan(Color.parseColor("#868686")), commentText.length - 4, commentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        viewHolder.contentTextView.text = commentString
                    }

                }


                if (storyComment.registeredTime != null) {
                    viewHolder.timeTextView.text = dateFormatter.formatRelativeTime(storyComment.registeredTime)
                }
                var empathyCount = 0
                var drawableResId: Int
                if (storyComment.nEmpathies != null) {
                    empathyCount = storyComment.nEmpathies!!
                } else if (storyComment.nEmpathies == null) {
                    empathyCount = 0
                }

                viewHolder.likeTextView.text = empathyCount.toString()

                // Reply rows use the comment heart icons, keyed on an empathyMap entry like the
                // other rows.
                drawableResId =
                    if (empathy != null) R.drawable.ic_comment_heart_on else R.drawable.ic_comment_heart_off
                viewHolder.likeImage.setImageResource(drawableResId)

                // Reply empathy follows the counselor row's toggle. Adding also shows a toast
                // naming who received the credit, and removing shows none.
                viewHolder.empathyLayout.setOnClickListener(object: DebouncedClickListener() {
                    fun bind(holder: CommentViewHolder, storyComment: CounselorComment, empathy: EmptyStub?): DebouncedClickListener {
                        return this
                    }

                    override fun onClick(view: View) {
                        if (presenter.isAgreeing) {
                        } else {
                            val empathyFlag: Boolean = empathy != null
                            if (empathyFlag) {
                                empathyCount = empathyCount - 1
                                drawableResId = R.drawable.ic_comment_heart_off
                            } else {
                                empathyCount = empathyCount + 1
                                drawableResId = R.drawable.ic_comment_heart_on

                                // The toast names "글쓴이" for a null registerer or one equal to
                                // getReplyText(), "나" for the current user, and registererNickname
                                // otherwise. The current-user test here is case-sensitive, unlike
                                // the other user-id comparisons in this adapter.
                                var member = if(storyComment.registererId == null){
                                    "글쓴이"
                                }else if(storyComment.registererId.equals(
                                        UserProperties.getUserId(context))){
                                    "나"
                                }else if(storyComment.registererId == presenter.getReplyText()){
                                    "글쓴이"
                                }else{
                                    storyComment.registererNickname
                                }

                                Toast.makeText(
                                    context,
                                    member + "에게 커피콩 1개가 누적되었습니다.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            viewHolder.likeTextView.text = empathyCount.toString()
                            viewHolder.likeImage.setImageResource(drawableResId)

                            val flag : String = if(empathyFlag) "n" else "y"
                            presenter.rateComment(storyComment.id!!, flag)
                            presenter.setAgreeing(true)
                        }
                    }
                }.bind(viewHolder, storyComment, empathy))

                // A long press on the row or its text, or a tap on the more button, opens the same
                // comment menu.
                viewHolder.commentLayout.setOnLongClickListener {
                    showCommentMenu(storyComment)
                    true
                }

                viewHolder.contentTextView.setOnLongClickListener {
                    showCommentMenu(storyComment)
                    true
                }

                viewHolder.moreLayout.setOnClickListener {
                    showCommentMenu(storyComment)
                }
            }

        }
    }

    /**
     * Empties all six containers but does not notify RecyclerView. The caller still has to call
     * updateItems or refill the adapter.
     */
    override fun clearComments() {
        storyComments.clear()
        counselorComments.clear()
        registererMap.clear()
        empathyMap.clear()
        counselorMap.clear()
        educationList.clear()
    }

    /**
     * The count is the number of comments in storyComments. The other lists and maps do not add
     * rows.
     */
    override fun getItemCount(): Int {
        var result = 0
        if (storyComments != null) result = storyComments.size
        return result
    }

    /**
     * Returns a layout view id, which onCreateViewHolder maps back to a layout. As a side effect,
     * a comment whose registerer profile has botFlag 1 gets its typeString permanently rewritten
     * to the AI tag. That check runs before the tag checks, so a bot's counselor-tagged comment
     * becomes an AI row.
     */
    override fun getItemViewType(position: Int): Int {
        var storyComment = storyComments.get(position)

        // 봇이 작성한 댓글은 AI 코멘트로 표시
        if(registererMap != null) {
            val userProfile = registererMap.get(storyComment?.registererId)
            // botFlag!!.equals(1) is true only when the flag is non-null and equal to 1. Any other
            // value keeps the comment's own typeString.
            if(userProfile != null && userProfile.botFlag != null && userProfile.botFlag!!.equals(1)) {
                storyComment!!.typeString = aiTag
            }
        }

        // Tags match ignoring case, and a null or unmatched typeString falls through to the reply
        // layout.
        if(storyComment?.typeString?.equals(counselorTag, true) == true) {
            // 전문심리상담사 안내 뷰홀더
            return R.id.counselor_comment_layout
        }
        else if(storyComment?.typeString?.equals(aiTag, true)  == true) {
            // AI 코멘트 뷰홀더
            return R.id.ai_comment_layout
        }
        else
            return R.id.comment_layout
    }

    /**
     * The menu mode depends on ownership. The user's own comment gets MODE_NO_STORY. Otherwise,
     * when getReplyText() equals the current user id ignoring case, it gets MODE_NO_MODIFY. All
     * others get MODE_NO_DELETE.
     */
    fun showCommentMenu(storyComment: CounselorComment) {
        val dialog =
            CommentMoreDialog(context)
        // The dialog gets the comment, story and registerer ids before its mode is applied and it
        // is shown.
        dialog.commentId = storyComment.id
        dialog.storyId = storyComment.storyId
        dialog.userId = storyComment.registererId

        if (storyComment.registererId != null && storyComment.registererId.equals(
                UserProperties.getUserId(
                    context
                ), true
            )
        ) {
            dialog.applyMode(CommentMoreDialog.MODE_NO_STORY)
        } else if (presenter.getReplyText() != null && presenter.getReplyText().equals(UserProperties.getUserId(context), true)) {
            dialog.applyMode(CommentMoreDialog.MODE_NO_MODIFY)
        } else {
            dialog.applyMode(CommentMoreDialog.MODE_NO_DELETE)
        }

        // handle the menu result when the dialog closes
        dialog.setOnDismissListener {
            if (dialog.isDeleted) {
                presenter.resetComments()
            }
            if (dialog.isModifyRequested) {
                if (context is Activity) {
                    val modifyIntent = Intent(
                        context,
                        CommentModifyActivity::class.java
                    )
                    modifyIntent.putExtra("commentId", storyComment.id)
                    context.startActivityForResult(
                        modifyIntent,
                        0
                    )
                }
            }
        }
        // The dismiss listener is registered before show, so closing the dialog in any way runs
        // the result checks above.
        dialog.show()
    }
}
