/*
 * Hosts a five-page story list pager under a row of custom header labels and keeps the two in
 * step. onCreateView reads categoryId from its arguments, binds the header views and sends both
 * label clicks and page swipes through highlightTab, so only the shown page's label is styled as
 * selected. CategoryPagerAdapter builds one StoryListPagingFragment per page, passing categoryId,
 * a type code chosen by position and the incoming "storyType" argument. The select methods and
 * onActivityResult let callers switch pages from outside. Every lateinit view field is assigned in
 * onCreateView, so no other method may run before it.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.story.view

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.util.AppFonts

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout

/**
 * Page positions and header labels match as follows: 0 recommend, 1 maca pick, 2 followees, 3
 * peer, 4 latest. That is not the order in which the labels are bound, so any new label must use
 * the same index in its click listener, in highlightTab and in getItem.
 */
class StoryCategoryFragment : Fragment() {
    /**
     * story type
     */
    private var storyType = 0
    /**
     * category id
     */
    private var categoryId: String? = null
    /**
     * view pager
     */
    private lateinit var categoryViewPager: ViewPager

    /**
     * tab layout
     */
    private lateinit var categoryTabLayout: TabLayout

    /**
     * recommend story layout
     */
    private lateinit var recommendStoryLayout: RelativeLayout

    /**
     * recommend story text view
     */
    private lateinit var recommendStoryTextView: TextView

    /**
     * recommend story line image view
     */
    private lateinit var recommendStoryLineImageView: ImageView

    /**
     * followees story layout
     */
    private lateinit var followeesStoryLayout: RelativeLayout

    /**
     * followees story text view
     */
    private lateinit var followeesStoryTextView: TextView

    /**
     * followees story line image view
     */
    private lateinit var followeesStoryLineImageView: ImageView

    /**
     * peer story layout
     */
    lateinit var peerStoryLayout: RelativeLayout

    /**
     * peer story text view
     */
    lateinit var peerStoryTextView: TextView

    /**
     * peer story line image view
     */
    lateinit var peerStoryLineImageView: ImageView

    /**
     * latest story layout
     */
    lateinit var latestStoryLayout: RelativeLayout

    /**
     * latest story text view
     */
    lateinit var latestStoryTextView: TextView

    /**
     * latest story line image view
     */
    lateinit var latestStoryLineImageView: ImageView

    /**
     * maca pick layout
     */
    private lateinit var macaPickLayout: RelativeLayout

    /**
     * maca pick text view
     */
    private lateinit var macaPickTextView: TextView

    /**
     * maca pick line image view
     */
    private lateinit var macaPickLineImageView: ImageView

    /**
     * highlight tab
     *
     * @param position tab position
     */
    private fun highlightTab(position: Int) {
        // Text View
        recommendStoryTextView.setTextColor(Color.parseColor("#868686"))
        followeesStoryTextView.setTextColor(Color.parseColor("#868686"))
        peerStoryTextView.setTextColor(Color.parseColor("#868686"))
        latestStoryTextView.setTextColor(Color.parseColor("#868686"))
        macaPickTextView.setTextColor(Color.parseColor("#868686"))

        // Every label is reset first, so the previous selection is cleared whichever page was
        // shown before. context!! throws if the fragment is detached, so this method may only run
        // while it is attached.
        recommendStoryTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        followeesStoryTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        peerStoryTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        latestStoryTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        macaPickTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)

        // Line Image View
        recommendStoryLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        followeesStoryLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        peerStoryLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        latestStoryLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        macaPickLineImageView.setBackgroundColor(Color.parseColor("#000000"))

