/*
 * Holds the child views of one comment row for a RecyclerView, looking each up by ID once when the
 * holder is created so binding code can set text, images and visibility through the public fields
 * without searching the view tree again.
 */
package synorio.mindcafe.ui.view.comment.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Fields are assigned only in the constructor; a field is null when the inflated layout has no
     * view with that ID, since findViewById returns null.
     */
    public LinearLayout commentLayout;
    public RelativeLayout moreLayout;
    public TextView nicknameTextView;
    public TextView roleTypeTextView;
    public TextView contentTextView;
    public TextView timeTextView;
    public LinearLayout empathyLayout;
    /**
     * Like and dislike each have their own image view, while likeTextView is the only count text
     * held here.
     */
    public ImageView likeImage;
    public TextView likeTextView;
    public TextView mentionTextView;
    public ImageView userLevelIcon;
    public ConstraintLayout userLevelIconBackgroundLayout;
    public ImageView aiDetailImage;
    public ImageView dislikeImage;

    public CommentViewHolder(View view) {
        super(view);
        // Each cast must match the element type declared in the layout; if a view's type changes
        // there, construction throws ClassCastException.
        this.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
        this.moreLayout = (RelativeLayout) view.findViewById(R.id.more_layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.more_image_view);
        this.nicknameTextView = (TextView) view.findViewById(R.id.nickname_text_view);
        this.roleTypeTextView = (TextView) view.findViewById(R.id.role_type_text_view);
        this.contentTextView = (TextView) view.findViewById(R.id.content_text_view);
        this.timeTextView = (TextView) view.findViewById(R.id.time_text_view);
        this.empathyLayout = (LinearLayout) view.findViewById(R.id.empathy_layout);
        this.likeImage = (ImageView) view.findViewById(R.id.like_image_view);
        this.likeTextView = (TextView) view.findViewById(R.id.like_text_view);
        this.mentionTextView = (TextView) view.findViewById(R.id.mention_text_view);
        this.userLevelIcon = (ImageView) view.findViewById(R.id.user_level_icon_image_view);
        this.userLevelIconBackgroundLayout = (ConstraintLayout) view.findViewById(R.id.user_level_icon_background_layout);
        this.aiDetailImage = (ImageView) view.findViewById(R.id.ai_detail_image_view);
        this.dislikeImage = (ImageView) view.findViewById(R.id.dislike_image_view);
    }
}
