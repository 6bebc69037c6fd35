/*
 * Binds a list of background image sets to grid cells, loads each cell's cropped thumbnail through
 * Glide and tracks one tapped item as the selection. The selection is held both in selectedItem
 * and in each item's own selected flag. onBindViewHolder reads that flag to show or hide the
 * highlight overlay, and selectAt rewrites every flag and then rebinds all cells. The hosting
 * dialog reads getSelectedItem when the user saves.
 */
package synorio.mindcafe.ui.view.storylist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.imagecard.ImageCardHolder
import synorio.mindcafe.volley.response.BackgroundImagesResponse.BackgroundImageSet
import synorio.mindcafe.volley.response.BackgroundImagesResponse.BackgroundImageSet.PrefetchedImageInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions

class BackgroundAdapter(private val context: Context, private var items: List<BackgroundImageSet>?, private var containerHeight: Int?):
        RecyclerView.Adapter<ImageCardHolder>() {

    private var selectedItem: BackgroundImageSet? = null
    private val requestManager: RequestManager = Glide.with(context)

    fun getSelectedItem(): BackgroundImageSet? {
        return selectedItem;
    }

    override fun onBindViewHolder(holder: ImageCardHolder, position: Int) {

        val item: BackgroundImageSet? = items?.get(position);

        item?.let {

            val highlightLayoutParams = holder.highlightImageView.layoutParams
            // Each cell is one third of the container height. A 900 px container gives 300 px
            // rows, so three rows fill it. Integer division drops any remainder, so 1000 gives
            // 333. containerHeight must not be null while items exist, or this throws.
            highlightLayoutParams.height = containerHeight!!/3
            holder.highlightImageView.layoutParams = highlightLayoutParams
            val backgroundLayoutParams = holder.backgroundImageView.layoutParams
            backgroundLayoutParams.height = containerHeight!!/3
            holder.backgroundImageView.layoutParams = backgroundLayoutParams

            // Views are recycled, so both branches are needed; setting only VISIBLE would leave
            // old highlights on reused cells.
            if (item.selected) {
                holder.highlightImageView.visibility = View.VISIBLE
            } else {
                holder.highlightImageView.visibility = View.GONE
            }

            val imageInfos = item.prefetchedImageInfos
            if (imageInfos != null) {
                // Only the story background image in its cropped-thumbnail form is used. If no
                // entry matches, url is null and that null is what gets passed to Glide.
                val imageInfo: PrefetchedImageInfo? = imageInfos.firstOrNull { it.imageTypeString == "story-background-image" && it.imageSourceTypeString == "cropped-thumbnail-image" }

                val url: String? = imageInfo?.url
                val requestBuilder = requestManager.load(url).apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CenterCrop()));
                requestBuilder.transition(withCrossFade()).into(holder.backgroundImageView)
            } else {
                // Clearing cancels any pending load and drops an image that a recycled cell may
                // still show from an earlier item.
                requestManager.clear(holder.backgroundImageView)
            }

            holder.backgroundImageView.setOnClickListener {

                selectAt(position)
            }
        }
    }

    private fun selectAt(position: Int) {

        selectedItem = items?.get(position)
        // Every flag is reset before the tapped item is set, so at most one item is flagged
        // afterward. Tapping the item that is already selected leaves it selected.
        items!!.forEach { it.selected = false }

        items?.get(position)?.selected = true

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {

        return items?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ImageCardHolder {

        var view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.background_item_view, viewGroup, false);

        val layout: RelativeLayout = view as RelativeLayout;

        view = layout.findViewById(R.id.background_item_layout);
        // The inner layout is detached from its inflated root so it can serve as the holder's item
        // view, because a view that still has a parent cannot be attached to the RecyclerView.
        layout.removeView(view);

        return ImageCardHolder(view)
    }
}
