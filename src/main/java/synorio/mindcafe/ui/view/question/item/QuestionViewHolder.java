/*
 * Holds the child views of one question row for a RecyclerView, resolved by ID once in the
 * constructor so an adapter can set question, nickname, content and like count text and the like,
 * pin and option controls through public fields.
 */
package synorio.mindcafe.ui.view.question.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView questionText;
    public RelativeLayout backgroundLayout;
    public LinearLayout likeLayout;
    public RelativeLayout optionLayout;
    public ImageView likeImage;
    public ImageView pinImage;
    public TextView nicknameText;
    public TextView contentText;
    public TextView likeText;

    public QuestionViewHolder(View view) {
        super(view);
        // A field is null when the layout lacks that ID, and a cast that no longer matches the
        // layout's view type throws ClassCastException at construction.
        this.questionText = (TextView) view.findViewById(R.id.question_text_view);
        this.backgroundLayout = (RelativeLayout) view.findViewById(R.id.background_layout);
        this.likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
        this.optionLayout = (RelativeLayout) view.findViewById(R.id.option_layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.option_image_view);
        this.likeImage = (ImageView) view.findViewById(R.id.like_image_view);
        this.pinImage = (ImageView) view.findViewById(R.id.pin_image_view);
        this.nicknameText = (TextView) view.findViewById(R.id.nickname_text_view);
        this.contentText = (TextView) view.findViewById(R.id.content_text_view);
        this.likeText = (TextView) view.findViewById(R.id.like_text_view);
    }
}
