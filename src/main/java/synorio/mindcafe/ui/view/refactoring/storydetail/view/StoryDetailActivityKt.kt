/*
 * Shows one story in full with its comments and a list of related stories, and lets the reader
 * like, recommend, bookmark, report, block, delete and comment. onCreate wires the
 * CommentController to this activity and to a StoryDetailRequests model before it starts loading.
 * The controller then calls back into bindItem and the show* methods, which fill the views and
 * seed the counts and the per-story maps. Each tap on a toggle updates those maps, counts and
 * icons at once and then asks the controller to send the change. finish returns the final state to
 * the caller as result extras, so every field it reads must be current before the activity closes.
 */
package synorio.mindcafe.ui.view.refactoring.storydetail.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.PersistableBundle
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.dialog2.StoryMoreDialog
import synorio.mindcafe.ui.view.storycomment.adapter.StoryCommentAdapter
import synorio.mindcafe.ui.view.counselor.callback.CounselorProfileView
import synorio.mindcafe.ui.view.storydetail.interaction.StoryDetailRequests
import synorio.mindcafe.ui.view.comment.presenter2.CommentController
import synorio.mindcafe.ui.view.storylist.StoryListAdapter
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener
import synorio.mindcafe.ui.view.story.model.StoryDetailModel
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.RelativeTimeFormatter
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.counseling.CounselingPost
import synorio.mindcafe.volley.counseling.EmptyMarker
import synorio.mindcafe.volley.counseling.EmptyShell
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.ImageInfo
import synorio.mindcafe.volley.counseling.StoryReference
import synorio.mindcafe.volley.counseling.TranslatedName
import synorio.mindcafe.volley.counseling.UserProfile

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.github.mmin18.widget.RealtimeBlurView

import java.util.regex.Pattern

/**
 * Serves as the view for the CommentController through the overridden show*, bindItem and getter
 * methods, and as the view attached to recommendPresenter in showParams.
 */
class StoryDetailActivityKt : BaseActivity(), CounselorProfileView, StoryStateListener {

    /**
     * Read from the "storyId" extra in onCreate, restored from saved state, and returned in
     * finish; the more-comments link opens the comment screen with this value.
     */
    var storyId: String? = null
    /**
     * Set from the bound story in bindItem and returned by getRegistererId; it is null until the
     * first bind.
     */
    private var storyRegistererId: String? = null
    /**
     * Starts as the hide_nickname string on every bind and is replaced by the real nickname only
     * for a non-anonymous story whose registerer has a nickname.
     */
    private var displayNickname: String? = null
    /**
     * The registerer's point sub-level from the last bind; getRegistererLevel returns it, and it
     * is 0 before any bind.
     */
    private var pointSubLevel = 0
    var replyTargetId: String? = null
    /**
     * Taken from the "position" extra and sent back unchanged in finish.
     */
    private var position = 0
    private var level = 0
    /**
     * The "level" extra at launch; finish adds "level" to the result only when level has moved
     * away from this value.
     */
    private var initialLevel = 0
    /**
     * Set when a child screen returns result code 10, and reported as "refreshAll" in finish.
     */
    private var refreshAll = false
    /**
     * Replaced by the "noticeType" extra in onCreate, which may be null; only the value "10" makes
     * updateCommentList scroll to the comment list.
     */
    private var noticeType: String? = "0"
    private var proStoryTab = false
    /**
     * Mirrors whether empathyMap holds the current story; finish reports it as "isEmpathized".
     */
    var empathized = false
    private var recommended = false
    /**
     * Set to true when the bookmark action removes the bookmark and to false when it adds one,
     * then reported in finish.
     */
    var bookmarkDisabled = false
    var storyDeleted = false
    var commented = false
    /**
     * Nullable because the controller passes counts as Int?; the like handler applies !! to it
     * after bindItem has already stored a non-null value here.
     */
    var empathyCount: Int? = 0
    var recommendCount: Int? = 0
    private var commentCount: Int? = 0
    /**
     * Holds the nickname of the current reply target, not the story author's; its length sets how
     * many characters are cut from the comment text when the "@" prefix is removed.
     */
    var registererNickname = ""
    /**
     * Set only when the bound story forbids comments; beginReply then skips adding a reply prefix.
     */
    private var commentsProhibited = false
    /**
     * Assigned in onCreate after loadStory is called; bindItem skips the background image while it
     * is still null.
     */
    private var requestManager: RequestManager? = null
    private var layoutManagerComment: androidx.recyclerview.widget.LinearLayoutManager? = null
    private var layoutManagerRecommend: androidx.recyclerview.widget.LinearLayoutManager? = null
    var presenter = CommentController()
    private var recommendPresenter = StoryListPresenter()
    /**
     * These maps are keyed by id and replaced as a whole in bindItem whenever the response carries
     * a non-null map.
     */
    private var registererMap = mutableMapOf<String, UserProfile>()
    private var categoryMap = mutableMapOf<String, TranslatedName>()
    /**
     * For these three maps, the presence of the story id as a key is the toggle state; the like,
     * recommend and bookmark handlers add or remove that key on each tap.
     */
    var empathyMap = mutableMapOf<String, EmptyStub>()
    var bookmarkMap = mutableMapOf<String, StoryReference>()
    var counselingMap = mutableMapOf<String, EmptyShell>()
    private var commentListMap = mutableMapOf<String, EmptyMarker>()

    /**
     * A null count prints as the text "null" inside the label, because string concatenation
     * renders a null Int that way.
     */
    override fun showCommentCount(nComments: Int?) {
        commentCount = nComments
        findViewById<TextView>(ViewIds.comment_text_view).text = "댓글 " + nComments + "개"
    }

    /**
     * Clearing errorVisible here is why the like handler sets it to true only after calling this
     * method.
     */
    override fun showEmpathyCount(nEmpathies: Int?) {
        empathyCount = nEmpathies
        presenter.errorVisible = false
        findViewById<TextView>(ViewIds.like_text_view).text = "공감 " + nEmpathies + "개, "
    }