        // Only the label for position gets the highlight colour, bold face and underline colour.
        // Any position outside 0..4 leaves all five labels unselected.
        when (position) {
            0 -> {
                // Text View
                recommendStoryTextView.setTextColor(Color.parseColor("#3c9892"))
                recommendStoryTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)

                // Line Image View
                recommendStoryLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
            1 -> {
                // Text View
                macaPickTextView.setTextColor(Color.parseColor("#3c9892"))
                macaPickTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)

                // Line Image View
                macaPickLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
            2 -> {
                // Text View
                followeesStoryTextView.setTextColor(Color.parseColor("#3c9892"))
                followeesStoryTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)

                // Line Image View
                followeesStoryLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
            3 -> {
                // Text View
                peerStoryTextView.setTextColor(Color.parseColor("#3c9892"))
                peerStoryTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)

                // Line Image View
                peerStoryLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
            // This branch styles the latest label, which is what selectLatestTab and
            // onActivityResult end up showing.
            4 -> {
                latestStoryTextView.setTextColor(Color.parseColor("#3c9892"))
                latestStoryTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)

                // Line Image View
                latestStoryLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_story_list, container, false)

        // When no arguments are present, storyType stays 0 and categoryId stays null. getItem
        // later overwrites storyType for every page anyway, so only categoryId from here reaches
        // the pages, beside the editor's "storyType" argument that getItem hands on.
        if (arguments != null) {
            // getInt returns 0 when "type" is missing. getString returns null when "categoryId" is
            // missing, and that null is passed on unchanged to every page.
            storyType = arguments!!.getInt("type")
            categoryId = arguments!!.getString("categoryId")
        }

        recommendStoryLayout = rootView.findViewById(R.id.recommend_story_layout)
        recommendStoryTextView = rootView.findViewById(R.id.recommend_story_text_view)
        recommendStoryLineImageView = rootView.findViewById(R.id.recommend_story_line_image_view)
        followeesStoryLayout = rootView.findViewById(R.id.followees_story_layout)
        followeesStoryTextView = rootView.findViewById(R.id.followees_story_text_view)
        followeesStoryLineImageView = rootView.findViewById(R.id.followees_story_line_image_view)
        peerStoryLayout = rootView.findViewById(R.id.peer_story_layout)
        peerStoryTextView = rootView.findViewById(R.id.peer_story_text_view)
        peerStoryLineImageView = rootView.findViewById(R.id.peer_story_line_image_view)
        latestStoryLayout = rootView.findViewById(R.id.latest_story_layout)
        latestStoryTextView = rootView.findViewById(R.id.latest_story_text_view)
        latestStoryLineImageView = rootView.findViewById(R.id.latest_story_line_image_view)
        macaPickLayout = rootView.findViewById(R.id.maca_pick_layout)
        macaPickTextView = rootView.findViewById(R.id.maca_pick_text_view)
        macaPickLineImageView = rootView.findViewById(R.id.maca_pick_line_image_view)

        // The listeners read categoryViewPager only when clicked, after it is assigned further
        // down, so this order is allowed. Setting currentItem to a different page also fires
        // onPageSelected, which calls highlightTab again with the same value and gives the same
        // result. If the page is already shown, onPageSelected does not fire, and the direct call
        // still applies the highlight.
        recommendStoryLayout.setOnClickListener {
            categoryViewPager.currentItem = 0
            highlightTab(0)
        }

        followeesStoryLayout.setOnClickListener {
            categoryViewPager.currentItem = 2
            highlightTab(2)
        }

        peerStoryLayout.setOnClickListener {
            categoryViewPager.currentItem = 3
            highlightTab(3)
        }

        latestStoryLayout.setOnClickListener {
            categoryViewPager.currentItem = 4
            highlightTab(4)
        }

        macaPickLayout.setOnClickListener {
            categoryViewPager.currentItem = 1
            highlightTab(1)
        }

        // The pager uses childFragmentManager, so its pages are child fragments of this one. That
        // is the list onActivityResult walks.
        categoryViewPager = rootView.findViewById(R.id.category_view_pager)
        categoryTabLayout = rootView.findViewById(R.id.category_tab_layout)
        val appBarLayout = rootView.findViewById<AppBarLayout>(R.id.app_bar_layout)
        val loadingBar = rootView.findViewById<ProgressBar>(R.id.loading_bar)
        val fragmentManager = childFragmentManager
        val categoryAdapter = CategoryPagerAdapter(fragmentManager)
        categoryViewPager.adapter = categoryAdapter
        // ViewPager keeps up to three pages on each side of the current one. With five pages, from
        // position 0 pages 1 to 3 stay alive and page 4 is dropped.
        categoryViewPager.offscreenPageLimit = 3
        categoryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(position: Int) {}

