/*
 * Opens the comment screen for a bound story and drops any click that comes within the debounce
 * interval of the previous one. The adapter supplies the context for the launch and its levelPoint
 * as an extra.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.UserProfile;

class CommentClickListener extends DebouncedClickListener {
    CounselingPost story;
    final BookmarkAdapter adapter;
    CommentClickListener(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Called from onBindViewHolder; it returns this so the result can go straight into
     * setOnClickListener.
     */
    final DebouncedClickListener bind(CounselingPost story, UserProfile user) {
        this.story = story;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()){
            return;
        }

        // The time is recorded before launching, so a second tap during the launch is dropped.
        recordClickTime();
        Intent commentIntent = new Intent(adapter.context, CommentActivityKt.class);
        commentIntent.putExtra("storyId", story.id);
        commentIntent.putExtra("levelPoint", adapter.levelPoint);

        adapter.context.startActivity(commentIntent);
    }
}
