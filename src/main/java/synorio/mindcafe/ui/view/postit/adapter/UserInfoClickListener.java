/*
 * Opens the user info screen for a post-it's author when its nickname is tapped, passing
 * registererId under the "userId" extra.
 */
package synorio.mindcafe.ui.view.postit.adapter;

import android.content.Intent;
import android.view.View;

import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.PostItNote;

class UserInfoClickListener extends DebouncedClickListener
{
    final PostitAdapter postitAdapter;
    final PostItNote item;

    UserInfoClickListener(PostitAdapter postitAdapter, PostItNote item)
    {
        this.postitAdapter = postitAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        Intent i = new Intent(postitAdapter.context, UserInfoActivityKt.class);
        // setFlags replaces all flags; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the
        // task forward and finishes the activities above it instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("userId", item.registererId);
        postitAdapter.context.startActivity(i);
    }
}