            // This runs for swipes as well as programmatic changes, so swiping keeps the labels in
            // step without a click.
            override fun onPageSelected(position: Int) {
                if (position == 0)
                    // Returning to page 0 checks the chip found in the hosting activity. If the
                    // activity or chip is absent, the safe calls skip this step.
                    activity?.findViewById<Chip>(ViewIds.all_category_chip)?.setChecked(true)
                highlightTab(position)
            }
        })

        return rootView
    }

    /**
     * Accessing categoryViewPager before onCreateView throws UninitializedPropertyAccessException,
     * because the field is lateinit.
     */
    fun getCurrentTabIndex() = categoryViewPager.currentItem

    /**
     * select followees tab
     */
    fun selectFolloweesTab() {
        // performClick runs the followees listener, which moves the pager to 2 and highlights it.
        // The TabLayout tab is then selected separately, and getTabAt returns null when there is
        // no tab at that index, so that step is skipped.
        followeesStoryLayout.performClick()
        categoryTabLayout.getTabAt(2)?.select()
    }

    /**
     * select latest tab
     */
    fun selectLatestTab() {
        // The latest page is position 4; its listener both moves the pager and highlights the
        // label.
        latestStoryLayout.performClick()
        categoryTabLayout.getTabAt(4)?.select()
    }

    /**
     * select recommend tab
     */
    fun selectRecommendTab() {
        // The recommend page is position 0. Once onPageSelected fires, it also checks the
        // activity's all-category chip.
        recommendStoryLayout.performClick()
        categoryTabLayout.getTabAt(0)?.select()
    }

    /**
     * on activity result
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        intent data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every child fragment currently held by childFragmentManager gets the same request code,
        // result code and data. That includes the pager pages still alive under
        // offscreenPageLimit, and it happens before this fragment reacts itself.
        super.onActivityResult(requestCode, resultCode, data)
        val fragmentManager = childFragmentManager
        val mFragment = fragmentManager.fragments
        mFragment.forEach{
            it.onActivityResult(requestCode, resultCode, data)
        }

        // A switch to the latest tab needs the result code 10, non-null data and a "refreshAll"
        // extra that is true. Missing data or a missing extra leaves the current page as it is.
        if (resultCode == 10) {
            if (data != null) {
                val needRefresh = data.getBooleanExtra("refreshAll", false)

                if (needRefresh) {
                    selectLatestTab()
                }
            }
        }
    }

    /**
     * category pager adapter
     *
     * @param fm support fragment manager
     */
    inner class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1 /* resume only the current fragment */) {

        /**
         * A new page fragment and bundle are built on every call. The bundle carries categoryId,
         * which may be null, the type picked for the position and the editor's storyType.
         */
        override fun getItem(position: Int): Fragment {
            val storyListPagingFragment: Fragment = StoryListPagingFragment()
            val bundle = Bundle()

            // story type requested for each tab
            storyType = when (position) {
                // The when assigns the outer storyType field, because this is an inner class.
                // Example: position 2 stores 5 in storyType, and the bundle carries type 5.
                // Positions outside 0..4 keep whatever value the field already holds.
                0 -> {
                    2
                }
                1 -> {
                    11
                }
                2 -> {
                    5
                }
                3 -> {
                    6
                }
                4 -> {
                    1
                }
                else -> storyType
            }
            // The field storyType is written here for every page, so after several pages are built
            // it holds the value of the last page created.
            bundle.putString("categoryId", categoryId)
            bundle.putInt("type", storyType)
            // The "storyType" string is read from this fragment's own arguments and passed on
            // unchanged. It is null when absent or when there are no arguments.
            bundle.putString("storyType", arguments?.getString("storyType"))
            storyListPagingFragment.arguments = bundle
            return storyListPagingFragment
        }

        /**
         * This must stay in step with the positions handled in getItem, in highlightTab and in the
         * click listeners.
         */
        override fun getCount(): Int {
            return 5
        }
    }
}
