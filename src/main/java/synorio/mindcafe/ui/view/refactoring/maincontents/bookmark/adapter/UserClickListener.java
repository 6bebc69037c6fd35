/*
 * Opens the profile screen of a story's author on a debounced click. It does so only for a story
 * that is not anonymous and whose author profile was found at bind time.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.UserProfile;

class UserClickListener extends DebouncedClickListener {
    CounselingPost story;
    UserProfile user;

    final BookmarkAdapter adapter;
    UserClickListener(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Keeps the row's story and author; user is null when the users map had no entry for the
     * registerer.
     */
    final DebouncedClickListener bind(CounselingPost story, UserProfile user) {
        this.story = story;
        this.user = user;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()){
            return;
        }

        recordClickTime();

        // A null isAnonym fails Boolean.FALSE.equals, so it is treated as an anonymous post and
        // the click does nothing.
        if(Boolean.FALSE.equals(story.isAnonym) && user != null) {
            Intent userInfoIntent = new Intent(adapter.context, UserInfoActivityKt.class);
            // CLEAR_TOP reuses a profile screen already in the task and finishes the screens above
            // it, instead of stacking another one.
            userInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            userInfoIntent.putExtra("userId", user.id);
            adapter.context.startActivity(userInfoIntent);
        }
    }
}
