package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter;

import android.view.View;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.imagecard.StoryViewHolder;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.EmptyStub;

/**
 * Toggles a like on a story. Instead of a debounce, the presenter's editing flag acts as a lock:
 * clicks are ignored while it is set, and it is set right after sendLike.
 */
class LikeClickListener extends DebouncedClickListener {
    StoryViewHolder holder;
    CounselingPost story;
    EmptyStub like;
    Boolean liked;

    final BookmarkAdapter adapter;
    LikeClickListener(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    final DebouncedClickListener bind(StoryViewHolder holder, CounselingPost story, EmptyStub like, Boolean liked) {
        this.holder = holder;
        this.story = story;
        this.like = like;
        this.liked = liked;
        return this;
    }

    @Override
    public void onClick(View v) {
        if(!adapter.presenter.isEditing()) {
            // Whether a like existed at bind time decides the direction. The icon and count change
            // locally before sendLike; for example, 5 empathies not yet liked shows 6.
            boolean hasLiked = like != null;

            if(hasLiked) {
                // liked carries the row's isDark, so a dark background gets the white off-heart.
                if(liked) {
                    holder.likeImage.setImageResource(R.drawable.ic_heart_off_white);
                } else {
                    holder.likeImage.setImageResource(R.drawable.ic_heart_off);
                }
                holder.likeText.setText(String.valueOf(story.nEmpathies - 1));
            } else {
                holder.likeImage.setImageResource(R.drawable.ic_heart_on);
                holder.likeText.setText(String.valueOf(story.nEmpathies + 1));
            }

            // "y" is sent when the story was not liked at bind time, and "n" when it was.
            String deleteFlag = "y";

            if(hasLiked) {
                deleteFlag = "n";
            }

            adapter.presenter.sendLike(story.id, deleteFlag);
            adapter.presenter.setEditing(true);
        }
    }
}
