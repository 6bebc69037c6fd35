/*
 * Holds a notice row's content area, title text and "new" marker, found once when the holder is
 * created; the view passed in must contain all three ids.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R

class PublicNoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val contentLayout: LinearLayout = itemView.findViewById(R.id.content_layout)
    val titleView: TextView = itemView.findViewById(R.id.title_text_view)
    val newImageView: ImageView = itemView.findViewById(R.id.new_image_view)
}
