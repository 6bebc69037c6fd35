/*
 * Shows a swipeable tutorial of three drawable pages and closes when the user taps the start
 * image. onCreate collects the drawable ids and measures the display, then hands both to
 * IntroductionPagerAdapter. A page-scroll listener toggles the start image so it appears only on
 * the last page. Tapping it calls AppConfig.setStartTutorialEnabled with false before finishing,
 * and the overridden finish adds the exit animation on every close path.
 */
package synorio.mindcafe.ui.view.introduction

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.introduction.pager.IntroductionPagerAdapter
import synorio.mindcafe.util2.AppConfig

class IntroductionActivity : AppCompatActivity() {

    /**
     * Drawable ids in page order. Its size also decides which position counts as the last page in
     * onPageScrolled.
     */
    val imageResIds: ArrayList<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.activity_introduction)

        val pager = findViewById<ViewPager>(R.id.introduction_view_pager)

        imageResIds.add(R.drawable.intro1)
        imageResIds.add(R.drawable.intro2)
        imageResIds.add(R.drawable.intro3)

        findViewById<ImageView>(ViewIds.start_image_view).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                AppConfig.setStartTutorialEnabled(this@IntroductionActivity, false)
                finish()
            }
        })

        // getSize writes the window width into x and the height into y, in pixels. The adapter
        // takes height first, so a 1080 by 1920 window passes 1920 and then 1080.
        val display = windowManager.defaultDisplay
        val outMetrics = Point()
        display.getSize(outMetrics)

        val pagerAdapter= IntroductionPagerAdapter(this, imageResIds, outMetrics.y, outMetrics.x)
        findViewById<ViewPager>(ViewIds.introduction_view_pager).adapter = pagerAdapter
        findViewById<ViewPager>(ViewIds.introduction_view_pager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageSelected(p0: Int) {
            }

            // The start button is only shown on the last page.
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                // p0 is the leftmost visible page. With three images, the start image appears once
                // p0 reaches 2. While the user swipes from page 1 toward page 2, p0 stays 1, so
                // the image stays hidden until that page settles.
                if( imageResIds.size -1 == p0){
                    findViewById<ImageView>(ViewIds.start_image_view).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.start_image_view).visibility = View.GONE
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the end animations replace the default close transition,
        // whether the close comes from the start image or from the adapter.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }
}
