/*
 * Hosts the app's main screen, which puts one of several content fragments into a single body area
 * and switches them through a numbered menu, a bottom bar and a side drawer. selectMenu is the
 * hub: it keeps menuType and the category snapshot in step with selectedCategory, reshapes the
 * toolbar, builds an argument bundle, and calls showFragment to hide every known fragment and show
 * or add the chosen one. The presenter is created in onCreate before any of its calls and fills
 * the screen back through the MainView callbacks: category chips in showItems, a full-screen web
 * banner in showItem, and dialogs in showMessage and showError. Banner closes are stored in Realm
 * and read back by refreshBanners to leave out recently closed banners. Back presses go through a
 * fixed chain of checks that ends in a review prompt or a press-twice-to-exit guard.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.annotation.TargetApi
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.TouchDelegate
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.launcher.MindproLauncher
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.ProfileActivity
import synorio.mindcafe.ui.view.SettingsActivity
import synorio.mindcafe.ui.view.findcounselor.FindCounselorFragment
import synorio.mindcafe.ui.view.dialog2.NoticeDialog
import synorio.mindcafe.ui.view.counseling.tabs.CounselingTabFragment
import synorio.mindcafe.ui.view.myspace.fragment.MySpaceFragment
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity
import synorio.mindcafe.ui.view.refactoring.main.presenter.MainViewDelegate
import synorio.mindcafe.ui.view.refactoring.main.requests.MainPresenter
import synorio.mindcafe.ui.view.refactoring.main.view.MainView
import synorio.mindcafe.ui.view.refactoring.maincontents.postit.view.PostitActivity
import synorio.mindcafe.ui.view.refactoring.maincontents.search.SearchFragmentKt
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryCategoryFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment
import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeActivityKt
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt
import synorio.mindcafe.util.AppFonts
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.NotificationAlarmScheduler
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.TranslatedName as Category
import synorio.mindcafe.volley.counseling.DocumentInfo

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import io.realm.Realm
import io.realm.RealmList

/**
 * The presenter calls back into the MainView methods overridden here. Each of these callbacks
 * touches views, so it relies on setContentView having run in onCreate.
 */
class MainActivity : BaseActivity(), MainView {
    private val activity = this
    /**
     * A single sheet instance is reused. showStoryEditSheet shows it, and dismissEditSheet closes
     * it only while its dialog exists and is showing.
     */
    private val editSheet = StoryEditBottomSheet()
    /**
     * Assigned in onCreate before any presenter call, so a callback or listener that runs earlier
     * would find it uninitialized.
     */
    lateinit var presenter: MainViewDelegate
        private set
    /**
     * Each content fragment is one long-lived instance, so showFragment only has to hide and show
     * them, and their state survives switching between menus.
     */
    val storyFragment = StoryCategoryFragment()
    val searchFragment = SearchFragmentKt()
    private val therapyFragment = CounselingTabFragment()
    private val consultFragment = FindCounselorFragment()
    val profileFragment = MySpaceFragment()
    /**
     * Unlike the other fragments, this one is swapped for a fresh instance each time menu 4 is
     * selected, so callers have to read the property again rather than keep the old reference.
     */
    var pagingFragment = StoryListPagingFragment()
        private set
    /**
     * True only for the window after a first exit back press. exitHandler clears it after the
     * delay, and setExitPending lets other code set it directly.
     */
    private var exitPending: Boolean = false
    /**
     * Any message to this handler just clears exitPending. onBackPressed posts message 0 with a
     * 3000 ms delay and removes it again when the second press finishes the activity.
     */
    private val exitHandler = Handler(Handler.Callback {
        exitPending = false
        false
    })
    /**
     * Stays null until showItems runs, which is why each use checks for null first.
     */
    private var bottomSheet: BottomSheetBehavior<LinearLayoutCompat>? = null // 카테고리영역
    /**
     * Only the value 1 has an effect: selectMenu(3) then adds it to the therapy fragment's bundle.
     * onCreate sets it when the intent carries a findCounselor extra.
     */
    private var page: Int = 0
    /**
     * Set by showItem from the banner being shown, and read by the close handler when it stores
     * the banner as closed.
     */
    private var bannerId: String? = null
    /**
     * Toggled by the banner check box. When it is true at close time, the banner id is saved so
     * that refreshBanners leaves it out for a while.
     */
    private var bannerChecked: Boolean = false
    /**
     * Rebuilt in every onStart and unregistered in onStop, so it is only initialized once the
     * activity has started.
     */
    lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * The category id picked from the chips, or null when the all chip is picked. selectMenu
     * compares it with categoryId to decide whether the screen needs rebuilding.
     */
    var selectedCategory: String? = null
    var categoryName = "모든 사연"
    /**
     * The menu selectMenu last built. The values used in this file are 0 to 7, and each maps to a
     * fragment in selectMenu's when.
     */
    var menuType: Int = 0
        private set
    /**
     * The value of selectedCategory at the last rebuild. The bundle carries this copy, not the
     * live field.
     */
    private var categoryId: String? = null
    /**
     * Set to "therapy", "cheering" or "default" by the chip that is picked, or from outside
     * through setStoryType. It is passed to fragments in the bundle.
     */
    private var storyType: String? = null

    /**
     * Runs once, after the splash delay set in onCreate. It takes the splash layout off screen and
     * unlocks the drawer, which onCreate locked closed so it could not open over the splash.
     */
    private val splashHandler = Handler(Handler.Callback
    {
        val fadeOut = AnimationUtils.loadAnimation(this@MainActivity, R.anim.fade_out)
        fadeOut.duration = 300
        fadeOut.fillAfter = true

        findViewById<RelativeLayout>(ViewIds.splash_layout).startAnimation(fadeOut)

        findViewById<RelativeLayout>(ViewIds.splash_layout).visibility = View.GONE
        findViewById<DrawerLayout>(ViewIds.main_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        false
    })

    /**
     * Keeps exactly one of the six known fragments visible in the body. It hides each one already
     * added, then shows the target, or adds it with its toString() as tag if it is not added yet.
     * All of this goes into one transaction, so the switch applies in a single step.
     */
    private fun showFragment(fragment: Fragment) {
        // An add still pending (e.g. from the same onCreate) lands first, for the isAdded checks.
        supportFragmentManager.executePendingTransactions()
        val transaction = supportFragmentManager.beginTransaction()

        if (storyFragment.isAdded) {
            transaction.hide(storyFragment)
        }
        if (searchFragment.isAdded) {
            transaction.hide(searchFragment)
        }
        if (consultFragment.isAdded) {
            transaction.hide(consultFragment)
        }
        if (therapyFragment.isAdded) {
            transaction.hide(therapyFragment)
        }
        if (profileFragment.isAdded) {
            transaction.hide(profileFragment)
        }
        if (pagingFragment.isAdded) {
            transaction.hide(pagingFragment)
        }

        // A fragment selectMenu has just created, such as a new paging fragment, is not added yet,
        // so it goes through the add branch.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fragment_body_layout, fragment, fragment.toString())
        }

        transaction.commit()
    }

