/*
 * Shows the post-it board: a pinned question with its description and a live countdown, a paged
 * list of answers, and a button for writing a new answer. onCreate wires a PageController to this
 * activity as its view, to a PagePresenter, and to a PostitAdapter that acts as both listener and
 * data source. The controller then calls back into the PageView methods here. showOption fills the
 * question header and starts a Handler that ticks once a second until the deadline, and onPause
 * and onResume stop and restart that tick. Reaching the bottom of the scroll view requests the
 * next page, and a successful answer from the edit dialog reloads the list.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.postit.view

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.RegisterEmailActivity
import synorio.mindcafe.ui.view.dialog2.PostitEditDialog
import synorio.mindcafe.ui.view.postit.adapter.PostitAdapter
import synorio.mindcafe.ui.view.page.contract.PageView
import synorio.mindcafe.ui.view.page.presenter.PagePresenter
import synorio.mindcafe.ui.view.page.view.PageController
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.EventPeriod
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Acts as the PageView for the controller, which drives the loading, empty and content states and
 * hands over the current question through showOption.
 */
class PostitActivity : BaseActivity(), PageView {

    /**
     * Assigned in onCreate before any other use, and most methods dereference it with !!, so a
     * call before onCreate throws.
     */
    var presenter: PageController? = null
        private set
    /**
     * Stays null until showOption runs, so ticks posted before that, such as the one in the first
     * onResume, never happen.
     */
    var countdownHandler: Handler? = null
        private set
    /**
     * Holds the question title from the last showOption and is passed to the edit dialog as its
     * hint. It may be null if showOption has not run or the title was null.
     */
    var questionText: String? = null
        private set
    /**
     * Holds the id from the last showOption and is passed to the edit dialog as its board id.
     */
    var questionWriter: String? = null
        private set
    /**
     * Time left until the question's timeTo, in milliseconds. While it is null the tick handler
     * ignores messages.
     */
    private var remainingMillis: Long? = null

    /**
     * Reloads the list through the controller. It is called after the edit dialog reports a
     * successful registration.
     */
    fun refreshList() {
        presenter!!.loadPage(false, true)
    }

    /**
     * Each message with code 11 subtracts one second, redraws the label and posts the next message
     * one second later. The chain ends once the time left reaches zero or below.
     */
    fun initCountdownHandler() {
        countdownHandler = Handler(Handler.Callback { message: Message ->
            if (message.what == 11 && remainingMillis != null) {
                // 남은시간 감소
                remainingMillis = remainingMillis!! - 1000
                // 마감
                if (remainingMillis == 0L || remainingMillis!! < 0) {
                    // Once the deadline passes, nothing is rescheduled and the label keeps its
                    // last drawn value.
                    countdownHandler?.removeMessages(11)
                    return@Callback false
                }

                // 남은시간 표시 업데이트
                val remainingMillis = remainingMillis!!
                // The value is split with integer division. For example, 90061000 ms gives 25
                // hours / 24 = 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1
                // second.
                val remainingDay  = (remainingMillis / 3600000 / 24).toInt()
                val remainingHour = (remainingMillis / 3600000 % 24).toInt()
                val remainingMinute = (remainingMillis / 60000 % 60).toInt()
                val remainingSecond = (remainingMillis / 1000).toInt() % 60
                val builder = StringBuilder()
                    .append("남은시간").append(" ")
                // Leading zero units are dropped. Once the days reach 0, the label starts at
                // hours, then at minutes, and then shows seconds only.
                if (remainingDay != 0) {
                    builder.append(remainingDay).append(getString(R.string.remain_day)).append(" ")
                        .append(remainingHour).append(getString(R.string.remain_hour)).append(" ")
                        .append(remainingMinute).append(getString(R.string.remain_minute)).append(" ")
                        .append(remainingSecond).append(getString(R.string.remain_second))
                } else if (remainingHour != 0) {
                    builder.append(remainingHour).append(getString(R.string.remain_hour))
                        .append(" ").append(remainingMinute).append(getString(R.string.remain_minute))
                        .append(" ").append(remainingSecond).append(getString(R.string.remain_second))
                } else if (remainingMinute != 0) {
                    builder.append(remainingMinute).append(getString(R.string.remain_minute))
                        .append(" ").append(remainingSecond).append(getString(R.string.remain_second))
                } else {
                    builder.append(remainingSecond).append(getString(R.string.remain_second))
                }
                val remainTimeTextView = findViewById<TextView>(ViewIds.remain_time_text_view)
                remainTimeTextView.text = builder

                // Any pending tick is removed before the next is posted, so at most one tick stays
                // queued on this handler.
                countdownHandler?.removeMessages(11)
                countdownHandler?.sendEmptyMessageDelayed(11, 1000)
            }
            return@Callback false
        })
    }



