/*
 * Hosts a two-page ViewPager under a pair of custom tab headers. Page 0 is a story list built from
 * this fragment's own arguments, and page 1 is the counselor finder. onCreateView reads the type,
 * categoryId, storyType and page arguments: the first three are passed to the story page, and page
 * chooses the opening tab. Tapping a header sets the pager's page and restyles the headers, and
 * swiping restyles them through the page change listener, so both paths end in updateTabStyles.
 */
package synorio.mindcafe.ui.view.counseling.tabs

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
import synorio.mindcafe.ui.view.findcounselor.FindCounselorFragment
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment
import synorio.mindcafe.util.AppFonts
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class CounselingTabFragment : Fragment() {
    private lateinit var categoryViewPager: ViewPager
    lateinit var counselStoryLayout: RelativeLayout
    lateinit var counselStoryTextView: TextView
    lateinit var counselStoryLineImageView: ImageView
    lateinit var counselorListLayout: RelativeLayout
    lateinit var counselorListTextView: TextView
    lateinit var counselorListLineImageView: ImageView
    /**
     * These are copied from the arguments and passed to the story page in getItem. If there are no
     * arguments they stay 0 and null.
     */
    private var contentType: Int = 0
    private var categoryId: String? = null
    private var storyType: String? = null
    /**
     * Only the value 1 has an effect. Any other value leaves the pager on page 0.
     */
    private var startPage: Int = 0
    
    /**
     * Both headers are reset to grey regular text with a black underline, then only the selected
     * one gets the accent color and bold font. Values other than 0 and 1 leave both plain. The
     * fragment must be attached because of context!!.
     */
    private fun updateTabStyles(selectedPage: Int) {
        // 기본 스타일로 모두 초기화
        counselStoryTextView.setTextColor(Color.parseColor("#868686"))
        counselorListTextView.setTextColor(Color.parseColor("#868686"))
        counselStoryTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        counselorListTextView.setTypeface(AppFonts.getRegular(context!!), Typeface.NORMAL)
        counselStoryLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        counselorListLineImageView.setBackgroundColor(Color.parseColor("#000000"))
        
        // 선택된 탭만 강조
        when (selectedPage) {
            0 -> {
                counselStoryTextView.setTextColor(Color.parseColor("#3c9892"))
                counselStoryTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)
                counselStoryLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
            1 -> {
                counselorListTextView.setTextColor(Color.parseColor("#3c9892"))
                counselorListTextView.setTypeface(AppFonts.getBold(context!!), Typeface.BOLD)
                counselorListLineImageView.setBackgroundColor(Color.parseColor("#3c9892"))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view : View = inflater.inflate(synorio.mindcafe.R.layout.fragment_counseling, container, false)

        if (arguments != null) {
            contentType = arguments!!.getInt("type");
            categoryId = arguments!!.getString("categoryId");
            storyType = arguments!!.getString("storyType");
            startPage = arguments!!.getInt("page");
        }
        
        // 커스텀 탭 레이아웃 초기화
        counselStoryLayout = view.findViewById(synorio.mindcafe.R.id.counsel_story_layout)
        counselStoryTextView = view.findViewById(synorio.mindcafe.R.id.counsel_story_text_view)
        counselStoryLineImageView = view.findViewById(synorio.mindcafe.R.id.counsel_story_line_image_view)
        counselorListLayout = view.findViewById(synorio.mindcafe.R.id.counselor_list_layout)
        counselorListTextView = view.findViewById(synorio.mindcafe.R.id.counselor_list_text_view)
        counselorListLineImageView = view.findViewById(synorio.mindcafe.R.id.counselor_list_line_image_view)
        
        // 탭 클릭 리스너 설정
        counselStoryLayout.setOnClickListener {
            categoryViewPager.currentItem = 0
            updateTabStyles(0)
        }
        
        counselorListLayout.setOnClickListener {
            categoryViewPager.currentItem = 1
            updateTabStyles(1)
        }
        
        categoryViewPager = view.findViewById(R.id.category_view_pager);

        val contentTabLayout : TabLayout = view.findViewById(R.id.category_tab_layout)
        val appBarLayout : AppBarLayout = view.findViewById(R.id.app_bar_layout)
        val progressBar : ProgressBar = view.findViewById(R.id.loading_bar)

        val adapter = CounselingPagerAdapter(childFragmentManager);
        categoryViewPager.adapter = adapter;
        // With two pages, a limit of 1 keeps the other page alive while one is shown.
        categoryViewPager.setOffscreenPageLimit(1);
         
        // 페이지 변경 리스너 추가
        categoryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            
            override fun onPageSelected(position: Int) {
                updateTabStyles(position)
            }
            
            override fun onPageScrollStateChanged(state: Int) {}
        })
        
        // 시작 페이지가 1인 경우 해당 페이지로 이동
        if (startPage == 1) {
            categoryViewPager.setCurrentItem(1);
            updateTabStyles(1);
        }

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * It is an inner class so that getItem can read the outer fragment's argument fields.
     */
    inner class CounselingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int{
             return 2
        }

        /**
         * FragmentPagerAdapter calls this only when childFragmentManager has no fragment yet for
         * the position, so the arguments are captured when the page is first created. Position 1
         * gets no arguments, and proStoryTab is set only on the story page.
         */
        override fun getItem(position: Int): Fragment {
            var fragment : Fragment = StoryListPagingFragment()
            var bundle: Bundle = Bundle()
            when (position) {
                0 -> {
                    bundle.putInt("type", contentType);
                    bundle.putString("categoryId", categoryId);
                    bundle.putString("storyType", storyType);
                    bundle.putBoolean("proStoryTab",true)
                    fragment.setArguments(bundle)
                }
                1 -> {
                    fragment = FindCounselorFragment()
                }
            }
            return fragment
        }
    }
}
