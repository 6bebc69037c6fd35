/*
 * Shows one story's comment list with a comment input box, and acts as the view for
 * CommentPresenter. onCreate reads storyId, connects the presenter to a StoryCommentRepository and
 * a CommentListAdapter, calls loadStory, and registers the scroll, pull-to-refresh, submit and
 * text-change listeners. showResponse fills in the header and then either locks or unlocks the
 * input, depending on the story's prohibit flag. Reply mode is state shared by startReplyTo, the
 * text watcher and the submit handler: replyTargetId together with the "@replyNickname" prefix at
 * the front of the field. finish always returns storyId, isCommented and the comment count to the
 * caller.
 */
package synorio.mindcafe.ui.view.refactoring.comment.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.comment.adapter.CommentListAdapter
import synorio.mindcafe.ui.view.comment.contract.CommentView
import synorio.mindcafe.ui.view.comment.presenter.CommentPresenter
import synorio.mindcafe.ui.view.story.comment.StoryCommentRepository
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.UserProfile
import synorio.mindcafe.volley.response.StoryFeedResponse

class CommentActivityKt: BaseActivity(),
    CommentView {

    /**
     * The nickname currently shown as the "@" prefix in the input field; it is empty whenever no
     * reply is in progress.
     */
    var replyNickname: String = ""
    //userId
    private var writerId: String? = null
    //nickname
    private var displayName: String?= null

    /**
     * Written by the presenter through setCommentCount and returned to the caller as "nComment" in
     * finish.
     */
    private var commentCount: Int? = 0
    var presenter: CommentPresenter = CommentPresenter()

    var layoutManager : LinearLayoutManager? = null
    private var storyId: String? = null
    /**
     * Becomes true after a submit, through setRefreshing, and is reported back to the caller in
     * finish.
     */
    var isCommented = false
    /**
     * Only showResponse writes this, and it writes only true, so once the story forbids comments
     * the flag stays set for the activity's lifetime.
     */
    private var commentsProhibited = false

    /**
     * The three scroll fields below are overwritten on every onScrolled call and feed the
     * next-page check.
     */
    var visibleItemCount : Int = 0
    var totalItemCount : Int = 0
    var firstVisibleItem : Int = 0
    /**
     * How many items from the end of the list the next page starts loading.
     */
    val visibleThreshold = 3
    private var levelPoint: Int = 0
    /**
     * A non-null value means reply mode is on; it is sent to the presenter together with the
     * comment text.
     */
    var replyTargetId: String? = null

    private val commentTextWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }


        override fun afterTextChanged(edit: Editable) {
            //Limit one time Comment upload MaxSize : 최대글자수를 넘으면 잘라냄
            val s: String = edit.toString()
            // Calling setText with the truncated text runs this watcher again with exactly 2000
            // characters, which passes this check. For example, pasting 2005 characters leaves
            // 2000.
            val maxSize = 2000
            if (s.length > maxSize) {
                val orgString: String = s.substring(0, maxSize)
                findViewById<EditText>(ViewIds.comment_edit_text).setText(orgString)
                //커서를 마지막으로 위치 시킨다.
                findViewById<EditText>(ViewIds.comment_edit_text).setSelection(findViewById<EditText>(ViewIds.comment_edit_text).length())

                //주의메시지를 띄워줍니다.
                Toast.makeText(this@CommentActivityKt, R.string.comment_limit_length_message, Toast.LENGTH_LONG).show()
            }

            // Reply mode lasts only while the text still starts with "@" plus replyNickname. Once
            // that prefix is edited away, the reply target is dropped and the first
            // replyNickname.length characters are removed.
            if (replyTargetId != null) {
                val commentReplyPreNick = findViewById<EditText>(ViewIds.comment_edit_text).text
                // Reads the live field rather than s, so the check sees the text after any
                // truncation above.
                if (!commentReplyPreNick.startsWith("@$replyNickname")){
                    //닉네임이 없어져 버렸을 때
                    replyTargetId = null
                    // replyTargetId is cleared before setText, so the nested watcher call skips
                    // this branch. If the cut fails, the catch empties the field.
                    try {
                        findViewById<EditText>(ViewIds.comment_edit_text).setText(
                            findViewById<EditText>(ViewIds.comment_edit_text).text.subSequence(
                                replyNickname.length,
                                findViewById<EditText>(ViewIds.comment_edit_text).text.length
                            ).toString()
                        )
                    } catch (e: StringIndexOutOfBoundsException) {
                         findViewById<EditText>(ViewIds.comment_edit_text).setText("")
                    }
                    replyNickname = ""
                }
            }

            //글자수가 0일때 Comment 작성완료버튼 색상 변경
            if (s.isEmpty()) {
                // An empty field also ends reply mode, so the next reply starts without a stale
                // target.
                replyTargetId = null
                replyNickname = ""
                findViewById<TextView>(ViewIds.register_comment_text_view).setTextColor(
                    Color.parseColor(
                        "#664ebfb8"
                    )
                )
            } else {
                findViewById<TextView>(ViewIds.register_comment_text_view).setTextColor(
                    Color.parseColor(
                        "#4ebfb8"
                    )
                )
            }
        }
    }

    override fun getCurrentUserId(): String {
        return UserProperties.getUserId(this)
    }

    /**
     * Returns the nickname that showResponse resolved for the story writer, or the hidden-nickname
     * string. It is null until a story arrives.
     */
    override fun getReplyTarget(): String? {
        return displayName
    }

    /**
     * Returns the story's registererId, which showResponse stores. It is null until a story with a
     * writer arrives.
     */
    override fun getReplyText(): String? {
        return writerId
    }

    /**
     * Clearing the text fires the watcher, and its empty-text branch ends reply mode and recolours
     * the register button.
     */
    override fun showKeyboard() {
        findViewById<EditText>(ViewIds.comment_edit_text).setText("")
    }


    fun startReplyTo(registerer: UserProfile) {
        // 키보드 올리기
        findViewById<EditText>(ViewIds.comment_edit_text).requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById<EditText>(ViewIds.comment_edit_text), InputMethodManager.SHOW_FORCED)

        if (!commentsProhibited) {
            if (replyTargetId != null ) {
                // Removes the previous "@" plus nickname, which is replyNickname.length + 1
                // characters. replyTargetId is nulled before setText, so the watcher does not
                // treat the missing prefix as an edit.
                val commentReplyPreNick = findViewById<EditText>(ViewIds.comment_edit_text).text.subSequence(
                    replyNickname.length + 1,
                    findViewById<EditText>(ViewIds.comment_edit_text).text.length
                ).toString()
                replyTargetId = null
                findViewById<EditText>(ViewIds.comment_edit_text).setText(commentReplyPreNick)
            }


            // These are set before the prefixed setText, so the watcher finds "@replyNickname" at
            // the start and keeps reply mode on.
            replyTargetId = registerer.id
            replyNickname = registerer.nickname

            val plainText = "@$replyNickname" + findViewById<EditText>(ViewIds.comment_edit_text).text
            findViewById<EditText>(ViewIds.comment_edit_text).setText(plainText)

            // The text is rebuilt as a SpannableString so the colour span can cover only
            // "@nickname". SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at its edges
            // uncoloured.
            val spannableStringBuilder = SpannableStringBuilder()
            val content = SpannableString(findViewById<EditText>(ViewIds.comment_edit_text).text)
            content.setSpan(ForegroundColorSpan(Color.parseColor("#3c9892")), 0, replyNickname.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableStringBuilder.append(content)
            findViewById<EditText>(ViewIds.comment_edit_text).setText(spannableStringBuilder)
            findViewById<EditText>(ViewIds.comment_edit_text).setSelection(findViewById<EditText>(ViewIds.comment_edit_text).length())
        }
    }

    /**
     * Hides the loading layout and stops the pull-to-refresh spinner.
     */
    override fun showContent() {
        findViewById<RelativeLayout>(ViewIds.loading_bar_layout).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing = false
    }

    override fun showEmptyState() {
        findViewById<ImageView>(ViewIds.blank_image_view).visibility = View.VISIBLE
    }

    override fun hideEmptyState() {
        findViewById<ImageView>(ViewIds.blank_image_view).visibility = View.GONE
    }

    /**
     * The nickname starts as the hidden string, is replaced by the registererIdMap entry when
     * there is one, and is forced back to hidden for anonymous stories. writerId is stored even
     * when the story is anonymous.
     */
    override fun showResponse(response: StoryFeedResponse) {
        val story = response.story
        val userMap = response.registererIdMap

        if (story != null) {
            var nickname: String = getString(R.string.hide_nickname)
            val registererId = story.registererId
            if (registererId != null) {
                writerId  = registererId

                if (userMap != null) {
                    val user = userMap[registererId]

                    if (user != null) {
                        val name = user.nickname
                        if (name != null) nickname = name
                    }
                }
            }

            if (story.isAnonym!!) {
                nickname = getString(R.string.hide_nickname)
            }
            displayName = nickname

            // A null empathy count is shown as 0.
            val empathizesValue = story.nEmpathies ?: 0
            findViewById<TextView>(ViewIds.empathize_count_text_view).text =
                empathizesValue.toString() + " " +
                        "명이 $nickname 님의 고백을 공감합니다."


            // Only a non-null true locks the input. Null or false falls through to the enabling
            // block, and the early return skips that block.
            val isProhibitComments = story.isProhibitComments
            if (isProhibitComments != null) {
                if (isProhibitComments) {
                    commentsProhibited = isProhibitComments
                    findViewById<EditText>(ViewIds.comment_edit_text).hint =
                        getString(R.string.unable_to_write_comment)
                    findViewById<EditText>(ViewIds.comment_edit_text).isFocusable = false
                    findViewById<EditText>(ViewIds.comment_edit_text).isClickable = false
                    findViewById<EditText>(ViewIds.comment_edit_text).isFocusableInTouchMode = false
                    // Consuming every long press stops the locked field's own long-press handling.
                    findViewById<EditText>(ViewIds.comment_edit_text).setOnLongClickListener(
                        ConsumeLongClickListener
                    )
                    findViewById<RelativeLayout>(ViewIds.register_comment_layout).visibility = View.GONE
                    return
                }
            }
            findViewById<EditText>(ViewIds.comment_edit_text).hint =
                getString(R.string.able_to_write_comment)
            findViewById<EditText>(ViewIds.comment_edit_text).isFocusable = true
            findViewById<EditText>(ViewIds.comment_edit_text).isClickable = true
            findViewById<EditText>(ViewIds.comment_edit_text).isFocusableInTouchMode = true
            // Returning false lets the field's normal long-press handling run again.
            findViewById<EditText>(ViewIds.comment_edit_text).setOnLongClickListener(
                IgnoreLongClickListener
            )
            findViewById<RelativeLayout>(ViewIds.register_comment_layout).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child started with request code 0 that returns 20 triggers a reload. finish() still
        // returns 10, which makes the caller reload the story and its comments too.
        if (requestCode == 0) {
            if (resultCode == 20) {
                presenter.resetComments()
                setResult(20)
            }
        }
    }

    /**
     * The same result 10 is sent when onCreate finishes early, in which case storyId is null.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("storyId", storyId)
        intent.putExtra("isCommented", isCommented)
        intent.putExtra("nComment", commentCount)
        setResult(10, intent)

        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * The flag is stored into isCommented, which finish then reports to the caller.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        isCommented = isRefreshing
    }

    override fun setCommentCount(nComment: Int?) {
        commentCount = nComment
    }

    /**
     * The presenter receives its view, its model and the adapter, in both roles, before loadStory
     * is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)

        setContentView(R.layout.activity_comment)

        val intent = intent
        storyId = intent.getStringExtra("storyId")
        levelPoint = intent.getIntExtra("levelPoint", 0)
        // Without a storyId the activity closes, shows a toast and skips all setup.
        if (storyId == null) {
            finish()
            Toast.makeText(this, "존재하지 않는 사연입니다", Toast.LENGTH_SHORT).show()
            return
        }

        // Replaces the instance created in the field initializer, so this one is the presenter
        // that gets attached.
        presenter = CommentPresenter()
        presenter.attachView(this)
        presenter.setModel(StoryCommentRepository(this, presenter, storyId!!))

        val adapter = CommentListAdapter(this, presenter, levelPoint)
        presenter.setAdapterView(adapter)
        presenter.setAdapterModel(adapter)
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).adapter = adapter
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.comment_recycler_view).setHasFixedSize(true)

        // A change duration of 0 applies item-change updates without the change animation's delay.
        if (findViewById<RecyclerView>(ViewIds.comment_recycler_view).itemAnimator != null) {
            findViewById<RecyclerView>(ViewIds.comment_recycler_view).itemAnimator?.setChangeDuration(0)
        }

        //로드해야하는 지점
        presenter.loadStory()

        findViewById<RecyclerView>(ViewIds.comment_recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = recyclerView.childCount
                totalItemCount = adapter.itemCount
                firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                // A reload needs isLoading() to be false and a next page. Example: total 20,
                // visible 5, first 12 gives 15 ≤ 15, so it triggers; a null isLoading() throws.
                if (!presenter.isLoading()!! && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    if (presenter.getNextPage() != null) {
                        presenter.refreshComments()
                    }
                }
            }
        })

        //새로고침
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            // Pull-to-refresh reloads comments from the start, and showContent stops the spinner.
            override fun onRefresh() {
                presenter.resetComments()

            }
        })


        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener { v -> onBackPressed() }

        findViewById<RelativeLayout>(ViewIds.register_comment_layout).setOnClickListener(object : DebouncedClickListener() {

            override fun onClick(view: View) {
            // Clicks that come sooner than intervalMillis after the last recorded click are
            // ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                return
            }
            recordClickTime()
            //앞뒤 공백 제거
            var replyText = findViewById<EditText>(ViewIds.comment_edit_text).text
                .toString().trim { it <= ' ' }

            // In reply mode the "@" and nickname (replyNickname.length + 1 characters) are cut off
            // and the remainder is trimmed. For example, "@kim hello" becomes "hello".
            if (replyTargetId != null) {
                val cutOffReplyNick =
                    replyText.substring(replyNickname.length + 1).trim { it <= ' ' }
                replyText = cutOffReplyNick
            }
            // replyTargetId is null here when the comment is not a reply.
            presenter.replyToComment(replyText, replyTargetId)
            setRefreshing(true)
            }
        })
        //댓글쓰기 글자수 제한
        findViewById<EditText>(ViewIds.comment_edit_text).addTextChangedListener(commentTextWatcher)
    }

    override fun onResume() {
        super.onResume()
   }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity so the presenter no longer calls back into a destroyed view.
        presenter.detachView()
    }
}
