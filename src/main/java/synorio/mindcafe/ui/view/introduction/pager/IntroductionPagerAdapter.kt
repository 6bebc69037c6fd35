/*
 * Supplies the tutorial pages to a ViewPager, one image per drawable id in imageUrlList. Each page
 * is inflated from tutorial_page, and Glide loads its image cropped to the screen size. The root
 * view itself is returned as the page key, which isViewFromObject compares by equality and
 * destroyItem removes. The page at position 2 also closes the tutorial on tap, the same way as the
 * activity's start image.
 */
package synorio.mindcafe.ui.view.introduction.pager

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import synorio.mindcafe.R
import synorio.mindcafe.ui.view.introduction.IntroductionActivity
import synorio.mindcafe.util2.AppConfig

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

import jp.wasabeef.glide.transformations.CropTransformation

class IntroductionPagerAdapter(private val context: Context?, private val imageUrlList: ArrayList<Int>,
                               private val screenHeight: Int, private val screenWidth: Int) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)!!
    /**
     * context must be non-null: the !! throws a NullPointerException when the adapter is built
     * with null. For the tap on position 2, context must also be an IntroductionActivity.
     */
    private val glideRequestManager: RequestManager = Glide.with(context!!)

    override fun getCount(): Int {
        return imageUrlList.size
    }

    override fun isViewFromObject(pager: View, obj: Any): Boolean {
        return pager == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, so the view is attached by the addView call below and detached
        // in destroyItem.
        val viewGroupRoot = inflater.inflate(R.layout.tutorial_page, null)

        val imageView = viewGroupRoot.findViewById(R.id.tutorialBg_image_view) as ImageView


        // CropTransformation scales the bitmap to cover screenWidth by screenHeight and keeps the
        // top edge, cutting off whatever overflows below or at the sides.
        glideRequestManager
                .asBitmap()
                .apply(RequestOptions.bitmapTransform(CropTransformation(screenWidth, screenHeight, CropTransformation.CropType.TOP)))
                .load(imageUrlList[position]).into(imageView)
        if(position == 2){
            imageView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    AppConfig.setStartTutorialEnabled(context, false)
                    if (context != null) {
                        (context as IntroductionActivity).finish()
                    }
                }
            })
        } else {
            // Cleared for every other position, so only the page at index 2 reacts to taps.
            imageView.setOnClickListener(null)
        }

        container.addView(viewGroupRoot, 0)

        return viewGroupRoot
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }

    /**
     * Returning null saves no adapter state, and restoreState has nothing to read back.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
    }

}
