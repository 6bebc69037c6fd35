/*
 * Holds the two ImageViews of one RecyclerView card, looked up once at construction;
 * highlightImage returns the same view as highlightImageView.
 */
package synorio.mindcafe.ui.view.imagecard

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R

class ImageCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val backgroundImageView: ImageView
    val highlightImageView: ImageView

    val highlightImage: ImageView
        get() = highlightImageView

    init {
        // The !! and the cast make construction fail if either id is missing or is not an
        // ImageView.
        backgroundImageView = itemView.findViewById<View?>(R.id.background_image_view)!! as ImageView
        highlightImageView = itemView.findViewById<View?>(R.id.hightlight_image_view)!! as ImageView
    }
}