    /**
     * Wires the search bar. The search button and the Enter key both run searchWithInput, and the
     * back button clears the text and returns the search fragment to its home view.
     */
    private fun setupSearchListeners() {
        // search_button_layout
        findViewById<RelativeLayout>(ViewIds.search_button_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                searchWithInput()
            }
        })

        // search_back_button_layout
        findViewById<RelativeLayout>(ViewIds.search_back_button_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<EditText>(ViewIds.search_edit_text).setText("")
                searchFragment.showSearchHome()
            }
        })

        // edit_text OnKeyListener
        findViewById<EditText>(ViewIds.search_edit_text).setOnKeyListener(object : View.OnKeyListener {
            // Enter runs the search only on ACTION_DOWN but returns true for both down and up, so
            // the key never reaches the edit text as a newline. Other keys return what the
            // activity's onKeyUp returns.
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            searchWithInput()
                        }
                        return true
                    }
                    KeyEvent.KEYCODE_UNKNOWN -> return true
                    else -> return super@MainActivity.onKeyUp(keyCode, event)
                }
            }
        })
    }

    /**
     * Works out which banners to leave out, then asks the presenter for one. Stored close records
     * older than 259,200,000 ms are deleted, and the ids of newer ones are collected. For example,
     * a banner closed one day ago (86,400,000 ms) stays excluded, while one closed four days ago
     * is deleted and can show again.
     */
    private fun refreshBanners() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val userToRemove = realm.where(DocumentInfo::class.java).findAll()
        val ids = ArrayList<String>()
        for (documentInfo in userToRemove) {
            val extra = System.currentTimeMillis()
            val current = documentInfo.extraTime!!

            // banners closed more than three days ago are shown again
            if (extra - current > 259200000) {
                documentInfo.deleteFromRealm()
            } else {
                ids.add(documentInfo.id)
            }
        }
        realm.copyToRealm(userToRemove)
        realm.commitTransaction()
        realm.close()

        // The presenter gets null rather than an empty array when nothing is to be excluded.
        var excludes: Array<String>? = null
        if (ids.isNotEmpty()) {
            excludes = ids.toTypedArray()
        }

        presenter.loadBanner(excludes)
    }

    /**
     * Reads whatever is in the search box, which may be empty, and hands it to the search fragment
     * unchanged.
     */
    private fun searchWithInput() {
        val editText = findViewById<EditText>(ViewIds.search_edit_text)
        val input = editText?.text.toString()
        searchFragment.search(input)
    }

    /**
     * Shows one bottom bar icon in white and the rest in gray. Menus 1, 2, 4, 5 and 6 all
     * highlight the story icon, 3 highlights counseling, 7 highlights search and 0 highlights my
     * page. Any other value leaves the icons as they are.
     */
    private fun updateBottomNavIcons(menu: Int) {
        when (menu) {
            0 -> {
                // storyImageView
                findViewById<ImageView>(ViewIds.story_image_view).setImageResource(R.drawable.ic_bottom_navigation_story_gray)
                // searchImageView
                findViewById<ImageView>(ViewIds.search_image_view).setImageResource(R.drawable.ic_bottom_navigation_search_gray)
                // counselingImageView
                findViewById<ImageView>(ViewIds.counseling_image_view).setImageResource(R.drawable.ic_bottom_navigation_therapy_gray)
                // myPageImageView
                findViewById<ImageView>(ViewIds.my_page_image_view).setImageResource(R.drawable.ic_bottom_navigation_my_page_white)
            }

            1, 2, 4, 5, 6 -> {
                // storyImageView
                findViewById<ImageView>(ViewIds.story_image_view).setImageResource(R.drawable.ic_bottom_navigation_story_white)
                // searchImageView
                findViewById<ImageView>(ViewIds.search_image_view).setImageResource(R.drawable.ic_bottom_navigation_search_gray)
                // counselingImageView
                findViewById<ImageView>(ViewIds.counseling_image_view).setImageResource(R.drawable.ic_bottom_navigation_therapy_gray)
                // myPageImageView
                findViewById<ImageView>(ViewIds.my_page_image_view).setImageResource(R.drawable.ic_bottom_navigation_my_page_gray)
            }

            3 -> {
                // storyImageView
                findViewById<ImageView>(ViewIds.story_image_view).setImageResource(R.drawable.ic_bottom_navigation_story_gray)
                // searchImageView
                findViewById<ImageView>(ViewIds.search_image_view).setImageResource(R.drawable.ic_bottom_navigation_search_gray)
                // counselingImageView
                findViewById<ImageView>(ViewIds.counseling_image_view).setImageResource(R.drawable.ic_bottom_navigation_therapy_white)
                // myPageImageView
                findViewById<ImageView>(ViewIds.my_page_image_view).setImageResource(R.drawable.ic_bottom_navigation_my_page_gray)
            }

            7 -> {
                // storyImageView
                findViewById<ImageView>(ViewIds.story_image_view).setImageResource(R.drawable.ic_bottom_navigation_story_gray)
                // searchImageView
                findViewById<ImageView>(ViewIds.search_image_view).setImageResource(R.drawable.ic_bottom_navigation_search_white)
                // counselingImageView
                findViewById<ImageView>(ViewIds.counseling_image_view).setImageResource(R.drawable.ic_bottom_navigation_therapy_gray)
                // myPageImageView
                findViewById<ImageView>(ViewIds.my_page_image_view).setImageResource(R.drawable.ic_bottom_navigation_my_page_gray)
            }
        }
    }

    /**
     * Resets all five drawer entries to the unselected color and regular font, then makes at most
     * one of them the selected color and bold. Menu 7 and any unlisted value leave every entry
     * unselected.
     */
    private
    fun updateDrawerMenuIcons(menu: Int) {

        findViewById<ImageView>(ViewIds.drawer_profile_image_view).setImageResource(R.drawable.ic_my_page_dark_gray)
        findViewById<TextView>(ViewIds.drawer_profile_text_view).setTextColor(Color.parseColor("#868686"))
        findViewById<TextView>(ViewIds.drawer_profile_text_view).setTypeface(AppFonts.factory.getRegular(this), Typeface.NORMAL)

        findViewById<ImageView>(ViewIds.drawer_mindcafe_image_view).setImageResource(R.drawable.ic_story_dark_gray)
        findViewById<TextView>(ViewIds.drawer_mindcafe_text_view).setTextColor(Color.parseColor("#868686"))
        findViewById<TextView>(ViewIds.drawer_mindcafe_text_view).setTypeface(AppFonts.factory.getRegular(this), Typeface.NORMAL)
        findViewById<TextView>(ViewIds.drawer_mindcafe_sub_text_view).setTextColor(Color.parseColor("#868686"))

        findViewById<ImageView>(ViewIds.drawer_counseling_image_view).setImageResource(R.drawable.ic_therapy_dark_gray)
        findViewById<TextView>(ViewIds.drawer_counseling_text_view).setTextColor(Color.parseColor("#868686"))
        findViewById<TextView>(ViewIds.drawer_counseling_text_view).setTypeface(AppFonts.factory.getRegular(this), Typeface.NORMAL)

        findViewById<ImageView>(ViewIds.drawer_empathize_image_view).setImageResource(R.drawable.ic_heart_dark_gray)
        findViewById<TextView>(ViewIds.drawer_empathize_text_view).setTextColor(Color.parseColor("#868686"))
        findViewById<TextView>(ViewIds.drawer_empathize_text_view).setTypeface(AppFonts.factory.getRegular(this), Typeface.NORMAL)

        findViewById<ImageView>(ViewIds.drawer_followees_image_view).setImageResource(R.drawable.ic_support_dark_gray)
        findViewById<TextView>(ViewIds.drawer_followees_text_view).setTextColor(Color.parseColor("#868686"))
        findViewById<TextView>(ViewIds.drawer_followees_text_view).setTypeface(AppFonts.factory.getRegular(this), Typeface.NORMAL)

        // The drawer groups menus differently from the bottom bar. Menus 1, 2 and 6 highlight the
        // story entry, while 4 and 5 get entries of their own.
        if (menu == 0) {
            findViewById<ImageView>(ViewIds.drawer_profile_image_view).setImageResource(R.drawable.ic_my_page_green)
            findViewById<TextView>(ViewIds.drawer_profile_text_view).setTextColor(Color.parseColor("#3c9892"))
            findViewById<TextView>(ViewIds.drawer_profile_text_view).setTypeface(AppFonts.factory.getBold(this), Typeface.BOLD)
        } else if (menu == 1 || menu == 2 || menu == 6) {
            findViewById<ImageView>(ViewIds.drawer_mindcafe_image_view).setImageResource(R.drawable.ic_story_green)
            findViewById<TextView>(ViewIds.drawer_mindcafe_text_view).setTextColor(Color.parseColor("#3c9892"))
            findViewById<TextView>(ViewIds.drawer_mindcafe_text_view).setTypeface(AppFonts.factory.getBold(this), Typeface.BOLD)
            findViewById<TextView>(ViewIds.drawer_mindcafe_sub_text_view).setTextColor(Color.parseColor("#3c9892"))
        } else if (menu == 3) {
            findViewById<ImageView>(ViewIds.drawer_counseling_image_view).setImageResource(R.drawable.ic_therapy_green)
            findViewById<TextView>(ViewIds.drawer_counseling_text_view).setTextColor(Color.parseColor("#3c9892"))
            findViewById<TextView>(ViewIds.drawer_counseling_text_view).setTypeface(AppFonts.factory.getBold(this), Typeface.BOLD)
        } else if (menu == 4) {
            findViewById<ImageView>(ViewIds.drawer_empathize_image_view).setImageResource(R.drawable.ic_heart_green)
            findViewById<TextView>(ViewIds.drawer_empathize_text_view).setTextColor(Color.parseColor("#3c9892"))
            findViewById<TextView>(ViewIds.drawer_empathize_text_view).setTypeface(AppFonts.factory.getBold(this), Typeface.BOLD)
        } else if (menu == 5) {
            findViewById<ImageView>(ViewIds.drawer_followees_image_view).setImageResource(R.drawable.ic_support_green)
            findViewById<TextView>(ViewIds.drawer_followees_text_view).setTextColor(Color.parseColor("#3c9892"))
            findViewById<TextView>(ViewIds.drawer_followees_text_view).setTypeface(AppFonts.factory.getBold(this), Typeface.BOLD)
        }
    }




    /**
     * Despite its name, this only shows or hides the notice badge image. It is the same view the
     * onStart receiver toggles from the unread count.
     */
    override fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            val newImageView = findViewById<ImageView>(ViewIds.notice_new_image_view)
            newImageView.visibility = View.VISIBLE
        } else {
            val newImageView = findViewById<ImageView>(ViewIds.notice_new_image_view)
            newImageView.visibility = View.GONE
        }
    }

    /**
     * Loads the self-diagnosis only when AppConfig.isFirstCheck returns false. The banner close
     * paths and the mindpro link call it once the banner is gone.
     */
    override fun showSelfDiagnosis() {
        if (!AppConfig.isFirstCheck(this)) {
            presenter.loadSelfDiagnosis()
        }
    }



    /**
     * Rebuilds the toolbar and body for a menu, but only when the menu or the selected category
     * differs from the last rebuild. The drawer is closed either way. For example, choosing a
     * category chip and then tapping menu 1 again rebuilds, because categoryId no longer matches
     * selectedCategory.
     */
    fun selectMenu(menu: Int) {
        // menuType and categoryId are updated before the body is built, so the bundle and any
        // re-entrant call see the new values.
        if (menuType != menu || categoryId != selectedCategory) {
            updateBottomNavIcons(menu)
            updateDrawerMenuIcons(menu)

            menuType = menu
            categoryId = selectedCategory

            // Reset everything as well
            findViewById<RelativeLayout>(ViewIds.main_menu_layout).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.category_layout).isClickable = false
            findViewById<RelativeLayout>(ViewIds.notice_layout).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.top_search_layout).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.my_page_more_layout).visibility = View.GONE
            // Each rebuild starts from scroll plus enter-always flags with the bar expanded. Menus
            // 0 and 7 then replace these with no-scroll. The changed params only take effect when
            // they are assigned back after the when.
            val params = findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar_layout).layoutParams as AppBarLayout.LayoutParams
            findViewById<AppBarLayout>(ViewIds.app_bar_layout).setExpanded(true)
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS)

            // Every fragment gets the menu as "type", plus the category snapshot and story type.
            // Menu 3 overwrites the category with null, and adds "page" only when page is 1.
            val fragment: Fragment
            val bundle = Bundle()
            bundle.putInt("type", menu)
            bundle.putString("categoryId", categoryId)
            bundle.putString("storyType", storyType)

            when (menu) {
                1, 2, 5, 6 -> {
                    findViewById<RelativeLayout>(ViewIds.main_menu_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.notice_layout).visibility = View.VISIBLE

                    storyFragment.arguments = bundle
                    fragment = storyFragment
                    showFragment(fragment)
                }

                3 -> {
                    findViewById<RelativeLayout>(ViewIds.main_menu_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.category_layout).isClickable = false
                    findViewById<RelativeLayout>(ViewIds.notice_layout).visibility = View.VISIBLE

                    // Clearing categoryId here means that when a category is selected, the next
                    // selectMenu call will see a mismatch and rebuild. For example, with
                    // selectedCategory "5", a repeated selectMenu(3) still rebuilds.
                    categoryId = null
                    bundle.putString("categoryId", categoryId)
                    if (page == 1) {
                        bundle.putInt("page", page)
                    }

                    therapyFragment.arguments = bundle
                    fragment = therapyFragment
                    showFragment(fragment)
                }

                0 -> {
                    findViewById<RelativeLayout>(ViewIds.main_menu_layout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.my_page_more_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.category_layout).isClickable = false

                    profileFragment.arguments = bundle
                    fragment = profileFragment
                    showFragment(fragment)

                    // The profile view is shown fully expanded with no animation, and the
                    // no-scroll flag then keeps the bar from collapsing.
                    findViewById<AppBarLayout>(ViewIds.app_bar_layout).setExpanded(true, false)
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL)
                }

                4 -> {
                    findViewById<RelativeLayout>(ViewIds.main_menu_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.notice_layout).visibility = View.VISIBLE

                    // The old paging fragment is removed and a fresh one is created with the new
                    // bundle, so a changed category starts from a new list. The remove is still
                    // pending when showFragment runs; its executePendingTransactions applies it
                    // first.
                    if (pagingFragment.isAdded) {
                        supportFragmentManager.beginTransaction().remove(pagingFragment).commit()
                    }
                    pagingFragment = StoryListPagingFragment()
                    pagingFragment.arguments = bundle
                    fragment = pagingFragment
                    showFragment(fragment)
                }

                7 -> {
                    findViewById<RelativeLayout>(ViewIds.top_search_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.category_layout).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.category_layout).isClickable = false

                    searchFragment.arguments = bundle
                    fragment = searchFragment
                    showFragment(fragment)

                    findViewById<AppBarLayout>(ViewIds.app_bar_layout).setExpanded(true, false)
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL)
                }
            }
            // Assigning the params back is what applies the scroll flags set above.
            findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar_layout).layoutParams = params
        }

        // Runs even when nothing was rebuilt, so tapping the current menu in the drawer still
        // closes the drawer.
        findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
    }

    /**
     * Builds the category bottom sheet from the presenter's list. It wires the open and close
     * controls, adds the all chip and one chip per category to three groups, and keeps the groups
     * so that at most one chip is checked overall.
     */
    override fun showItems(categoryList: List<Category>) {
        // From here on, bottomSheet is non-null, and onBackPressed and the chip listeners can
        // collapse it.
        bottomSheet = BottomSheetBehavior.from(findViewById<LinearLayoutCompat>(ViewIds.bottom_sheet_layout))

        findViewById<LinearLayout>(ViewIds.category_layout)!!.visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.category_layout)!!.isClickable = true
        findViewById<LinearLayout>(ViewIds.category_layout)!!.setOnClickListener {
            if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
        val parent = findViewById<LinearLayout>(ViewIds.category_layout)!!.getParent() as View
        // The hit rect is read in a post so it is taken after layout. It is then widened by 70 px
        // on each side: a rect with left 100 and right 300 becomes 30 to 370, making the small
        // category control easier to tap.
        parent.post {
            val rect = Rect()
            findViewById<LinearLayout>(ViewIds.category_layout)!!.getHitRect(rect)
            rect.top -= 70
            rect.left -= 70
            rect.bottom += 70
            rect.right += 70
            parent.setTouchDelegate(
                TouchDelegate(rect, findViewById<LinearLayout>(ViewIds.category_layout)!!))
        }

        findViewById<ImageView>(ViewIds.close_image_view)!!.setOnClickListener { if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED }

        // BottomSheetStateListener is attached each time showItems runs.
        if (bottomSheet != null) bottomSheet!!.addBottomSheetCallback(BottomSheetStateListener())

        findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = true
        findViewById<Chip>(ViewIds.all_category_chip)!!.setTypeface(AppFonts.factory.getBold(this))
        // Choosing the all chip sets the category back to null and reloads with no filter, both on
        // the activity's paging fragment once it is added and on every paging fragment under
        // storyFragment.
        // It then moves the story fragment to its recommend tab, while a specific category moves
        // it to the latest tab.
        findViewById<Chip>(ViewIds.all_category_chip)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
                selectedCategory = null
                categoryName = "모든 사연"
                findViewById<TextView>(ViewIds.category_text_view)!!.text = categoryName

                findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.clearCheck()
                findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.clearCheck()
                findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.clearCheck()
                buttonView.setTypeface(AppFonts.factory.getBold(this))

                if (pagingFragment.isAdded) pagingFragment.reloadStories(null)
                storyFragment.selectRecommendTab()
                for (fragment in storyFragment.childFragmentManager.fragments) {
                    if (fragment is StoryListPagingFragment) {
                        fragment.reloadStories(null)
                    }
                }
            } else {
                buttonView.setTypeface(AppFonts.factory.getRegular(this))
            }
        }

        // Fits three chips per row. A 48 dp margin is converted to pixels and taken off the
        // display width, and the rest is divided by three. For example, 1080 px at 480 dpi gives a
        // margin of 144 px, so 936 / 3 = 312 px per chip.
        val display = windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        val displayMetrics = resources.getDisplayMetrics()
        val margin = (48 * (displayMetrics.densityDpi / 160f)) // default margin
        val screenWidth = size.x - margin
        val chipWidth = (screenWidth / 3).toInt()

        // An empty list leaves only the all chip. getId()!!.toInt() throws when an id is null or
        // not numeric.
        if (!categoryList.isEmpty()) {
            for (category in categoryList) {
                val categoryNo = category.getId()!!.toInt()

                // Ids below 1000 go to the therapy group. Exactly 1016 goes to the cheering group,
                // and that test must come before the >= 1000 branch, or 1016 would land in the
                // default group. So id 12 is therapy, 1016 is cheering and 1003 is default.
                if (categoryNo < 1000) {
                    val categoryChip = getLayoutInflater().inflate(R.layout.category_chip, findViewById<ChipGroup>(ViewIds.therapy_category_chip_group), false) as Chip
                    categoryChip.tag = category
                    categoryChip.text = category.getNameTranslated()
                    categoryChip.setTypeface(AppFonts.factory.getRegular(this))
                    categoryChip.setWidth(chipWidth)
                    // Checking a category chip records its id, label and story type, collapses the
                    // sheet and unchecks the all chip. It then reloads the activity's paging
                    // fragment if added, along with every paging fragment inside storyFragment,
                    // with the new id, and moves the story fragment to its latest tab.
                    categoryChip.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
                            selectedCategory = (buttonView.tag as Category).getId()
                            categoryName = (buttonView.tag as Category).getNameTranslated()!!
                            findViewById<TextView>(ViewIds.category_text_view)!!.text = categoryName
                            storyType = "therapy"

                            buttonView.setTypeface(AppFonts.factory.getBold(this))
                            // Unchecking the all chip runs its listener with isChecked false,
                            // which only changes its typeface back to regular.
                            findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = false

                            if (pagingFragment.isAdded) pagingFragment.reloadStories(selectedCategory)
                            storyFragment.selectLatestTab()
                            for (fragment in storyFragment.childFragmentManager.fragments) {
                                if (fragment is StoryListPagingFragment) {
                                    fragment.reloadStories(selectedCategory)
                                }
                            }
                        } else {
                            buttonView.setTypeface(AppFonts.factory.getRegular(this))
                        }
                    }

                    findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.addView(categoryChip)
                }else if(categoryNo == 1016){
                    val categoryChip = getLayoutInflater().inflate(R.layout.category_chip, findViewById<ChipGroup>(ViewIds.cheering_category_chip_group), false) as Chip
                    categoryChip.tag = category
                    categoryChip.text = category.getNameTranslated()
                    categoryChip.setTypeface(AppFonts.factory.getRegular(this))
                    categoryChip.setWidth(chipWidth)
                    categoryChip.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
                            selectedCategory = (buttonView.tag as Category).getId()
                            categoryName = (buttonView.tag as Category).getNameTranslated()!!
                            findViewById<TextView>(ViewIds.category_text_view)!!.text = categoryName
                            storyType = "cheering"

                            buttonView.setTypeface(AppFonts.factory.getBold(this))
                            findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = false

                            if (pagingFragment.isAdded) pagingFragment.reloadStories(selectedCategory)
                            storyFragment.selectLatestTab()
                            for (fragment in storyFragment.childFragmentManager.fragments) {
                                if (fragment is StoryListPagingFragment) {
                                    fragment.reloadStories(selectedCategory)
                                }
                            }
                        } else {
                            buttonView.setTypeface(AppFonts.factory.getRegular(this))
                        }
                    }

                    findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.addView(categoryChip)
                }else if (categoryNo>= 1000) {
                    val categoryChip = getLayoutInflater().inflate(R.layout.category_chip, findViewById<ChipGroup>(ViewIds.default_category_chip_group), false) as Chip
                    categoryChip.tag = category
                    categoryChip.text = category.getNameTranslated()
                    categoryChip.setTypeface(AppFonts.factory.getRegular(this))
                    categoryChip.setWidth(chipWidth)
                    categoryChip.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
                            selectedCategory = (buttonView.tag as Category).getId()
                            categoryName = (buttonView.tag as Category).getNameTranslated()!!
                            findViewById<TextView>(ViewIds.category_text_view)!!.text = categoryName
                            storyType = "default"

                            buttonView.setTypeface(AppFonts.factory.getBold(this))
                            findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = false

                            if (pagingFragment.isAdded) pagingFragment.reloadStories(selectedCategory)
                            storyFragment.selectLatestTab()
                            for (fragment in storyFragment.childFragmentManager.fragments) {
                                if (fragment is StoryListPagingFragment) {
                                    fragment.reloadStories(selectedCategory)
                                }
                            }
                        } else {
                            buttonView.setTypeface(AppFonts.factory.getRegular(this))
                        }
                    }

                    findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.addView(categoryChip)
                }

                // Together, the three group listeners keep a single checked chip across groups. A
                // check in one group clears the other two, and when all three groups end up empty
                // the all chip is checked again, which resets the category and reloads unfiltered.
                // The listeners are set again on every pass of the loop with the same code.
                findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.setOnCheckedChangeListener(ChipGroup.OnCheckedChangeListener { group, _ ->
                    if (group.getCheckedChipId() == -1) {
                        if (findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.getCheckedChipId() == -1) {
                            if (findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.getCheckedChipId() == -1) {
                                findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = true
                            }
                        }
                    } else {
                        findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.clearCheck()
                        findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.clearCheck()
                    }
                }
                )
                    findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.setOnCheckedChangeListener(ChipGroup.OnCheckedChangeListener { group, _ ->
                        if (group.getCheckedChipId() == -1) {
                            if (findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.getCheckedChipId() == -1) {
                                if (findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.getCheckedChipId() == -1) {
                                    findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = true
                                }
                            }
                        } else {
                            findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.clearCheck()
                            findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.clearCheck()
                        }
                    }
                    )

                findViewById<ChipGroup>(ViewIds.default_category_chip_group)!!.setOnCheckedChangeListener(ChipGroup.OnCheckedChangeListener { group, _ ->
                    if (group.getCheckedChipId() == -1) {
                        if (findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.getCheckedChipId() == -1) {
                            if (findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.getCheckedChipId() == -1) {
                                findViewById<Chip>(ViewIds.all_category_chip)!!.isChecked = true
                            }
                        }
                    } else {
                        findViewById<ChipGroup>(ViewIds.therapy_category_chip_group)!!.clearCheck()
                        findViewById<ChipGroup>(ViewIds.cheering_category_chip_group)!!.clearCheck()
                    }
                }
                )
            }
        }
    }

    /**
     * Shows a banner as a full-screen web view. Links are routed by its WebViewClient, the first
     * page's content URL is loaded, and the banner id is kept for the close handler.
     */
    override fun showItem(banner: DocumentInfo) {
        findViewById<LinearLayout>(ViewIds.banner_layout)!!.visibility = View.VISIBLE

        val bannerLayoutParams = findViewById<LinearLayout>(ViewIds.banner_layout)!!.layoutParams

        val display = windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        // The banner layout is given the full display size in pixels, so it covers the whole
        // screen until it is hidden.
        bannerLayoutParams.width = size.x
        bannerLayoutParams.height = size.y
        findViewById<LinearLayout>(ViewIds.banner_layout)!!.setLayoutParams(bannerLayoutParams)

        findViewById<WebView>(ViewIds.banner_web_view)!!.setWebChromeClient(CustomWebChromeClient())
        findViewById<WebView>(ViewIds.banner_web_view)!!.setWebViewClient(object : WebViewClient() {
            // String overload of URL handling. intent: URLs are parsed into an intent, and
            // component and selector are cleared so only the package and data decide the target.
            // The app is launched if installed; otherwise its store page is opened. Returning true
            // stops the WebView from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // android scheme
                if (url.startsWith("intent:")) { // chrome 버전 방어
                    try {
                        // A malformed URI, a missing package (the !! throws) or a failed start is
                        // caught, and the URL is then not loaded by the WebView.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.setComponent(null)
                        intent.setSelector(null)
                        // getLaunchIntentForPackage returning non-null is used as the test for
                        // whether the target app is installed.
                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()!!) != null) { //앱이 설치 되어 있다면 실행
                            startActivity(intent)
                        } else {
                            val marketIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()))
                            startActivity(marketIntent)
                        }
                        return true
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                        return true
                    }
                }else if (url.startsWith("mindpro://") && url.contains("app-link.example")) {
                    MindproLauncher.openMindproSplash(this@MainActivity)
                    findViewById<LinearLayout>(ViewIds.banner_layout)!!.visibility = View.GONE
                    showSelfDiagnosis()
                    return false
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Request overload for API 21 and up. It follows the same routing as the string
            // overload, with the extra fallback-URL branch. Below API 21 it goes straight to the
            // default handling.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url = request.getUrl().toString()
                    // android schem
                    if (url.startsWith("intent:")) { // chrome 버전 방어
                        try {
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.setComponent(null)
                            intent.setSelector(null)
                            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                            // Unlike the string overload, this one loads the browser_fallback_url
                            // in the banner when the package has no launch intent and the URL
                            // carries one.
                            if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()!!) != null) {
                                startActivity(intent)
                            } else if (fallbackUrl != null) {
                                view.loadUrl(fallbackUrl)
                            } else {
                                val marketIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()))
                                startActivity(marketIntent)
                            }
                            return true
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                            return true
                        }
                    }else if (url.startsWith("mindpro://") && url.contains("app-link.example")) {
                        MindproLauncher.openMindproSplash(this@MainActivity)
                        findViewById<LinearLayout>(ViewIds.banner_layout)!!.visibility = View.GONE
                        showSelfDiagnosis()
                        return false
                    }
                }

                return super.shouldOverrideUrlLoading(view, request)
            }
        })
        findViewById<WebView>(ViewIds.banner_web_view)!!.getSettings().setJavaScriptEnabled(true)

        findViewById<WebView>(ViewIds.banner_web_view)!!.getSettings().setSupportZoom(true)
        findViewById<WebView>(ViewIds.banner_web_view)!!.getSettings().setBuiltInZoomControls(true)
        findViewById<WebView>(ViewIds.banner_web_view)!!.getSettings().setDisplayZoomControls(true)

        // Only the first page's URL is loaded; pages[0] throws if the banner has no pages.
        findViewById<WebView>(ViewIds.banner_web_view)!!.loadUrl(banner.pages[0].contentUrl)
        // Kept so the close handler can store this banner's id if the check box is ticked.
        bannerId = banner.getId()
    }

    /**
     * Guarding on dialog and isShowing lets callers such as onActivityResult call this whether or
     * not the sheet is open.
     */
    fun dismissEditSheet() {
        if (editSheet.dialog != null && editSheet.dialog!!.isShowing()) {
            editSheet.dismiss()
        }
    }

    /**
     * The presenter is detached after the base teardown, so its later results do not reach a
     * destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Shows the presenter's update text. The positive button opens the app's store page and
     * dismisses; the negative button gets DialogDismissButtonListener.
     */
    override fun showMessage(updateText: String) {
        val dialog = TitleDialog(activity)
        val messageTextView = dialog.findViewById<TextView>(R.id.message_text_view)
        val positiveTextView = dialog.findViewById<TextView>(R.id.positive_text_view)
        val negativeTextView = dialog.findViewById<TextView>(R.id.negative_text_view)
        messageTextView.text = updateText
        positiveTextView.setOnClickListener {
            val marketAddress = "market://details?id=synorio.mindcafe"
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress))
            activity.startActivity(marketIntent)
            dialog.dismiss()
        }
        negativeTextView.setOnClickListener(DialogDismissButtonListener(dialog))
        dialog.setOnDismissListener(EmptyDismissListener)
        dialog.show()
    }

    /**
     * Every finish path, including the back-press exit and the error dialog, plays the closing
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * Lets other code set the exit flag that onBackPressed reads. Nothing here schedules a reset
     * for it.
     */
    fun setExitPending(pending: Boolean) {
        exitPending = pending
    }

    /**
     * 0 hides the search back button and 1 shows it; other values change nothing.
     */
    fun setSearchBackVisible(whichView: Int) {
        when (whichView) {
            0 -> findViewById<RelativeLayout>(ViewIds.search_back_button_layout).visibility = View.GONE
            1 -> findViewById<RelativeLayout>(ViewIds.search_back_button_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Changes only the field. It reaches fragments through the bundle on the next rebuild in
     * selectMenu.
     */
    fun setStoryType(type: String?) {
        storyType = type
    }

    /**
     * Shows the shared editSheet under a fixed tag in the activity's fragment manager.
     */
    fun showStoryEditSheet() {
        val fm = supportFragmentManager
        editSheet.show(fm, "Story Edit Bottom Sheet")
    }

    /**
     * Forwards every result to each top-level fragment first, since fragments here receive results
     * only through this loop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fm = supportFragmentManager
        for (fragment in fm.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }

        // Result code 10 with refreshAll true goes back to menu 1, unless the current menu is 0 or
        // 1, and closes the edit sheet if it is open.
        if (resultCode == 10 && data != null && data.getBooleanExtra("refreshAll", false)) {
            if (menuType != 0 && menuType != 1) {
                selectMenu(1)
            }
            dismissEditSheet()
        }
    }

    /**
     * Each press handles only the first case that applies, in this order: open drawer, expanded
     * category sheet, visible banner, a menu other than 1, a story tab other than 0, a review
     * prompt not yet shown, and finally the double-press exit.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(ViewIds.main_drawer_layout).isDrawerOpen(findViewById<RelativeLayout>(ViewIds.main_drawer))) {
            findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
        } else if (bottomSheet != null && bottomSheet!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            if (bottomSheet != null) bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (findViewById<LinearLayout>(ViewIds.banner_layout)!!.visibility == View.VISIBLE) {
            findViewById<LinearLayout>(ViewIds.banner_layout)!!.visibility = View.GONE
            showSelfDiagnosis()
        } else if (menuType != 1) {
            selectMenu(1)
        } else if (storyFragment.getCurrentTabIndex() != 0) {
            findViewById<LinearLayout>(ViewIds.default_filter_layout)!!.performClick()
        } else if (!UserProperties.isReviewPromptShown(this)) {
            val dialog = TitleDialog(this)
            var messageTextView = dialog.findViewById<TextView>(R.id.message_text_view)
            messageTextView.text = "하루노트 앱에 만족하셨나요?"
            var positiveTextView: TextView? = null
            positiveTextView = dialog.findViewById<TextView>(R.id.positive_text_view)
            positiveTextView!!.text = getString(R.string.yes)
            positiveTextView!!.setOnClickListener {
                val rateDialog = TitleDialog(activity)

                val messageTextView = rateDialog.findViewById<TextView>(ViewIds.message_text_view)
                messageTextView.text = "오늘도 야근하는 하루노트팀에게 별점을 주시면 큰 힘이 됩니다."
                val positiveTextView = rateDialog.findViewById<TextView>(ViewIds.positive_text_view)
                positiveTextView.text = "별점 주러 가기"
                rateDialog.findViewById<TextView>(ViewIds.positive_text_view)!!.setOnClickListener {
                    val marketAddress = "market://details?id=synorio.mindcafe"
                    val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress))
                    startActivity(marketIntent)
                    UserProperties.setReviewPromptShown(this@MainActivity, true)
                    rateDialog.dismiss()
                }
                val negativeTextView = rateDialog.findViewById<TextView>(ViewIds.negative_text_view)
                negativeTextView.text = getString(R.string.cancel)
                rateDialog.findViewById<TextView>(ViewIds.negative_text_view)
                    .setOnClickListener(View.OnClickListener {
                        UserProperties.setReviewPromptShown(this@MainActivity, true)
                        rateDialog.dismiss()
                    })
                // Any dismissal of the rating dialog finishes the activity, including the two
                // buttons that dismiss it after recording the flag.
                rateDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialogInterface: DialogInterface) {
                        finish()
                    }
                })
                rateDialog.show()
                dialog.dismiss()
            }
            var negativeTextView: TextView? = null
            negativeTextView = dialog.findViewById<TextView>(R.id.negative_text_view)
            negativeTextView!!.text = "아니오"
            // No closes the prompt, finishes the activity and records the flag, so the prompt is
            // not shown on later exits.
            negativeTextView!!.setOnClickListener {
                dialog.dismiss()
                finish()
                UserProperties.setReviewPromptShown(this@MainActivity, true)
            }
            dialog.show()
        }else if (!exitPending) {
            Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show()
            exitPending = true
            exitHandler.sendEmptyMessageDelayed(0, 3000)
        } else {
            exitHandler.removeMessages(0)
            finish()
        }
    }



    /**
     * Sets up views, presenter and listeners, starts loading when auto-login is on, and then
     * routes any deep-link extras. Later steps depend on this order: the presenter must exist
     * before refreshBanners and the listeners use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so the entry animation applies to this activity's start.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)

        super<BaseActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The delegate gets the view first and then a MainPresenter built from this activity and
        // the delegate. The view callbacks depend on both links.
        presenter = MainViewDelegate()
        presenter.setView(this)
        presenter.attachPresenter(MainPresenter(this, presenter))
        // The drawer stays locked closed until splashHandler unlocks it after the splash.
        findViewById<DrawerLayout>(ViewIds.main_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val intent = getIntent()
        val isFindCounselor = intent.getStringExtra("findCounselor")
        val contentId = intent.getStringExtra("contentId")
        val contentsType = intent.getStringExtra("contentsType")
        val typeString = intent.getStringExtra("typeString")

        // The splash lasts 2500 ms, or ends at once when the intent carries findCounselor, so that
        // a counselor request is not held behind the splash.
        var delay = 2500
        if (isFindCounselor != null) {
            delay = 0
        }
        splashHandler.sendEmptyMessageDelayed(0, delay.toLong())
        setupSearchListeners()


        // // // Drawer Menu OnClickListener //////////////////////////////
        // mainMenuLayout
        findViewById<RelativeLayout>(ViewIds.main_menu_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                findViewById<DrawerLayout>(ViewIds.main_drawer_layout).openDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
            }
        })

        // noticeLayout OnClickListener
        findViewById<RelativeLayout>(ViewIds.notice_layout).setOnClickListener {
            val dialog = NoticeDialog(this@MainActivity)
            dialog.setOnDismissListener {
                presenter.loadNoticeCount()
            }
            dialog.show()
        }

        // myPageMoreLayout OnClickListener
        findViewById<RelativeLayout>(ViewIds.my_page_more_layout).setOnClickListener {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_user)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.findViewById<RelativeLayout>(ViewIds.exclude_layout).visibility = View.GONE
            dialog.findViewById<RelativeLayout>(ViewIds.report_user_layout).visibility = View.GONE
            dialog.findViewById<RelativeLayout>(ViewIds.edit_layout)
                .setOnClickListener {
                    startActivity(Intent(activity, ProfileActivity::class.java))
                    dialog.dismiss()
                }
            dialog.show()
        }


        findViewById<RelativeLayout>(ViewIds.search_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(7)
            }
        })

        findViewById<RelativeLayout>(ViewIds.counseling_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(3)
            }
        })

        findViewById<LinearLayout>(ViewIds.drawer_profile_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(0)
            }
        })

        findViewById<RelativeLayout>(ViewIds.my_page_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(0)
            }
        })

        // Besides its base class, this listener checks the time itself: a click less than
        // getIntervalMillis after the last recorded one returns early, and otherwise the time is
        // recorded first. The listeners below that open other screens follow the same pattern.
        findViewById<LinearLayout>(ViewIds.questionnaire_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
                presenter.loadSelfDiagnosis()
            }
        })

        // On a story menu, this resets the story fragment to its recommend tab, expands the bar
        // and scrolls the first child list to the top. On menu 4 with tab 0 it checks the all
        // chip, which clears the category. It always ends with selectMenu(1). fragments[0] throws
        // if the story fragment has no children.
        findViewById<LinearLayout>(ViewIds.default_filter_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (menuType == 1 || menuType == 2 || menuType == 6 || menuType == 5) {
                    storyFragment.selectRecommendTab()
                    findViewById<AppBarLayout>(ViewIds.app_bar_layout).setExpanded(true)
                    val f = storyFragment.childFragmentManager.fragments[0]
                    if (f is StoryListPagingFragment) {
                        f.scrollToTop()
                    }
                }
                // Checking the all chip runs its listener, which clears selectedCategory before
                // selectMenu(1) compares categories.
                if (menuType == 4 && storyFragment.getCurrentTabIndex() == 0) {
                    findViewById<Chip>(ViewIds.all_category_chip).isChecked = true
                }
                selectMenu(1)
            }
        })

        findViewById<RelativeLayout>(ViewIds.story_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (menuType == 1 || menuType == 2 || menuType == 6 || menuType == 5) {
                    storyFragment.selectRecommendTab()
                    findViewById<AppBarLayout>(ViewIds.app_bar_layout).setExpanded(true)
                    val f = storyFragment.childFragmentManager.fragments[0]
                    if (f is StoryListPagingFragment) {
                        f.scrollToTop()
                    }
                }
                if (menuType == 4 && storyFragment.getCurrentTabIndex() == 0) {
                    findViewById<Chip>(ViewIds.all_category_chip).isChecked = true
                }
                selectMenu(1)
            }
        })

        findViewById<LinearLayout>(ViewIds.angeling_filter_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(3)
            }
        })

        findViewById<LinearLayout>(ViewIds.empathy_filter_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(4)
            }
        })

        // Switches to menu 5 first, so the story fragment is shown, then moves every
        // StoryCategoryFragment in the manager to its followees tab.
        findViewById<LinearLayout>(ViewIds.followees_filter_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                selectMenu(5)
                val fm = supportFragmentManager
                for (fragment in fm.fragments) {
                    if (fragment is StoryCategoryFragment) {
                        fragment.selectFolloweesTab()
                    }
                }
            }
        })

        // mindProLayout OnClickListener
        findViewById<LinearLayout>(ViewIds.mind_pro_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                MindproLauncher.openMindproSplash(this@MainActivity)
                val drawerLayout = findViewById<DrawerLayout>(ViewIds.main_drawer_layout)
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
                }
            }
        })

        // postitLayout OnClickListener
        findViewById<LinearLayout>(ViewIds.postit_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                startActivity(Intent(activity, PostitActivity::class.java))
            }
        })

        // publicNoticeLayout OnClickListener
        findViewById<LinearLayout>(ViewIds.public_notice_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                startActivity(Intent(activity, PublicNoticeActivityKt::class.java))
                findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
            }
        })

        // settingLayout OnClickListener
        findViewById<LinearLayout>(ViewIds.setting_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()
                startActivity(Intent(activity, SettingsActivity::class.java))
                findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
            }
        })

        // mindBreathingLayout OnClickListener
        findViewById<LinearLayout>(ViewIds.mind_breathing_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()

                val marketAddress = "market://details?id=synorio.mindb"
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress))
                startActivity(marketIntent)
                findViewById<DrawerLayout>(ViewIds.main_drawer_layout).closeDrawer(findViewById<RelativeLayout>(ViewIds.main_drawer))
            }
        })
        // // // End of Drawer Menu OnClickListener ////////////////////////


        // banner_check_box_layout OnClickListener
        findViewById<LinearLayout>(ViewIds.banner_check_box_layout).setOnClickListener(object : View.OnClickListener {
            // Flips bannerChecked and swaps the box image to match. Nothing is saved until the
            // banner is closed.
            override fun onClick(view: View) {
                if (bannerChecked) {
                    bannerChecked = false
                    findViewById<ImageView>(ViewIds.banner_image_view).setBackgroundResource(R.drawable.check_box_off_white)
                } else {
                    bannerChecked = true
                    findViewById<ImageView>(ViewIds.banner_image_view).setBackgroundResource(R.drawable.check_box_on_white)
                }
            }
        })

        // banner_close_layout OnClickListener
        findViewById<LinearLayout>(ViewIds.banner_close_layout).setOnClickListener(object : View.OnClickListener {
            // With the box ticked, stores a record with this banner's id and the current time in
            // milliseconds, which refreshBanners later compares against its three-day limit.
            // Ticked or not, the banner is then hidden and made non-clickable, and the
            // self-diagnosis check runs.
            override fun onClick(view: View) {
                if (bannerChecked) {
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    val documentInfo = DocumentInfo()
                    documentInfo.id=bannerId
                    documentInfo.setExtraTime(System.currentTimeMillis())
                    val results = RealmList<DocumentInfo>()
                    results.add(documentInfo)
                    realm.copyToRealm(results)
                    realm.commitTransaction()
                    realm.close()
                }

                findViewById<LinearLayout>(ViewIds.banner_layout).setClickable(false)
                findViewById<LinearLayout>(ViewIds.banner_layout).visibility = View.GONE
                showSelfDiagnosis()
            }
        })

        // edit_story_layout
        findViewById<RelativeLayout>(ViewIds.edit_story_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                startActivityForResult(Intent(activity, EditStoryActivity::class.java), 0)
            }
        })

        // All loading happens only for auto-login users. onResume sends the others to the intro
        // screen.
        if (AppConfig.isAutoLoginEnabled(this)) {
            refreshBanners()
            presenter.loadCategories()
            presenter.checkAppVersion()
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) {
                        return
                    }
                    if (task.result != null) {
                        val token = task.result!!.token
                        presenter.registerPushToken(token!!)
                    }
                }
            })

            // Cancelling before scheduling means repeated creates leave one daily alarm instead of
            // adding more.
            val scheduler = NotificationAlarmScheduler(this)
            scheduler.cancelAlarm()
            scheduler.scheduleDailyAlarm()

            // Selects the default story menu. Deep-link handling below may then switch to another
            // menu.
            selectMenu(1)
        }

        // Routes on contentsType, then typeString, then findCounselor, and only the first one
        // present is used. Types "1" and "1042" open a story when contentId is present, "2" opens
        // the profile, "4" loads the self-diagnosis, and other values do nothing.
        if (contentsType != null) {
            if (contentsType.equals("1", ignoreCase = true) || contentsType.equals("1042", ignoreCase = true)) {
                if (contentId != null) {
                    val intent1 = Intent(this, StoryDetailActivityKt::class.java)
                    intent1.putExtra("storyId", contentId)
                    startActivityForResult(intent1, 2)
                }
            } else if (contentsType.equals("2", ignoreCase = true)) {
                // The profile tab is set before selectMenu(0), so the fragment gets it before it
                // is shown or added.
                profileFragment.setSelectedTab(1)
                selectMenu(0)
            } else if (contentsType.equals("4", ignoreCase = true)) {
                presenter.loadSelfDiagnosis()
            }
        } else if (typeString != null) {
            if (typeString.equals("new-postit-theme", ignoreCase = true)) {
                val postitIntent = Intent(this, PostitActivity::class.java)
                startActivity(postitIntent)
            }

        } else if (isFindCounselor != null) {
            // page is set before selectMenu(3) so that the therapy bundle includes "page". This
            // only happens when neither contentsType nor typeString is present.
            page = 1
            selectMenu(3)
        }

        // Checked apart from the routing above, so a story can open on top of whatever that
        // routing did.
        if (getIntent().getBooleanExtra("fromMindcafePro", false)) {
            if (getIntent().getStringExtra("storyId") != null) {
                val intent2 = Intent(this, StoryDetailActivityKt::class.java)
                intent2.putExtra("storyId", getIntent().getStringExtra("storyId"))
                startActivityForResult(intent2, 2)
            }
        }

    }

    /**
     * Unregisters the receiver built in the matching onStart, so broadcasts are only handled while
     * the activity is started.
     */
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Checked on every resume. When auto-login is off, the intro screen starts in a fresh task,
     * which clears this one.
     */
    override fun onResume() {
        super.onResume()

        if (!AppConfig.isAutoLoginEnabled(this)) {
            val intent = Intent(this, IntroActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Listens for local "sendBroadCastNotify" broadcasts while started and updates the notice
     * badge from their count.
     */
    override fun onStart() {
        super.onStart()

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context, i: Intent) {
                val count = i.getStringExtra("cnt")
                val unreadCount: Int? = count?.toInt()
                // A missing count or any nonzero count shows the badge; only "0" hides it. For
                // example, "3" and a missing extra both show it.
                if (unreadCount == null || unreadCount != 0) {
                    findViewById<ImageView>(ViewIds.notice_new_image_view).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(ViewIds.notice_new_image_view).setVisibility(View.GONE)
                }
            }
        }
        // A new receiver is built and registered on each onStart; onStop unregisters the most
        // recent one.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, IntentFilter("sendBroadCastNotify"))
    }

    /**
     * Shows an error, or the update text when error is null, with only the positive button
     * visible. Both that button and any dismissal finish the activity and end the process with
     * System.exit(0), and touching outside does not cancel the dialog.
     */
    override fun showError(error: String?) {
        val dialog = TitleDialog(activity)
        val messageTextView = dialog.findViewById<TextView>(R.id.message_text_view)
        val positiveTextView = dialog.findViewById<TextView>(R.id.positive_text_view)
        val negativeTextView = dialog.findViewById<TextView>(R.id.negative_text_view)
        if (error != null) {
            messageTextView.text = error
        } else {
            messageTextView.text = getString(R.string.update_content)
        }
        positiveTextView.setOnClickListener {
            val marketAddress = "market://details?id=synorio.mindcafe"
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress))
            activity.startActivity(marketIntent)
            activity.finish()
            System.exit(0)
        }
        negativeTextView.visibility = View.GONE
        negativeTextView.setOnClickListener(DialogDismissClickListener(dialog))
        // Dismissal ends the app the same way as the positive button, so the dialog has no way out
        // that leaves the app running.
        dialog.setOnDismissListener {
            activity.finish()
            System.exit(0)
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