    /**
     * Clears presenter.hasMore on every call, so the recommend handler has to set it again after
     * refreshing the count.
     */
    override fun showRecommendCount(recommendation: Int?) {
        recommendCount = recommendation
        presenter.hasMore = false
        findViewById<TextView>(ViewIds.recommend_story_text_view).text = "전문답변 추천 " + recommendCount + "개, "
    }

    /**
     * Throws on a null index because of the !!; otherwise it passes straight to updateCommentList.
     */
    override fun showCommentList(index: Int?) {
        updateCommentList(index!!)
    }

    /**
     * A null argument leaves both the flag and the icon unchanged.
     */
    override fun setCommented(commentedByMe: Boolean?) {
        if (commentedByMe != null) {
            commented = commentedByMe
            if (commentedByMe) {
                findViewById<ImageView>(ViewIds.comment_image_view).setImageResource(R.drawable.ic_comment_on)
            } else {
                findViewById<ImageView>(ViewIds.comment_image_view).setImageResource(R.drawable.ic_comment_off)
            }
        }
    }

    /**
     * Binds a full StoryFeedResponse. The maps are replaced first, so the lookups further down see
     * the new data. A null story shows a toast and calls finish, but the layout sizing at the end
     * still runs.
     */
    override fun bindItem(item: StoryFeedResponse) {
        val story = item.story
        // Each map is replaced only when the response carries it; a null map keeps the data from
        // the previous bind.
        val updatedRegisterers = item.registererIdMap
        if (updatedRegisterers != null) {
            registererMap = updatedRegisterers
        }
        val updatedCategories = item.categoryIdMap
        if (updatedCategories != null) {
            categoryMap = updatedCategories
        }
        val empathies = item.storyIdEmpathyMap
        if (empathies != null) {
            empathyMap = empathies
        }
        val comments = item.storyIdCommentMap
        if (comments != null) {
            commentListMap = comments
        }
        val bookmarks = item.storyIdBookmarkMap
        if (bookmarks != null) {
            bookmarkMap = bookmarks
        }
        val recommendations = item.storyIdCounselingRecommendationMap
        if (recommendations != null) {
            counselingMap = recommendations
        }
        if (story != null) {
            if (story.hasCounselorReply) { // 전문 답변 유무
                // The event is logged with an empty bundle, and only for stories that have a
                // counselor reply.
                val bundle = Bundle()
                logEvent("story_detail", bundle)
            }
            storyRegistererId = story.registererId
            // A null list sets the default background. A list with no matching entry leaves the
            // current background untouched.
            val prefetchedBackgroundImageInfo = story.prefetchedBackgroundImageInfo
            if (prefetchedBackgroundImageInfo != null) {
                var backgroundImageInfo: ImageInfo? = null
                // The first entry matching both the image type and the source type wins; later
                // matches are ignored.
                for (imageInfo in prefetchedBackgroundImageInfo) {
                    if (imageInfo.imageTypeString == "story-background-image"
                            && imageInfo.imageSourceTypeString == "cropped-background-image") {
                        backgroundImageInfo = imageInfo
                        break
                    }
                }
                if (backgroundImageInfo != null) {
                    val backgroundImageUrl = backgroundImageInfo.url
                    if (backgroundImageUrl != null && requestManager != null) {
                        val requestBuilder = requestManager!!.load(backgroundImageUrl)
                        if (requestBuilder != null) {
                            requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
                            requestBuilder.into(findViewById<ImageView>(ViewIds.background_image_view))
                        }
                    }
                }
            } else {
                findViewById<ImageView>(ViewIds.background_image_view).setImageResource(R.drawable.default_background_border)
            }
            // Falls back to the category_default string when the category id is not in categoryMap
            // or has no translated name.
            var category = getString(R.string.category_default)
            val translatedName = categoryMap[story.categoryId]
            if (translatedName != null && translatedName.nameTranslated != null) {
                category = translatedName.nameTranslated
            }
            findViewById<TextView>(ViewIds.category_text_view).text = category
            // A null isPick leaves the badge visibility as the layout set it.
            if (story.isPick != null) {
                if (story.isPick) {
                    findViewById<ImageView>(ViewIds.maca_pick_image_view).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.maca_pick_image_view).visibility = View.GONE
                }
            }
            // Short contents are centred. For example, a 30-character story is centred
            // horizontally, and a 60-character one is aligned to the start.
            if (story.contents != null) {
                findViewById<TextView>(ViewIds.content_text_view).text = story.contents
                if (findViewById<TextView>(ViewIds.content_text_view).text.length < 48) {
                    findViewById<TextView>(ViewIds.content_text_view).gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                } else {
                    findViewById<TextView>(ViewIds.content_text_view).gravity = Gravity.START or Gravity.TOP
                }
            }
            val content = findViewById<TextView>(ViewIds.content_text_view).text
            val contentSpannable = SpannableString(content)
            // Matches "#" followed by any run of digits, ASCII letters, Hangul syllables or
            // underscores. A lone "#" also matches with an empty run and is coloured. In "#happy
            // day" only "#happy" is coloured.
            val hashtagPattern = Pattern.compile("#([0-9a-zA-Z가-힣_]*)")
            val matcher = hashtagPattern.matcher(contentSpannable)
            while (matcher.find()) {
                // The spannable is built from the text already in the view, so a story with null
                // contents still gets the colouring applied to whatever text the view held before.
                contentSpannable.setSpan(
                        ForegroundColorSpan(
                                Color.parseColor("#6eada9")),
                        matcher.start(),
                        matcher.end(),
                        0
                )
            }
            findViewById<TextView>(ViewIds.content_text_view).text = contentSpannable
            val title = story.title
            //text areas
            if (title != null) {
                // An empty or null title hides the view with INVISIBLE, so it still takes up its
                // space in the layout.
                if (title.isNotEmpty()) {
                    findViewById<TextView>(ViewIds.title_text_view).text = story.title
                } else {
                    findViewById<TextView>(ViewIds.title_text_view).visibility = View.INVISIBLE
                }
            } else {
                findViewById<TextView>(ViewIds.title_text_view).visibility = View.INVISIBLE
            }
            // Auto-size text needs API 26. Older devices use the manual size table in the else
            // branch.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                findViewById<TextView>(ViewIds.title_text_view).setLines(4)
                val layoutParams = findViewById<TextView>(ViewIds.title_text_view).layoutParams
                        ?: throw NullPointerException()
                // Runs after layout, so measuredHeight reflects the four lines set above, and that
                // height is then fixed as the view's height.
                findViewById<TextView>(ViewIds.title_text_view).post {
                    layoutParams.height = findViewById<TextView>(ViewIds.title_text_view).measuredHeight
                    findViewById<TextView>(ViewIds.title_text_view).layoutParams = layoutParams
                    findViewById<TextView>(ViewIds.title_text_view).requestLayout()
                }
                // Auto-sizes between 18 and 27 in steps of 2, where the last argument 2 is the
                // TypedValue.COMPLEX_UNIT_SP unit.
                findViewById<TextView>(ViewIds.title_text_view).setAutoSizeTextTypeUniformWithConfiguration(18, 27, 2, 2)
            } else {
                if (story.title != null) {
                    val titleStringLength = story.title.length
                    // Every 10 characters lower the size by 1sp, from 27sp for titles under 11
                    // characters down to 20sp under 81. A 35-character title gets 24sp. Titles of
                    // 81 or more characters keep the current size.
                    if (titleStringLength < 11) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 27f)
                    } else if (titleStringLength < 21) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                    } else if (titleStringLength < 31) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
                    } else if (titleStringLength < 41) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                    } else if (titleStringLength < 51) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
                    } else if (titleStringLength < 61) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                    } else if (titleStringLength < 71) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
                    } else if (titleStringLength < 81) {
                        findViewById<TextView>(ViewIds.title_text_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    }
                }
            }
            // level starts equal to the story's sub-level; finish compares it with initialLevel to
            // decide whether to return "level".
            pointSubLevel = story.registererPointLevel.pointSubLevel
            level = pointSubLevel
            val storyRegisterer = registererMap[story.registererId]
            displayNickname = getString(R.string.hide_nickname)
            val stringBuilder = StringBuilder()
            val isBot = storyRegisterer?.botFlag
            // The bot flag is checked first, so a bot registerer gets the AI background and beta
            // label instead of a level icon.
            if (storyRegisterer != null && isBot != null && isBot == 1) {
                findViewById<ConstraintLayout>(R.id.user_level_icon_background_layout).setBackgroundResource(R.drawable.ic_ai_profile)
                findViewById<TextView>(R.id.beta_text_view).visibility = View.VISIBLE
                presenter.setLoadingVisible(true)
            } else if (1 <= level && 5 >= level) {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_seed)
            } else if (6 <= level && 10 >= level) {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_sprout)
            } else if (11 <= level && 15 >= level) {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_leaf)
            } else if (16 <= level && 20 >= level) {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_branch)
            } else if (21 <= level && 25 >= level) {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_fruit)
            } else {
                findViewById<ImageView>(R.id.user_level_icon_image_view).setImageResource(R.drawable.ic_lv_tree)
            }
            // A null isAnonym is treated as hidden. The nickname is tappable only when it is
            // shown.
            if (story.isAnonym != null && !story.isAnonym && storyRegisterer != null) {
                if (storyRegisterer.nickname != null) {
                    stringBuilder.append(storyRegisterer.nickname)
                    displayNickname = storyRegisterer.nickname
                }
                findViewById<TextView>(ViewIds.nickname_text_view).isClickable = true
            } else {
                stringBuilder.append(getString(R.string.hide_nickname))
                // For anonymous or unknown registerers the whole level-icon background is hidden,
                // not just the nickname.
                findViewById<ConstraintLayout>(R.id.user_level_icon_background_layout).visibility = View.GONE
                findViewById<TextView>(ViewIds.nickname_text_view).isClickable = false
            }
            findViewById<TextView>(ViewIds.nickname_text_view).text = stringBuilder.toString()
            // The larger area forwards taps to the nickname view, so it opens the profile only
            // when the nickname itself is clickable.
            findViewById<RelativeLayout>(ViewIds.nickname_fake_area).setOnClickListener {
                findViewById<TextView>(ViewIds.nickname_text_view).performClick()
            }
            // The anonymity check is repeated inside the click, so a forwarded tap on an anonymous
            // story does nothing.
            findViewById<TextView>(ViewIds.nickname_text_view).setOnClickListener(object : DebouncedClickListener() {
                override fun onClick(v: View?) {
                    if (story.isAnonym != null && !story.isAnonym && storyRegisterer != null) {
                        val userInfoIntent = Intent(this@StoryDetailActivityKt, UserInfoActivityKt::class.java)
                        // CLEAR_TOP means that if a profile activity is already in the task, the
                        // activities above it are cleared instead of a new profile being stacked
                        // on top.
                        userInfoIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        userInfoIntent.putExtra("userId", storyRegisterer.id)
                        startActivity(userInfoIntent)
                    }
                }
            })
            val relativeTimeFormatter = RelativeTimeFormatter()
            // A null or non-positive registration time shows a fixed fallback label instead of a
            // relative time.
            if (story.registeredTime != null && story.registeredTime > 0) {
                findViewById<TextView>(ViewIds.time_text_view).text = relativeTimeFormatter.formatRelativeTime(story.registeredTime)
            } else {
                findViewById<TextView>(ViewIds.time_text_view).text = "얼마전"
            }
            // Counts always pass through the show methods, so the label, the stored field and the
            // presenter flags are all set together. A null count becomes 0.
            if (story.nCounsellingRecommendation != null) {
                showRecommendCount(story.nCounsellingRecommendation)
            } else {
                showRecommendCount(0)
            }
            if (story.nComments != null) {
                showCommentCount(story.nComments)
            } else {
                showCommentCount(0)
            }
            if (story.nEmpathies != null) {
                showEmpathyCount(story.nEmpathies)
            } else {
                showEmpathyCount(0)
            }
            // The match is case-insensitive, and a null registererId never counts as the user's
            // own story.
            var isOwnStory = false
            if (story.registererId != null && UserProperties.getUserId((this@StoryDetailActivityKt)).equals(story.registererId, true)) {
                isOwnStory = true
            }
            // A new listener is attached on each bind and captures this story and ownership flag.
            findViewById<RelativeLayout>(ViewIds.more_layout).setOnClickListener(MoreMenuClickListener(this@StoryDetailActivityKt, isOwnStory, story))
            // bindItem only turns this icon on. When the story is absent from counselingMap, the
            // icon keeps whatever the layout or an earlier bind set.
            if (counselingMap[story.id] != null) {
                findViewById<ImageView>(ViewIds.recommend_story_image_view).setImageResource(R.drawable.ic_therapy_on)
            }
            if (empathyMap[story.id] != null) {
                //공감 했을 때
                findViewById<ImageView>(ViewIds.like_image_view).setImageResource(R.drawable.ic_heart_on)
                empathized = true
            } else { //공감 안했을 때
                findViewById<ImageView>(ViewIds.like_image_view).setImageResource(R.drawable.ic_heart_off)
                empathized = false
            }
            // Opens the comment screen with request code 3 and the current level; its result is
            // handled in onActivityResult.
            findViewById<View>(R.id.comment_layout).setOnClickListener(object : DebouncedClickListener() {
                override fun onClick(v: View) {
                    val intent = Intent(this@StoryDetailActivityKt, CommentActivityKt::class.java)
                    intent.putExtra("storyId", story.id)
                    intent.putExtra("levelPoint", level)
                    startActivityForResult(intent, 3)
                }
            })
            // Recommending your own story only shows a toast. The same case-insensitive id match
            // as isOwnStory is used here.
            findViewById<LinearLayout>(ViewIds.recommend_story_layout).setOnClickListener {
                if (UserProperties.getUserId((this@StoryDetailActivityKt)).equals(story.registererId, true)) {
                    Toast.makeText(this@StoryDetailActivityKt, R.string.recommend_not_available_for_self, Toast.LENGTH_SHORT).show()
                } else {
                    val selected: String
                    val imageViewResource: Int
                    // The map decides the direction. For example, with 3 recommendations and the
                    // story not in the map, the tap sends "y", adds the key and shows 4; the next
                    // tap sends "n", removes it and shows 3.
                    if (counselingMap[story.id] != null) {
                        selected = "n"
                    } else {
                        selected = "y"
                    }
                    if (selected.equals("y", ignoreCase = true)) {
                        imageViewResource = R.drawable.ic_therapy_on
                        counselingMap[story.id] = EmptyShell()
                        recommendCount = recommendCount!! + 1
                    } else {
                        imageViewResource = R.drawable.ic_therapy_off
                        counselingMap.remove(story.id)
                        recommendCount = recommendCount!! - 1
                    }
                    showRecommendCount(recommendCount)
                    findViewById<ImageView>(ViewIds.recommend_story_image_view).setImageResource(imageViewResource)
                    // The flag is set after showRecommendCount because it clears the flag. The
                    // request is sent only when canBlock is false; the icon and count change either
                    // way.
                    if (!presenter.canBlock!!) {
                        presenter.hasMore = true
                        presenter.recommendStory(story.id, selected)
                    }
                }
            }

            // Works like the recommend toggle but is available on the reader's own story too. It
            // also keeps the empathized flag that finish reports.
            findViewById<LinearLayout>(ViewIds.like_layout).setOnClickListener {
                val cheerUp: String
                val imageViewResource: Int
                if (empathyMap[story.id] != null) {
                    cheerUp = "n"
                } else {
                    cheerUp = "y"
                }
                if (cheerUp.equals("y", ignoreCase = true)) {
                    imageViewResource = R.drawable.ic_heart_on
                    empathyMap[story.id] = EmptyStub()
                    // The !! holds after a bind, because bindItem always calls showEmpathyCount
                    // with a non-null value.
                    empathyCount = empathyCount!! + 1
                    empathized = true
                } else {
                    imageViewResource = R.drawable.ic_heart_off
                    empathyMap.remove(story.id)
                    empathyCount = empathyCount!! - 1
                    empathized = false
                }
                showEmpathyCount(empathyCount)
                findViewById<ImageView>(ViewIds.like_image_view).setImageResource(imageViewResource)
                // Set after showEmpathyCount, which clears errorVisible. The request goes out only
                // when canReply is false.
                if (!presenter.canReply!!) {
                    presenter.errorVisible = true
                    presenter.toggleEmpathy(cheerUp)
                }
            }
            // When comments are prohibited, the box cannot take focus or clicks, long presses are
            // consumed, and the send button is hidden.
            if (story.isProhibitComments != null && story.isProhibitComments) {
                commentsProhibited = story.isProhibitComments
                findViewById<EditText>(ViewIds.comment_edit_text).hint = getString(R.string.unable_to_write_comment)
                findViewById<EditText>(ViewIds.comment_edit_text).isFocusable = false
                findViewById<EditText>(ViewIds.comment_edit_text).isClickable = false
                findViewById<EditText>(ViewIds.comment_edit_text).isFocusableInTouchMode = false
                // The consuming listener returns true, so the long press is treated as handled by
                // it.
                findViewById<EditText>(ViewIds.comment_edit_text).setOnLongClickListener(ConsumingLongClickListener())
                findViewById<RelativeLayout>(ViewIds.register_comment_layout).visibility = View.GONE
            } else {
                findViewById<EditText>(ViewIds.comment_edit_text).hint = getString(R.string.able_to_write_comment)
                findViewById<EditText>(ViewIds.comment_edit_text).isFocusable = true
                findViewById<EditText>(ViewIds.comment_edit_text).isClickable = true
                findViewById<EditText>(ViewIds.comment_edit_text).isFocusableInTouchMode = true
                findViewById<EditText>(ViewIds.comment_edit_text).setOnLongClickListener(NonConsumingLongClickListener())
                findViewById<RelativeLayout>(ViewIds.register_comment_layout).visibility = View.VISIBLE
            }
            // Hides the recommend control when counseling is prohibited, and shows it again on any
            // later bind that allows it.
            if (story.isProhibitCounseling != null && story.isProhibitCounseling == true) {
                findViewById<LinearLayout>(ViewIds.recommend_story_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(ViewIds.recommend_story_layout).visibility = View.VISIBLE
            }
        } else {
            // finish builds the result intent, so the caller still receives the current flags and
            // counts.
            Toast.makeText(this@StoryDetailActivityKt, R.string.inaccessible_story, Toast.LENGTH_SHORT).show()
            finish()
        }
        // Sizes the content area from the full display height, not from the visible frame.
        val displayHeight: Int
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        displayHeight = size.y
        val density = resources.displayMetrics.density
        // Posted so that story_info_layout has been measured before its height is read.
        findViewById<RelativeLayout>(ViewIds.content_layout).post {
            val r = Rect()
            findViewById<RelativeLayout>(ViewIds.content_layout).getWindowVisibleDisplayFrame(r)
            // With a display height of 1920 and density 3.0: 50dp is 150px, (1920 - 150) / 3 * 2 =
            // 1180, and 43dp is 129px. The minimum height is therefore 1180 - 129 minus twice the
            // info row height.
            val height = (displayHeight - (50 * density + 0.5f).toInt()) / 3 * 2
            findViewById<TextView>(ViewIds.content_text_view).minimumHeight = height - (43 * density + 0.5f).toInt() - findViewById<LinearLayout>(ViewIds.story_info_layout).measuredHeight * 2
            // The inner post reads the blur view's parent height in a later message on the UI
            // thread, after the minimum height above has been set.
            findViewById<RelativeLayout>(ViewIds.content_layout).post {
                val parent = findViewById<RealtimeBlurView>(ViewIds.real_time_blur_view).parent as View
                findViewById<RealtimeBlurView>(ViewIds.real_time_blur_view).minimumHeight = parent.height
            }
        }
        // The scroll view becomes visible only once a bind has finished.
        findViewById<NestedScrollView>(ViewIds.content_scroll_view).visibility = View.VISIBLE
    }

    /**
     * Puts the keyboard on the comment box and prefixes the text with "@" and the target's
     * nickname. A reply to the same nickname as the current target, ignoring case, changes
     * nothing.
     */
    fun beginReply(registerer: UserProfile) {
        findViewById<EditText>(ViewIds.comment_edit_text).requestFocus()
        // The keyboard is shown even when comments are prohibited or the target is unchanged.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.showSoftInput(findViewById<EditText>(ViewIds.comment_edit_text), 0)
        if (!commentsProhibited && !registererNickname.equals(registerer.nickname, true)) {
            if (replyTargetId != null) {
                replyTargetId = null
                // Cuts the old prefix off: the nickname length plus 1 for the "@". replyTargetId
                // is cleared first, so the watcher triggered by setText skips its own prefix
                // handling.
                findViewById<EditText>(ViewIds.comment_edit_text).setText(findViewById<EditText>(ViewIds.comment_edit_text).text.toString().substring(registererNickname.length + 1))
            }
            // The target and nickname are set before setText. The watcher that setText triggers
            // then finds the nickname in the text and keeps the reply.
            replyTargetId = registerer.id
            registererNickname = registerer.nickname
            val stringBuilder = StringBuilder()
            stringBuilder.append("@").append(registererNickname).append(findViewById<EditText>(ViewIds.comment_edit_text).text)
            findViewById<EditText>(ViewIds.comment_edit_text).setText(stringBuilder)
            val spannableStringBuilder = SpannableStringBuilder()
            val cs = findViewById<EditText>(ViewIds.comment_edit_text).text.toString()
            val ss = SpannableString(cs)
            // Colours the first nickname length + 1 characters. For the nickname "mina", the five
            // characters "@mina" are coloured and the rest of the text is not.
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#3c9892")), 0, registererNickname.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(ss)
            findViewById<EditText>(ViewIds.comment_edit_text).setText(spannableStringBuilder)
            // Puts the caret at the end, after any text that already followed the prefix.
            findViewById<EditText>(ViewIds.comment_edit_text).setSelection(findViewById<EditText>(ViewIds.comment_edit_text).length())
        }
    }

    /**
     * The index is treated as a comment count. It sets whether the more-comments link and the list
     * are visible, and may scroll to the list.
     */
    fun updateCommentList(index: Int) {
        // Above 14 the link appears and opens the full comment screen with request code 3. At 14
        // or fewer it is hidden.
        if (index > 14) {
            findViewById<TextView>(ViewIds.more_comment_text_view).visibility = View.VISIBLE
            // A new listener is attached on each call with an index above 14. It uses storyId from
            // the intent, not the id of the bound story.
            findViewById<TextView>(ViewIds.more_comment_text_view).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(this@StoryDetailActivityKt, CommentActivityKt::class.java)
                    intent.putExtra("storyId", storyId)
                    intent.putExtra("levelPoint", level)
                    startActivityForResult(intent, 3)
                }
            })
        } else if (index <= 14) {
            findViewById<TextView>(ViewIds.more_comment_text_view).visibility = View.GONE
        }
        // An index of 0 hides the whole comment list.
        if (index == 0) {
            findViewById<LinearLayout>(ViewIds.comment_list_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ViewIds.comment_list_layout).visibility = View.VISIBLE
        }
        // Posted so the list's top position is known after layout before the scroll.
        if (noticeType == "10") {
            findViewById<NestedScrollView>(ViewIds.content_scroll_view).post(object : Runnable {
                override fun run() {
                    findViewById<NestedScrollView>(ViewIds.content_scroll_view).scrollTo(0, findViewById<LinearLayout>(ViewIds.comment_list_layout).top)
                }
            })
        }
    }

    /**
     * Reads the launch extras, wires the comment controller and its adapter, starts the loads, and
     * sets up the comment box and the collapsing header geometry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_story_detail)
        // Any missing extra falls back to its default. storyId and noticeType may be null.
        storyId = intent.getStringExtra("storyId")
        position = intent.getIntExtra("position", 0)
        recommended = intent.getBooleanExtra("isRecommended", false)
        noticeType = intent.getStringExtra("noticeType")
        proStoryTab = intent.getBooleanExtra("proStoryTab", false)
        initialLevel = intent.getIntExtra("level", 0)
        // A restore without a story id finishes at once. The rest of onCreate still runs.
        if (savedInstanceState != null) {
            if (storyId == null) {
                finish()
            }
        }
        Log.d("jdoe", "storyId : " + storyId)
        // The view must be set before the model. The model is built with the storyId as it stands
        // here.
        presenter.setView(this)
        presenter.setModel(StoryDetailRequests(this, presenter, storyId))
        val adapter = StoryCommentAdapter(this, presenter, proStoryTab)
        layoutManagerComment = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).layoutManager = layoutManagerComment
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).adapter = adapter
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).setHasFixedSize(false)
        // A zero change duration stops item changes from animating.
        if (findViewById<RecyclerView>(ViewIds.comment_recycler_view).itemAnimator != null) {
            findViewById<RecyclerView>(ViewIds.comment_recycler_view).itemAnimator!!.setChangeDuration(0L)
        }
        // The same adapter is given to the controller both as its adapter and as its adapterModel.
        presenter.setAdapter(adapter)
        presenter.adapterModel = adapter
        // The story, the comments and the view log are requested in this order. The story result
        // comes back through bindItem.
        presenter.loadStory()
        presenter.reloadComments()
        presenter.logStory()
        // Used only by bindItem for the background image.
        requestManager = Glide.with(this)
        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // The watcher runs on every setText call as well as on typing, which is why the reply
        // handling orders its field updates before setText.
        findViewById<EditText>(ViewIds.comment_edit_text).addTextChangedListener(commentWatcher)
        findViewById<RelativeLayout>(ViewIds.register_comment_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(view: View) {
                // ignore taps that arrive within the debounce interval
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                // The trim drops leading and trailing characters up to the space character, which
                // includes control characters.
                var comment = findViewById<EditText>(ViewIds.comment_edit_text).text.toString().trim { it <= ' ' }
                if (replyTargetId != null) {
                    // Drops "@" and the nickname. For example, with the target "mina", "@mina
                    // thanks" becomes "thanks".
                    comment = comment.substring(registererNickname.length + 1).trim { it <= ' ' }
                }
                presenter.sendComment(comment, replyTargetId)
                // The icon and the commented flag change as soon as the comment is sent, whatever
                // the outcome.
                findViewById<ImageView>(ViewIds.comment_image_view).setImageResource(R.drawable.ic_comment_on)
                commented = true
            }
        })
        // Computes the header geometry once from the display height and density.
        val displayHeight: Int
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        displayHeight = size.y
        val density = resources.displayMetrics.density
        // With a display height of 1920 and density 3.0: (1920 - 150) / 3 = 590, and tabHeight =
        // 590 - 168 = 422.
        val minContentHeight = (displayHeight - (50 * density + 0.5f).toInt()) / 3
        val tabHeight = minContentHeight - (56 * density + 0.5f).toInt()
        findViewById<RelativeLayout>(ViewIds.story_layout).post(object : Runnable {
            override fun run() {
                val r = Rect()
                findViewById<RelativeLayout>(ViewIds.story_layout).getWindowVisibleDisplayFrame(r)
                // The cast requires story_layout to sit in a FrameLayout; any other parent throws
                // ClassCastException. In the example, the top margin is 422 - 60 = 362.
                val params = findViewById<RelativeLayout>(ViewIds.story_layout).layoutParams as FrameLayout.LayoutParams
                params.setMargins(0, tabHeight - (20 * density + 0.5f).toInt(), 0, 0)
                findViewById<RelativeLayout>(ViewIds.story_layout).layoutParams = params
            }
        })
        // The title area takes the full tabHeight, which is 422px in the example.
        findViewById<RelativeLayout>(ViewIds.title_layout).post(object : Runnable {
            override fun run() {
                val params = findViewById<RelativeLayout>(ViewIds.title_layout).layoutParams
                params.height = tabHeight
                findViewById<RelativeLayout>(ViewIds.title_layout).layoutParams = params
            }
        })
        // In the example, 422 + 36 gives 458px of scroll before the header counts as expanded.
        val maxCollapseY = tabHeight + (12 * density + 0.5f).toInt()
        // The toolbar background must be a TransitionDrawable, or this cast throws
        // ClassCastException.
        val transition = findViewById<RelativeLayout>(ViewIds.toolbar_layout).background as TransitionDrawable
        findViewById<NestedScrollView>(ViewIds.content_scroll_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // Starts as COLLAPSED, so the toolbar transition first runs when the scroll crosses
            // maxCollapseY.
            private var scrollState = ScrollState.COLLAPSED

            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // maxCollapseY cancels out, leaving (1000 - scrollY) / 1000. At scrollY 250 the
                // alpha is 0.75, and at 1000 it reaches 0.
                val collapseRatio = ((maxCollapseY.toDouble() - (maxCollapseY.toDouble() - 1000) - scrollY) / 1000).toFloat()
                findViewById<TextView>(ViewIds.title_text_view).alpha = collapseRatio
                findViewById<TextView>(ViewIds.time_text_view).alpha = collapseRatio
                findViewById<TextView>(ViewIds.nickname_text_view).alpha = collapseRatio
                // The nickname area stays tappable only near the top. At density 3.0 that means
                // scrollY up to 144.
                findViewById<RelativeLayout>(ViewIds.nickname_fake_area).isClickable = scrollY <= 48 * density + 0.5f
                // The transition runs only when the state changes, so repeated scroll events past
                // the threshold do not restart it.
                if (scrollY == maxCollapseY || scrollY > maxCollapseY) {
                    if (scrollState != ScrollState.EXPANDED) {
                        // Each transition, forward or reverse, lasts 95 milliseconds.
                        transition.startTransition(95)
                        findViewById<TextView>(ViewIds.category_text_view).setTextColor(Color.parseColor("#FFFFFF"))
                        findViewById<ImageView>(ViewIds.more_image_view).setImageResource(R.drawable.ic_more_h_white)
                        findViewById<ImageView>(ViewIds.back_button_image_view).setImageResource(R.drawable.ic_chevron_left_white)
                    }
                    scrollState = ScrollState.EXPANDED
                } else {
                    if (scrollState != ScrollState.COLLAPSED) {
                        transition.reverseTransition(95)
                        findViewById<TextView>(ViewIds.category_text_view).setTextColor(Color.parseColor("#FFFFFF"))
                        findViewById<ImageView>(ViewIds.more_image_view).setImageResource(R.drawable.ic_more_h_white)
                        findViewById<ImageView>(ViewIds.back_button_image_view).setImageResource(R.drawable.ic_chevron_left_white)
                    }
                    scrollState = ScrollState.COLLAPSED
                }
            }
        })
    }

    /**
     * Detaches both presenters from this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.clearView()
        recommendPresenter.detachView()
    }

    /**
     * The current storyId is the default, so a bundle without the key keeps the value from the
     * intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        if (savedInstanceState != null) {
            storyId = savedInstanceState.getString("storyId", storyId)
        }
        super.onRestoreInstanceState(savedInstanceState, persistentState)
    }

    /**
     * Writes the storyId before calling super, together with the state super saves.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString("storyId", storyId)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * Sets up the related-stories list. recommendPresenter is attached to this activity and given
     * a model holding the map it receives.
     */
    override fun showParams(storyIdAiRecommendationMap: MutableMap<String, String>, storyCategories: Array<String>?) {
        recommendPresenter.attachView(this)
        recommendPresenter.setModel(StoryDetailModel(this@StoryDetailActivityKt, recommendPresenter, storyIdAiRecommendationMap))
        val adapter = StoryListAdapter(this@StoryDetailActivityKt, recommendPresenter, storyId)
        layoutManagerRecommend = LinearLayoutManager(this@StoryDetailActivityKt)
        findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).layoutManager = layoutManagerRecommend
        findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).setHasFixedSize(false)
        if (findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).itemAnimator != null) {
            findViewById<RecyclerView>(ViewIds.recommend_story_recycler_view).itemAnimator!!.setChangeDuration(0L)
        }
        // The same adapter serves as both the adapter view and the adapter model before the
        // categories are passed in.
        recommendPresenter.setAdapterView(adapter)
        recommendPresenter.setAdapterModel(adapter)
        recommendPresenter.setStoryCategories(storyCategories)
    }

    /**
     * Caps the length, undoes a reply whose prefix has been edited, and dims the send label when
     * the box is empty.
     */
    private val commentWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(edit: Editable) {
            val text = edit.toString()
            val maxLength = 2000
            // Cuts the text to 2000 characters and moves the caret to the end. The setText re-runs
            // this watcher, which then sees exactly 2000 characters and does not cut again.
            if (text.length > maxLength) {
                var t = findViewById<EditText>(ViewIds.comment_edit_text);
                t.setText(text.substring(0, maxLength))
                findViewById<EditText>(ViewIds.comment_edit_text).setSelection(findViewById<EditText>(ViewIds.comment_edit_text).length())
                Toast.makeText(this@StoryDetailActivityKt, R.string.comment_limit_length_message, Toast.LENGTH_LONG).show()
            }
            // A reply whose nickname no longer appears in the text is cancelled.
            if (replyTargetId != null && !findViewById<EditText>(ViewIds.comment_edit_text).text.contains(registererNickname)) {
                // Cleared before setText so the nested watcher call skips this block.
                replyTargetId = null;
                try {
                    var t = findViewById<EditText>(ViewIds.comment_edit_text);
                    // Drops as many leading characters as the nickname is long. If "@minahi" loses
                    // an "a" and becomes "@minhi", the target "mina" is gone and 4 characters are
                    // cut, leaving "hi". A StringIndexOutOfBoundsException empties the field
                    // instead.
                    t.setText(findViewById<EditText>(ViewIds.comment_edit_text).text.subSequence(registererNickname.length, findViewById<EditText>(ViewIds.comment_edit_text).text.length).toString())
                } catch (e: StringIndexOutOfBoundsException) {
                    var t = findViewById<EditText>(ViewIds.comment_edit_text);
                    t.setText("")
                }
                registererNickname = ""
            }
            // text is the value captured at the start of this call, before any setText above. An
            // empty box also resets the reply state.
            val empty = text.isEmpty()
            if (empty) {
                replyTargetId = null
                registererNickname = ""
                // The empty state uses the same RGB as the active colour with an added alpha
                // component.
                findViewById<TextView>(ViewIds.register_comment_text_view).setTextColor(Color.parseColor("#664ebfb8"))
            } else {
                findViewById<TextView>(ViewIds.register_comment_text_view).setTextColor(Color.parseColor("#4ebfb8"))
            }
        }
    }

    /**
     * Clearing the text runs the watcher, which also resets replyTargetId and registererNickname.
     */
    override fun clearCommentInput() {
        var t = findViewById<EditText>(ViewIds.comment_edit_text);
        t.setText("")
    }

    /**
     * Returns null before the first bind, and the hide_nickname string for anonymous stories.
     */
    override fun getDisplayNickname(): String? {
        return displayNickname
    }

    override fun getCurrentUserId(): String? {
        return UserProperties.getUserId(this)
    }

    /**
     * Returns 0 until bindItem has run.
     */
    override fun getRegistererLevel(): Int {
        return pointSubLevel
    }

    /**
     * Tracks which side of maxCollapseY the scroll last reached, so the toolbar transition runs
     * once per crossing.
     */
    private enum class ScrollState {
        EXPANDED, COLLAPSED
    }

    /**
     * Returning true marks the long press as handled; it is used while comments are prohibited.
     */
    internal class ConsumingLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return true
        }
    }

    /**
     * Returning false leaves the long press unhandled by this listener; it is used when comments
     * are allowed.
     */
    internal class NonConsumingLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false
        }
    }

    /**
     * Shows the related-stories section, and attaches a help dialog to the question icon. Each tap
     * creates a new dialog.
     */
    override fun onStoriesShown() {
        findViewById<LinearLayout>(ViewIds.recommend_story_list_layout).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.question_image_view).setOnClickListener {
            val dialog = Dialog(this@StoryDetailActivityKt)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_recommend_story_question)
            if (dialog.window != null) {
                // The dialog spans the window width with a transparent background, so the layout's
                // own drawable shows through.
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // The !! throws if the dialog layout has no close_text_view.
            dialog.findViewById<TextView>(R.id.close_text_view)!!.setOnClickListener(DialogDismissClickListener(dialog))
            dialog.show()
        }
    }

    /**
     * Packs the screen's state into the result intent before closing, with the exit animation
     * applied after super.finish.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("refreshAll", refreshAll)
        intent.putExtra("storyId", storyId)
        intent.putExtra("isEmpathized", empathized)
        intent.putExtra("nEmpathize", empathyCount)
        intent.putExtra("isCommented", commented)
        intent.putExtra("nComment", commentCount)
        intent.putExtra("position", position)
        intent.putExtra("bookmarkDisabled", bookmarkDisabled)
        intent.putExtra("isStoryDeleted", storyDeleted)
        // "level" is added only when a bind changed it from the launch value, so callers that see
        // it missing keep their own value.
        if (level != initialLevel) {
            intent.putExtra("level", level)
        }
        // When the screen was opened with isRecommended, the result code 14 replaces the 10 set
        // here. Both use the same intent.
        setResult(10, intent)
        if (recommended) {
            setResult(14, intent)
        }
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * The requestCode is not checked, so any child result with these codes takes effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 10 reloads the story and the comments and sets refreshAll, which finish then
        // reports.
        if (resultCode == 10) {
            presenter.loadStory()
            presenter.reloadComments()
            refreshAll = true
        }
        // Code 20 reloads only the comments.
        if (resultCode == 20) {
            presenter.reloadComments()
        }
        // Code 14 refreshes one related-story row at the returned position, which defaults to 0. A
        // null intent is ignored.
        if (resultCode == 14) {
            if (data != null) {
                recommendPresenter.notifyItemChanged(data.getIntExtra("position", 0))
            }
        }
    }

    /**
     * showLoading and hideLoading toggle the same overlay between VISIBLE and GONE.
     */
    override fun hideLoading() {
        val rl = findViewById<RelativeLayout>(ViewIds.loading_bar_layout);
        rl.visibility = View.GONE
    }

    override fun showLoading() {
        val rl = findViewById<RelativeLayout>(ViewIds.loading_bar_layout);
        rl.visibility = View.VISIBLE
    }

    override fun showEmpty() {

    }

    override fun hideEmpty() {

    }

    /**
     * Null until bindItem has read a story.
     */
    override fun getRegistererId(): String? {
        return storyRegistererId
    }

    /**
     * Each tap opens a new StoryMoreDialog with the activity's bookmarkMap. The chosen action is
     * handled after the dialog closes.
     */
    class MoreMenuClickListener(var activity: StoryDetailActivityKt, private var isOwnStory: Boolean, var story: CounselingPost) : View.OnClickListener {
        override fun onClick(v: View) {
            val dialog = StoryMoreDialog(activity, isOwnStory, story, activity.bookmarkMap)
            // The dismiss listener gets this click listener and the dialog, so it can read both
            // the story and the chosen action.
            dialog.setOnDismissListener(MoreMenuDismissListener(this, dialog))
            dialog.show()
        }

    }

    /**
     * Carries out the dialog's action after it closes. A null action, from closing without a
     * choice, and any unmatched string do nothing.
     */
    class MoreMenuDismissListener(var clickListener: MoreMenuClickListener, private var dialog: StoryMoreDialog) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            // The action is read from the dialog after it has been dismissed.
            if (dialog.action != null) when (dialog.action) {
                "declare" -> clickListener.activity.presenter.reportStory()
                "exclude" -> {
                    val story = clickListener.story
                    // Blocking needs a registerer id. Without one, only a toast is shown.
                    if (story.registererId != null) {
                        clickListener.activity.presenter.blockUser(story.registererId)
                    } else {
                        Toast.makeText(clickListener.activity, "익명으로 작성된 사연은 신고만 가능합니다.", Toast.LENGTH_SHORT).show()
                    }
                }
                "bookmark" -> {
                    val story = clickListener.story
                    val canAction: String
                    // Like the other toggles, presence in bookmarkMap decides the direction.
                    // Adding stores a StoryReference holding the story id.
                    if (clickListener.activity.bookmarkMap[story.id] != null) canAction = "n" else canAction = "y"
                    if (canAction.equals("y", ignoreCase = true)) {
                        val bkm = StoryReference()
                        bkm.storyId = story.id
                        clickListener.activity.bookmarkMap[story.id] = bkm
                        clickListener.activity.bookmarkDisabled = false
                    } else {
                        clickListener.activity.bookmarkMap.remove(story.id)
                        clickListener.activity.bookmarkDisabled = true
                    }
                    // Local state changes either way. The request is sent only when canEmpathize
                    // is false, and isEmptyVisible is set just before it.
                    if (!clickListener.activity.presenter.canEmpathize!!) {
                        clickListener.activity.presenter.isEmptyVisible = true
                        clickListener.activity.presenter.toggleBookmark(canAction)
                    }
                }
                "delete" -> {
                    // storyDeleted is set as soon as the delete is requested, and finish reports
                    // it as "isStoryDeleted".
                    clickListener.activity.presenter.deleteStory()
                    clickListener.activity.storyDeleted = true
                }
            }
        }
    }

    /**
     * Closes the given dialog on any click.
     */
    class DialogDismissClickListener(private var dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }
}
