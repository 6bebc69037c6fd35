/*
 * Holds the content layout, type icon, content text and date text of one inflated message row,
 * found once by ID so whoever binds the row can reuse them.
 */
package synorio.mindcafe.ui.view.screen.notice.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public  LinearLayout contentLayout;
    public TextView contentTextView;
    public TextView dateTextView;
    public ImageView typeImageView;

    public MessageViewHolder(View itemView) {
        super(itemView);
        // Each lookup searches only the row passed in; an ID absent from its layout leaves that
        // field null.
        contentLayout = itemView.findViewById(R.id.content_layout);
        typeImageView = itemView.findViewById(R.id.type_image_view);
        contentTextView =  itemView.findViewById(R.id.content_text_view);
        dateTextView = itemView.findViewById(R.id.date_text_view);
    }
}
