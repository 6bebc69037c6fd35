/*
 * Profile screen for the user whose id arrives in the intent extra "userId", with a tabbed pager,
 * level and role badges, statistics and a follow toggle. onCreate checks the id, attaches this
 * view and a UserInfoModel to UserInfoPresenter, and picks a four-tab pager for the signed-in
 * user's own profile or a two-tab pager whose fragments receive the userId. It then calls
 * loadData, and the UserInfoCallback overrides onUserInfoLoaded and onUserInfoUpdated fill the
 * header and register the click handlers for the statistics. isMyProfile decides which pager,
 * follow button and menu rows appear. isFollowed is shared by the statistics callback, the follow
 * button handler and updateFollowState.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.FollowActivity
import synorio.mindcafe.ui.view.ProfileActivity
import synorio.mindcafe.ui.view.myspace.fragment.MyCommentFragment
import synorio.mindcafe.ui.view.myspace.fragment.MyPostitFragment
import synorio.mindcafe.ui.view.myspace.fragment.MyStoryFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.BookmarkedStoryFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.fragment.PostItFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.fragment.StoryFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.model.UserInfoModel
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.presenter.UserInfoPresenter
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.view.UserInfoCallback
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.response.DiagnosisStatsResponse
import synorio.mindcafe.volley.response.UserResponse2

import com.google.android.material.tabs.TabLayout

class UserInfoActivityKt : BaseActivity(), UserInfoCallback {

    /**
     * Activity reference used as the Dialog context inside the more-menu click handler.
     */
    private val activity = this
    /**
     * story, postit, comment and bookmark (0 to 3) index MainPagerAdapter, while aiTabIndex and
     * summaryTabIndex (0 and 1) index SubPagerAdapter, so the two sets share the values 0 and 1.
     */
    private val storyTabIndex = 0
    private val aiTabIndex = 0
    private val postitTabIndex = 1
    private val commentTabIndex = 2
    private val bookmarkTabIndex = 3
    private val summaryTabIndex = 1

    /**
     * Created with the activity but attached in onCreate only after a userId has been found.
     */
    val presenter = UserInfoPresenter()

    /**
     * Set only from the "userId" intent extra; SubPagerAdapter passes it to its fragments and the
     * follow handlers pass it to FollowActivity as "m_id".
     */
    var userId: String? = null
        private set

    /**
     * True when userId equals the id returned by UserProperties.getUserId, i.e. the profile being
     * shown is the signed-in user's own.
     */
    var isMyProfile = false
        private set
    /**
     * Seeded from the server in onUserInfoUpdated and then flipped locally on each accepted tap of
     * the follow button.
     */
    var isFollowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_user_info)
        if (intent.getStringExtra("userId") != null) {
            userId = intent.getStringExtra("userId")
        }
        // Without an id the screen shows a toast and closes before the presenter is attached; the
        // finish override still plays the exit animation.
        if (userId == null) {
            Toast.makeText(this, "사용자 정보가 없습니다", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        presenter.attachView(this)
        // The model receives the same userId the rest of this screen uses, which is non-null
        // here.
        presenter.attachModel(UserInfoModel(this, presenter, userId))

        var pagerAdapter: FragmentPagerAdapter
        // Decides the pager adapter here, and later the menu rows and follow button visibility.
        isMyProfile = userId == UserProperties.getUserId(this)
        if (isMyProfile) {
            pagerAdapter = MainPagerAdapter(supportFragmentManager)
            // On the own profile the follow button is hidden, so its handler set in
            // onUserInfoUpdated is never reachable there.
            findViewById<ConstraintLayout>(ViewIds.follow_state_layout).visibility = View.GONE
        } else {
            pagerAdapter = SubPagerAdapter(supportFragmentManager)
            findViewById<ConstraintLayout>(ViewIds.follow_state_layout).visibility = View.VISIBLE
        }
        // The adapter must be set before setupWithViewPager so the TabLayout creates one tab per
        // page.
        findViewById<ViewPager>(ViewIds.view_pager).adapter = pagerAdapter
        findViewById<TabLayout>(ViewIds.tab_layout).setupWithViewPager(findViewById(ViewIds.view_pager))
        // Keeps up to three pages on each side of the current one alive, so once built all four
        // own-profile pages stay in memory.
        findViewById<ViewPager>(ViewIds.view_pager).offscreenPageLimit = 3

        // With SubPagerAdapter only tabs 0 and 1 exist, so getTabAt(2) and getTabAt(3) return null
        // and the safe calls skip those icons; in both modes tab 0 gets the story icon and tab 1
        // the post-it icon.
        findViewById<TabLayout>(ViewIds.tab_layout).getTabAt(storyTabIndex)?.setIcon(R.drawable.ic_glyph_tabs_story_activated)
        findViewById<TabLayout>(ViewIds.tab_layout).getTabAt(postitTabIndex)?.setIcon(R.drawable.ic_glyph_tabs_postit_activated)
        findViewById<TabLayout>(ViewIds.tab_layout).getTabAt(commentTabIndex)?.setIcon(R.drawable.ic_glyph_tabs_comment_activated)
        findViewById<TabLayout>(ViewIds.tab_layout).getTabAt(bookmarkTabIndex)?.setIcon(R.drawable.ic_glyph_tabs_bookmark_activated)

        // Runs after the pager and views exist; the header is filled by onUserInfoLoaded and
        // onUserInfoUpdated, each of which ends by hiding the loading bar.
        presenter.loadData()

        findViewById<ConstraintLayout>(ViewIds.back_button_layout).setOnClickListener {
            onBackPressed()
        }
        // A new menu dialog is built on every tap, so its row visibility always reflects the
        // current isMyProfile.
        findViewById<ConstraintLayout>(ViewIds.more_layout).setOnClickListener {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_user)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Own profile keeps only the edit row; other profiles keep block and report. Listeners
            // below are still attached to the hidden rows but cannot be tapped.
            if (isMyProfile) {
                dialog.findViewById<RelativeLayout>(ViewIds.exclude_layout).visibility = View.GONE
                dialog.findViewById<RelativeLayout>(ViewIds.report_user_layout).visibility = View.GONE
            } else {
                dialog.findViewById<RelativeLayout>(ViewIds.edit_layout).visibility = View.GONE
            }
            dialog.findViewById<RelativeLayout>(ViewIds.exclude_layout).setOnClickListener {
                presenter.blockUser()
                dialog.dismiss()
            }
            dialog.findViewById<RelativeLayout>(ViewIds.edit_layout).setOnClickListener {
                startActivity(Intent(this, ProfileActivity::class.java))
                dialog.dismiss()
            }
            // The menu is dismissed first and a separate report dialog is then built, so the two
            // are never shown together.
            dialog.findViewById<RelativeLayout>(ViewIds.report_user_layout).setOnClickListener {
                dialog.dismiss()
                val dialogReport = Dialog(this)
                dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogReport.setContentView(R.layout.dialog_withdrawal)
                dialogReport.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                dialogReport.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogReport.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener {
                    if (this.userId != null) {
                        // The reason is trimmed, so an input of only spaces counts as empty, shows
                        // a toast and leaves the report dialog open; any other text is sent with
                        // reportUser and the dialog closes.
                        val message = dialogReport.findViewById<EditText>(ViewIds.message_edit_text).text.toString().trim()
                        if(message.trim().toString().isNotEmpty()) {
                            presenter.reportUser(this.userId!!, message)
                            dialogReport.dismiss()
                        } else Toast.makeText(
                            this,
                            "신고 사유를 작성해 주시기 바랍니다.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // With no id the report cannot be sent, so the dialog is closed after the
                        // toast.
                        Toast.makeText(this, "해당 유저를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show()
                        dialogReport.dismiss()
                    }
                }
                dialogReport.findViewById<TextView>(ViewIds.negative_text_view).setOnClickListener(
                    DismissDialogOnClickListener(dialogReport)
                )
                dialogReport.show()
            }
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Every fragment currently held by supportFragmentManager, including the pager fragments, gets
     * every result, so each must check requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fm = supportFragmentManager
        for (f in fm.fragments) {
            f.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Exit animation is applied after super.finish so it replaces the default close transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * Shows a transparent-background info dialog with the given title and body; its confirm text
     * dismisses it through DismissDialogClickListener.
     */
    fun showInfoDialog(title: String, subTitle: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_info)
        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val titleTextView = dialog.findViewById<TextView>(R.id.title_text_view)
        val subTitleTextView = dialog.findViewById<TextView>(R.id.content_text_view)
        val confirmTextView = dialog.findViewById<TextView>(R.id.confirm_text_view)
        titleTextView.text = title
        subTitleTextView.text = subTitle
        confirmTextView.setOnClickListener(DismissDialogClickListener(dialog))
        dialog.show()
    }

    override fun showLoading() {
        findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
    }

    /**
     * If the response has no user, nothing is filled and only the loading bar is hidden.
     */
    override fun onUserInfoLoaded(userResponse: UserResponse2) {
        val userInfo = userResponse.user
        val pointLevel = userInfo?.pointLevel
        // An account counts as AI only when botFlag is exactly 1; a null flag or any other value
        // is a regular account.
        val isAiAccount = userInfo?.botFlag != null && userInfo?.botFlag == 1
        if (userInfo != null) {
            if (pointLevel != null) {
                val subLevel = pointLevel.pointSubLevel
                val levelNumberTextView = findViewById<TextView>(R.id.user_level_number_text_view)
                // Shows the sub-level with a "Lv." prefix, e.g. sub-level 7 gives "Lv.7".
                levelNumberTextView.text = StringBuilder().append("Lv.").append(subLevel)
                val levelIconImageView = findViewById<ImageView>(R.id.user_level_icon_image_view)
                // AI accounts swap the level icon background for the AI profile image and hide the
                // icon, skipping the level-range icons.
                if (isAiAccount) {
                    findViewById<ConstraintLayout>(R.id.user_level_icon_background_layout).setBackgroundResource(R.drawable.ic_ai_profile)
                    levelIconImageView.visibility = View.GONE
                } else {
                    // Sub-levels map to icons in bands of five: 0 to 5 seed, 6 to 10 sprout, 11 to
                    // 15 leaf, 16 to 20 branch, 21 to 25 fruit; anything else, including 30 or -1,
                    // falls through to tree.
                    if (subLevel in 0..5) levelIconImageView.setImageResource(R.drawable.ic_lv_seed) else if (subLevel in 6..10) levelIconImageView.setImageResource(
                        R.drawable.ic_lv_sprout
                    ) else if (subLevel in 11..15) levelIconImageView.setImageResource(R.drawable.ic_lv_leaf) else if (subLevel in 16..20) levelIconImageView.setImageResource(
                        R.drawable.ic_lv_branch
                    ) else if (subLevel in 21..25) levelIconImageView.setImageResource(R.drawable.ic_lv_fruit) else levelIconImageView.setImageResource(
                        R.drawable.ic_lv_tree
                    )
                }
                val levelNameTextView = findViewById<TextView>(R.id.user_level_name_text_view)
                levelNameTextView.text = pointLevel.pointLevelName
            }
            // When roleString is null the badge keeps its layout visibility; otherwise it is
            // hidden first and shown only for a matching role.
            if (userInfo.roleString != null) {
                val roleTypeTextView = findViewById<TextView>(ViewIds.role_type_text_view)
                roleTypeTextView.visibility = View.GONE
                // Roles match case-insensitively, so "Listener" and "LISTENER" both get the
                // listener badge.
                if (userInfo.roleString.equals("listener", ignoreCase = true)) {
                    roleTypeTextView.visibility = View.VISIBLE
                    roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                    roleTypeTextView.text = resources.getString(R.string.listener)
                } else if (userInfo.roleString.equals("admin", ignoreCase = true)) {
                    roleTypeTextView.visibility = View.VISIBLE
                    roleTypeTextView.setBackgroundResource(R.drawable.admin_badge_background)
                    roleTypeTextView.text = resources.getString(R.string.admin)
                } else if (isAiAccount) {
                    roleTypeTextView.visibility = View.VISIBLE
                    roleTypeTextView.setBackgroundResource(R.drawable.ai_badge_background)
                    roleTypeTextView.text = "AI 댓글봇"
                }
            }
            val nicknameTextView = findViewById<TextView>(ViewIds.nickname_text_view)
            // A missing nickname falls back to the unknown string, which the statistics dialogs
            // later read back from this view.
            if (userInfo.nickname != null) nicknameTextView.text = userInfo.nickname else nicknameTextView.text =
                resources.getString(R.string.unknown)
            val psyTypeList = userInfo.psychologicalTypes
            val psyTypeTextView = findViewById<TextView>(ViewIds.tendency_text_view)
            // Each type is written as "#name " in list order, so types A and B give "#A #B " with
            // a trailing space; a null or empty list hides the view.
            if (psyTypeList != null && psyTypeList.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                for (psyType in userInfo.psychologicalTypes) {
                    stringBuilder.append("#").append(psyType.name).append(" ")
                }
                psyTypeTextView.text = stringBuilder.toString()
            } else psyTypeTextView.visibility = View.GONE
            // AI profiles lose the more menu, so they cannot be blocked or reported from here, and
            // show an AI info panel instead.
            if (isAiAccount) {
                (findViewById<ConstraintLayout>(ViewIds.more_layout)).visibility = View.GONE
                (findViewById<ConstraintLayout>(ViewIds.ai_layout)).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ai_detail_image_view)
                    .setOnClickListener {
                        val dialog = TitleDialog(this)
                        val title = getString(R.string.dialog_about_ai_title)
                        dialog.showTitle(title)
                        val content = dialog.findViewById<TextView>(ViewIds.message_text_view)
                        content.text = this.getString(R.string.dialog_about_ai_content)
                        (dialog.findViewById<TextView>(ViewIds.positive_text_view)).text = "닫기"
                        (dialog.findViewById<TextView>(ViewIds.negative_text_view)).visibility =
                            View.GONE
                        // Only the positive button stays visible, relabelled as close, and it
                        // dismisses through DismissDialogOnClickListener2.
                        dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            .setOnClickListener(DismissDialogOnClickListener2(dialog))
                        // Non-cancelable, so the close button is the way out of this dialog.
                        dialog.setCancelable(false)
                        dialog.show()
                    }
            }
        }
        hideLoading()
    }

    /**
     * Handlers here are registered on each call, replacing any set by an earlier call.
     */
    override fun onUserInfoUpdated(response: DiagnosisStatsResponse) {
        findViewById<TextView>(ViewIds.tendency_count_text_view).text = response.diagSimilarRate
        // targetAgreeNum must parse as an integer or parseInt throws; integer division truncates,
        // so 1500 shows "1k", 12999 shows "12k" and 999 stays "999".
        var empathy = response.targetAgreeNum
        // Counts of a thousand or more are shown in thousands with a "k" suffix
        if (Integer.parseInt(empathy) >= 1000) empathy = (Integer.parseInt(empathy) / 1000).toString() + "k"
        findViewById<TextView>(ViewIds.empathy_count_text_view).text = empathy
        findViewById<TextView>(ViewIds.follower_count_text_view).text = response.targetFollowerNum
        findViewById<TextView>(ViewIds.followee_count_text_view).text = response.targetFollowingNum
        // Only the exact value "Y" means followed; any other value, including null, means not
        // followed.
        isFollowed = response.targetFollowingYn == "Y"
        updateFollowState(isFollowed)
        // Both info dialogs read the nickname view at tap time, so they use whatever
        // onUserInfoLoaded wrote there.
        findViewById<ConstraintLayout>(ViewIds.tendency_layout).setOnClickListener {
            showInfoDialog(
                "나와 성향 일치율",
                "'나를 찾아서' 검사 결과에 따른\n나와 " +
                        findViewById<TextView>(ViewIds.nickname_text_view).text + " 님의 성향 일치율"
            )
        }
        findViewById<ConstraintLayout>(ViewIds.empathy_layout).setOnClickListener {
            showInfoDialog(
                "공감받은 수",
                findViewById<TextView>(ViewIds.nickname_text_view).text.toString()
                        + "님이 하늘정원에서\n활동하며 받은 모든 공감 수"
            )
        }
        // FollowActivity receives the profile id as "m_id"; type "0" is used here for the follower
        // list and "1" below for the followee list.
        findViewById<ConstraintLayout>(ViewIds.follower_layout)
            .setOnClickListener {
                val i = Intent(this@UserInfoActivityKt, FollowActivity::class.java)
                i.putExtra("m_id", userId)
                i.putExtra("type", "0")
                startActivity(i)
            }
        findViewById<ConstraintLayout>(ViewIds.followee_layout)
            .setOnClickListener {
                val i = Intent(this@UserInfoActivityKt, FollowActivity::class.java)
                i.putExtra("m_id", userId)
                i.putExtra("type", "1")
                startActivity(i)
            }
        // The follow button's handler does the state change optimistically, before any server
        // reply.
        findViewById<ConstraintLayout>(ViewIds.follow_state_layout).setOnClickListener(
            object : DebouncedClickListener() {
                override fun onClick(v: View) {
                    // Ignore repeated taps within the debounce interval
                    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) return
                    // The time is recorded before the update, so further taps inside the interval
                    // are dropped by the check above.
                    recordClickTime()
                    // Update the follower count locally before the request completes
                    var followerCount =
                        findViewById<TextView>(ViewIds.follower_count_text_view).text.toString()
                            .toInt()
                    // A followed user sends "n" and loses one follower, an unfollowed one sends
                    // "y" and gains one; e.g. 42 while followed becomes 41 with request "n".
                    val requestType: String
                    if (isFollowed) {
                        requestType = "n"
                        --followerCount
                    } else {
                        requestType = "y"
                        ++followerCount
                    }
                    findViewById<TextView>(ViewIds.follower_count_text_view).text =
                        followerCount.toString()
                    isFollowed = !isFollowed
                    updateFollowState(isFollowed)
                    // The request goes out after the count, flag and button have changed; nothing
                    // in this handler restores them.
                    presenter.updateFollowing(requestType)
                }
            })

        hideLoading()
    }

    /**
     * Switches the follow button's background, label and icon between the not-following look
     * (false) and the following look (true).
     */
    fun updateFollowState(state: Boolean) {
        if (!state) {
            findViewById<ConstraintLayout>(ViewIds.follow_state_layout).setBackgroundResource(R.drawable.follow_button_background)
            findViewById<TextView>(ViewIds.follow_state_text_view).text = "응원하기"
            findViewById<ImageView>(ViewIds.follow_state_image_view).setImageResource(R.drawable.ic_glyph_small_heart_white)
        } else {
            findViewById<ConstraintLayout>(ViewIds.follow_state_layout).setBackgroundResource(R.drawable.unfollow_button_background)
            findViewById<TextView>(ViewIds.follow_state_text_view).text = "응원하는 중"
            findViewById<ImageView>(ViewIds.follow_state_image_view).setImageResource(R.drawable.ic_glyph_small_checkmark_white)
        }
    }

    /**
     * Own-profile pager with four pages; its fragments receive no arguments.
     */
    inner class MainPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            // getCount limits positions to 0 to 3, which all match an index; any other position
            // would reach null!! and throw.
            return (if (position == storyTabIndex) MyStoryFragment() else if (position == postitTabIndex) MyPostitFragment() else if (position == commentTabIndex) MyCommentFragment() else if (position == bookmarkTabIndex) BookmarkedStoryFragment() else null)!!
        }

        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * Pager for another user's profile with two pages, StoryFragment at 0 and PostItFragment at 1.
     */
    inner class SubPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment? = if (position == aiTabIndex) StoryFragment() else if (position == summaryTabIndex) PostItFragment() else null
            // The id travels as fragment arguments under "userId", which the fragment manager
            // keeps when fragments are recreated.
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment!!.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            // Only two pages, so positions 0 and 1 are the only ones getItem receives.
            return 2
        }
    }
}
