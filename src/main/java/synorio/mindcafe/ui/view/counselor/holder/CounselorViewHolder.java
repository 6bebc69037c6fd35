/*
 * Holds the views of one counselor card. They are looked up once from the inflated row, so binding
 * code can reach them through public fields instead of repeating findViewById. Each lookup uses a
 * fixed id from the row layout, so a row that lacks an id leaves that field null.
 */
package synorio.mindcafe.ui.view.counselor.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class CounselorViewHolder extends RecyclerView.ViewHolder{
    public RelativeLayout cardView;
    public ImageView imageView;
    public LinearLayout busyLayout;
    public TextView nameTextView;
    public TextView messageTextView;
    public TextView chatTextView;
    public TextView ringTextView;
    public TextView instantCounselTextView;

    /**
     * The view must be an inflated counselor row. The fields are set here and nowhere else in this
     * class.
     */
    public CounselorViewHolder(View view) {
        super(view);

        cardView = view.findViewById(R.id.counselor_card_view);
        imageView = view.findViewById(R.id.counselor_image_view);
        busyLayout = view.findViewById(R.id.busy_layout);
        ImageView instantCounselImageView = view.findViewById(R.id.instant_counsel_image_view);
        nameTextView = view.findViewById(R.id.counselor_name_text_view);
        messageTextView = view.findViewById(R.id.message_text_view);
        chatTextView = view.findViewById(R.id.chat_text_view);
        ringTextView = view.findViewById(R.id.ring_text_view);
        instantCounselTextView = view.findViewById(R.id.instant_counsel_text_view);
    }
}
