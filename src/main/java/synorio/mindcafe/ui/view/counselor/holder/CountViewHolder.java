/*
 * Holds the header row that shows the counselor count. Its layout and count text are found by id
 * once in the constructor and exposed for the adapter to fill.
 */
package synorio.mindcafe.ui.view.counselor.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class CountViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout countLayout;
    public TextView countTextView;

    public CountViewHolder(View view) {
        super(view);
        TextView findCounselorCountTitleTextView = view.findViewById(R.id.find_counselor_count_title_text_view);
        countLayout = view.findViewById(R.id.find_counselor_count_layout);
        countTextView = view.findViewById(R.id.find_counselor_count_text_view);
    }
}
