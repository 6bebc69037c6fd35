/*
 * Opens a story's detail screen when a row's content area is tapped, with the same debounce as the
 * other listeners. The story comes from the tapped view's tag, while the row position is fixed at
 * construction and sent along with the story id.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselingPost;

class DetailClickListener extends DebouncedClickListener {
    final int position;
    final BookmarkAdapter adapter;
    DetailClickListener(BookmarkAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
            return;
        }

        recordClickTime();
        // The tag is the CounselingPost that onBindViewHolder set on contentLayout.
        CounselingPost story = (CounselingPost) v.getTag();
        Intent detailView = new Intent(adapter.context, StoryDetailActivityKt.class);
        detailView.putExtra("position", position);
        detailView.putExtra("storyId", story.id);

        // With an Activity context, the launch uses request code 2 so the result comes back to
        // that activity's onActivityResult; any other context starts the screen without a result.
        if(adapter.context instanceof Activity) {
            ((Activity) adapter.context).startActivityForResult(detailView, 2);
        } else {
            adapter.context.startActivity(detailView);
        }
    }
}