    /**
     * Also stops the pull-to-refresh spinner, so a swipe-triggered refresh ends its indicator when
     * loading finishes. showLoading does not start that spinner.
     */
    override fun hideLoading() {
        val loadingBarLayout = findViewById<RelativeLayout>(ViewIds.loading_bar_layout)
        loadingBarLayout.visibility = View.GONE
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showLoading() {
        val loadingBarLayout = findViewById<RelativeLayout>(ViewIds.loading_bar_layout)
        loadingBarLayout.visibility = View.VISIBLE
    }

    /**
     * The blank layout is the empty-state view, so showContent and showEmpty only toggle its
     * visibility.
     */
    override fun showContent() {
        val blankLayout = findViewById<RelativeLayout>(ViewIds.blank_layout)
        blankLayout.visibility = View.GONE
    }

    override fun showEmpty() {
        val blankLayout = findViewById<RelativeLayout>(ViewIds.blank_layout)
        blankLayout.visibility = View.VISIBLE
    }

    /**
     * Pairs with the start animation in onCreate, so leaving the screen plays the end animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)

        setContentView(R.layout.activity_postit)

        val floatingActionButton = findViewById<FloatingActionButton>(ViewIds.floating_action_button)
        floatingActionButton.setImageResource(R.drawable.ic_pencil)

        // The controller must exist before the presenter and adapter are built, because both
        // receive it.
        presenter = PageController()
        presenter!!.setView(this)

        val pagePresenter = PagePresenter(this, presenter)
        presenter!!.setPresenter(pagePresenter)

        // The adapter is registered with the controller as both listener and data source before
        // the first refreshPage, so loaded data has somewhere to go.
        val postitAdapter = PostitAdapter(this, presenter, 8)
        presenter!!.setListener(postitAdapter)
        presenter!!.setDataSource(postitAdapter)

        val recyclerView = findViewById<RecyclerView>(ViewIds.postit_recycler_view)
        recyclerView.adapter = postitAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        // A zero change duration stops changed items from cross-fading when their rows are
        // rebound.
        val animator = recyclerView.itemAnimator
        if (animator != null) {
            animator.changeDuration = 0L
        }

        // The first load passes false, while the swipe-to-refresh handler below passes true.
        presenter!!.refreshPage(false)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            presenter!!.refreshPage(true)
        }

        val infoLayout = findViewById<RelativeLayout>(ViewIds.info_layout)
        // Opens an untitled info dialog whose confirm text only dismisses it.
        infoLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                val dialog = Dialog(this@PostitActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_info)
                // The transparent window background lets the dialog_info layout draw its own
                // shape.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val titleTextView = dialog.findViewById<TextView>(R.id.title_text_view)
                val contentTextView = dialog.findViewById<TextView>(R.id.content_text_view)
                val confirmTextView = dialog.findViewById<TextView>(R.id.confirm_text_view)

                titleTextView.text = "[" + this@PostitActivity.resources.getString(R.string.mind_post_it) + "]"
                contentTextView.text = "게시된 질문에 답하며\n스스로를 한번 돌아보세요.\n\n정해진 시간이 지나면\n포스팃이 다 떨어지고\n새로운 질문이 올라옵니다."

                confirmTextView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })

                dialog.show()
            }
        })

        // The open and close icons swap visibility with each other and show or hide the question
        // description. Only one icon is visible at a time, so each click flips the state.
        val openImageView = findViewById<ImageView>(ViewIds.open_image_view)
        openImageView.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                val openImageView = findViewById<ImageView>(ViewIds.open_image_view)
                openImageView.visibility = View.GONE

                val closeImageView = findViewById<ImageView>(ViewIds.close_image_view)
                closeImageView.visibility = View.VISIBLE

                // 주제설명 text 표시
                val questionExp = findViewById<TextView>(ViewIds.questionExp_text_view)
                questionExp.visibility = View.VISIBLE
            }
        })

        val closeImageView = findViewById<ImageView>(ViewIds.close_image_view)
        closeImageView.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                val openImageView = findViewById<ImageView>(ViewIds.open_image_view)
                openImageView.visibility = View.VISIBLE

                val closeImageView = findViewById<ImageView>(ViewIds.close_image_view)
                closeImageView.visibility = View.GONE

                // 주제설명 text 숨기기
                val questionExp = findViewById<TextView>(ViewIds.questionExp_text_view)
                questionExp.visibility = View.GONE
            }
        })

        val nestedScrollView = findViewById<NestedScrollView>(ViewIds.nested_scroll_view)
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (view.getChildAt(view.childCount - 1) != null) {
                // The bottom counts as reached when the scroll offset is at least the content
                // height minus the viewport height. The check also requires downward scrolling, so
                // upward scrolls near the end never trigger a load.
                if (scrollY >= view.getChildAt(view.childCount - 1).measuredHeight - view.measuredHeight && scrollY > oldScrollY) {
                    // bottom reached
                    if (!presenter!!.isLoading) {
                        presenter!!.loadPage(false, false)
                    }
                }
            }
        })

        val fab = findViewById<FloatingActionButton>(ViewIds.floating_action_button)
        fab.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                // On top of the listener's own debounce, a click within intervalMillis of
                // lastClickTime is dropped, and otherwise the click time is recorded before the
                // dialog opens.
                if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                    return
                }

                recordClickTime()

                // 포스트잇 질문 text, 작성자id(게시자id) 데이터 함께 넘겨주기
                val dialog = PostitEditDialog(this@PostitActivity)
                // questionText and questionWriter come from the last showOption call and may still
                // be null.
                dialog.setHint(questionText)
                dialog.setBoardId(questionWriter)
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        // A dismissal without a registered answer does nothing, and neither the
                        // list nor the prompt is affected.
                        if ((dialog as PostitEditDialog).isRegistered) {
                            // The sign-up prompt appears only for users whose auth method is
                            // "device" and who have not yet been shown the account-loss message.
                            if ("device" == UserProperties.getAuthMethod(this@PostitActivity) && !UserProperties.isAccountLossMessageShown(
                                    this@PostitActivity
                                )
                            ) {
                                val titleDialog = TitleDialog(this@PostitActivity)
                                titleDialog.showTitle("회원가입하고 내 사용 정보를 지키세요.")
                                val messageTextView =
                                    titleDialog.findViewById<TextView>(ViewIds.message_text_view)
                                messageTextView.text =
                                    "마카님은 회원가입을 하지 않은 상태입니다. 앱을 새로 설치할 경우 로그인이 불가하며, 작성하신 사연, 댓글, 마인드포스팃 등의 사용 정보가 유실될 수 있습니다."
                                val positiveTextView =
                                    titleDialog.findViewById<TextView>(ViewIds.positive_text_view)
                                positiveTextView.text = "회원가입 하기"
                                val negativeTextView =
                                    titleDialog.findViewById<TextView>(ViewIds.negative_text_view)
                                negativeTextView.text = "다음에 하기"
                                val finalTitleDialog = titleDialog
                                titleDialog.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener(object :
                                    View.OnClickListener {
                                    override fun onClick(view: View) {
                                        startActivity(
                                            Intent(
                                                this@PostitActivity,
                                                RegisterEmailActivity::class.java
                                            )
                                        )
                                        finalTitleDialog.dismiss()
                                    }
                                })
                                val finalTitleDialog1 = titleDialog
                                titleDialog.findViewById<TextView>(ViewIds.negative_text_view).setOnClickListener(object :
                                    View.OnClickListener {
                                    override fun onClick(view: View) {
                                        finalTitleDialog1.dismiss()
                                    }
                                })
                                // Every dismissal, through either button, sets the flag checked
                                // above, so later registrations skip this prompt.
                                titleDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface) {
                                        UserProperties.setAccountLossMessageShown(
                                            this@PostitActivity,
                                            true
                                        )
                                    }
                                })
                                // Setting the dialog as not cancelable leaves the two buttons as
                                // the only way to close it.
                                titleDialog.setCancelable(false)
                                titleDialog.show()
                            }
                            // Runs whether or not the prompt was shown, so the new answer appears
                            // in the list.
                            refreshList()
                        }
                    }
                })
                dialog.show()
            }
        })

        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                this@PostitActivity.onBackPressed()
            }
        })
    }

    /**
     * Detaches this view from the controller so later callbacks do not reach a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter!!.detachView()
    }

    /**
     * Stops the countdown while the screen is not visible. Time keeps passing, but remainingMillis
     * is not reduced until ticks resume.
     */
    override fun onPause() {
        super.onPause()
        if (countdownHandler?.hasMessages(11) == true) {
            countdownHandler?.removeMessages(11)
        }
    }

    /**
     * Restarts the tick one second after resuming. It does nothing before showOption has created
     * the handler.
     */
    override fun onResume() {
        super.onResume()
        countdownHandler?.sendEmptyMessageDelayed(11, 1000)
    }

    /**
     * A non-null option shows the question header, countdown and write button. A null option
     * switches to the empty state and hides the button and header.
     */
    override fun showOption(option: EventPeriod?) {
        if (option != null) {
            // A fresh handler is created on every call, so it has no queued messages and the check
            // below always sends the first tick at once.
            initCountdownHandler()

            // Question Writer
            if (option.id != null) {
                questionWriter = option.id!!
            }

            // 질문리스트 top 고정 question
            if (option.title != null) {
                val questionTextView = findViewById<TextView>(ViewIds.question_text_view)
                questionTextView.text = option.title
                questionText = option.title
            }

            // 질문리스트 top 고정 question_exp
            if (option.description != null) {
                val questionExp = findViewById<TextView>(ViewIds.questionExp_text_view)
                questionExp.text = option.description
            }

            // 질문리스트 top 고정 남은시간
            if (option.timeTo != null) {
                // If timeTo is null, remainingMillis keeps its previous value, or stays null so
                // the ticks are ignored.
                remainingMillis = option.timeTo!! - System.currentTimeMillis()
            }
            if (!countdownHandler!!.hasMessages(11)) {
                countdownHandler!!.sendEmptyMessage(11)
            }
            showContent()

            val questionInfoLayout = findViewById<LinearLayout>(ViewIds.question_info_layout)
            questionInfoLayout.visibility = View.VISIBLE

            // 질문리스트 새질문 게시 버튼 표시
            val blankTextView = findViewById<TextView>(ViewIds.blank_text_view)
            // Sets the text that the blank layout displays whenever showEmpty makes it visible
            // while a question is active.
            blankTextView.setText(R.string.postit_list_is_empty)
            val floatingActionButton = findViewById<FloatingActionButton>(ViewIds.floating_action_button)
            floatingActionButton.show()
        } else {
            // In this branch the blank layout keeps whatever text it had, because the empty-list
            // message is set only in the other branch.
            showEmpty()

            val floatingActionButton = findViewById<FloatingActionButton>(ViewIds.floating_action_button)
            floatingActionButton.hide()

            val questionInfoLayout = findViewById<LinearLayout>(ViewIds.question_info_layout)
            questionInfoLayout.visibility = View.GONE
        }
    }

}
