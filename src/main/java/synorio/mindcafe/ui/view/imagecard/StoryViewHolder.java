/*
 * Holds the child views of one story card for a RecyclerView, resolved by ID once in the
 * constructor so an adapter can bind text, images and visibility through the public fields. The
 * fields fall into groups: card and content containers, category and background, listener and
 * privacy markers, like and comment counts, a counselor row, a feedback row, and user level
 * indicators.
 */
package synorio.mindcafe.ui.view.imagecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;

public class StoryViewHolder extends RecyclerView.ViewHolder {
    /**
     * Fields are written only by the constructor; any field is null when the inflated layout lacks
     * that ID. Several IDs, such as comment_layout and like_image_view, are the same ones
     * CommentViewHolder uses, and each resolves only within the item view passed in.
     */
    public RelativeLayout storyItemLayout;
    public ConstraintLayout contentLayout;
    public LinearLayout commentLayout;
    public LinearLayout likeLayout;
    public TextView categoryText;
    public ImageView backgroundImage;
    public RelativeLayout angelingLayout;
    public TextView angelingText;
    public TextView listenerText;
    public ImageView privateImage;
    public ImageView likeImage;
    public ImageView commentImage;
    public TextView nicknameText;
    public TextView titleText;
    public TextView contentText;
    public TextView tagText;
    public TextView likeText;
    public TextView commentText;
    public TextView blankText;
    /**
     * Counselor row: container, line image, photo and name text.
     */
    public RelativeLayout counselorLayout;
    public ImageView counselorLineImage;
    public ImageView counselorImage;
    public TextView counselorNameText;
    /**
     * Feedback row: outer container, inner layout, thumbs-up and thumbs-down targets, and a thanks
     * text.
     */
    public RelativeLayout storyFeedbackLayout;
    public LinearLayout feedBackLayout;
    public LinearLayout thumbsUpLayout;
    public LinearLayout thumbsDownLayout;
    public TextView thanksText;
    /**
     * User level indicator: icon, number text and the ConstraintLayout behind the icon.
     */
    public ImageView userLevelIcon;
    public TextView userStoryLevelNumberText;
    public ConstraintLayout userLevelIconBackgroundLayout;
    /**
     * angelingImage is separate from angelingLayout and angelingText, which are grouped with the
     * listener and privacy fields above.
     */
    public ImageView angelingImage;
    public ImageView macaPickImage;
    public TextView betaText;

    public StoryViewHolder(View view) {
        super(view);
        // Each cast must match the view type in the layout: storyItemLayout and angelingLayout are
        // RelativeLayouts but contentLayout is a ConstraintLayout, and a mismatch throws
        // ClassCastException here.
        this.storyItemLayout = (RelativeLayout) view.findViewById(R.id.story_item_layout);
        this.contentLayout = (ConstraintLayout) view.findViewById(R.id.content_layout);
        this.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
        this.likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
        this.categoryText = (TextView) view.findViewById(R.id.category_text_view);
        this.backgroundImage = (ImageView) view.findViewById(R.id.background_image_view);
        this.angelingLayout = (RelativeLayout) view.findViewById(R.id.angeling_layout);
        this.angelingText = (TextView) view.findViewById(R.id.angeling_text_view);
        this.listenerText = (TextView) view.findViewById(R.id.listener_text_view);
        this.privateImage = (ImageView) view.findViewById(R.id.private_image_view);
        this.likeImage = (ImageView) view.findViewById(R.id.like_image_view);
        this.commentImage = (ImageView) view.findViewById(R.id.comment_image_view);
        this.nicknameText = (TextView) view.findViewById(R.id.nickname_text_view);
        this.titleText = (TextView) view.findViewById(R.id.title_text_view);
        this.contentText = (TextView) view.findViewById(R.id.content_text_view);
        this.tagText = (TextView) view.findViewById(R.id.tag_text_view);
        TextView textView = (TextView) view.findViewById(R.id.time_text_view);
        this.likeText = (TextView) view.findViewById(R.id.like_text_view);
        this.commentText = (TextView) view.findViewById(R.id.comment_text_view);
        this.blankText = (TextView) view.findViewById(R.id.blank_text_view);
        this.counselorLayout = (RelativeLayout) view.findViewById(R.id.counselor_layout);
        this.counselorLineImage = (ImageView) view.findViewById(R.id.counselor_line_image_view);
        this.counselorImage = (ImageView) view.findViewById(R.id.counselor_image_view);
        this.counselorNameText = (TextView) view.findViewById(R.id.counselor_name_text_view);
        this.storyFeedbackLayout = (RelativeLayout) view.findViewById(R.id.story_feedback_layout);
        this.feedBackLayout = (LinearLayout) view.findViewById(R.id.feed_back_layout);
        this.thumbsUpLayout = (LinearLayout) view.findViewById(R.id.thumbs_up_layout);
        this.thumbsDownLayout = (LinearLayout) view.findViewById(R.id.thumbs_down_layout);
        this.thanksText = (TextView) view.findViewById(R.id.thanks_text_view);
        this.userLevelIcon = (ImageView) view.findViewById(R.id.user_level_icon_image_view);
        this.userStoryLevelNumberText = (TextView) view.findViewById(R.id.user_story_level_number_text_view);
        this.userLevelIconBackgroundLayout = (ConstraintLayout) view.findViewById(R.id.user_level_icon_background_layout);
        this.angelingImage = (ImageView) view.findViewById(R.id.angeling_image_view);
        this.macaPickImage = (ImageView) view.findViewById(R.id.maca_pick_image_view);
        this.betaText = (TextView) view.findViewById(R.id.beta_text_view);
    }
}
