/*
 * Opens a PostitMoreDialog for one post-it, filling it with the item's id, text, colour and
 * whether the nickname may be shown, and marking whether the post-it belongs to the current user.
 * setData stores the item and returns this for chaining into setOnClickListener. A
 * ReplyDismissListener on the dialog reloads the page after an edit or delete.
 */
package synorio.mindcafe.ui.view.postit.adapter;

import android.os.SystemClock;
import android.view.View;

import synorio.mindcafe.ui.view.dialog2.PostitMoreDialog;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.counseling.PostItNote;

class ReplyClickListener extends DebouncedClickListener
{
    final PostitAdapter postitAdapter;
    PostItNote item;

    ReplyClickListener(PostitAdapter postitAdapter)
    {
        this.postitAdapter = postitAdapter;
    }

    final DebouncedClickListener setData(PostItNote item)
    {
        this.item = item;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Example: with an interval of 1000 ms and a last click 400 ms ago the tap is ignored;
        // otherwise the current time is recorded and the dialog opens.
        if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) return;
        else recordClickTime();

        PostitMoreDialog postDetailDialog = new PostitMoreDialog(postitAdapter.context);
        postDetailDialog.setPostitId(item.id);
        postDetailDialog.setContent(item.contents);
        postDetailDialog.setOpenNickname(!item.isAnonym);
        postDetailDialog.setColor(item.backgroundNo);
        postDetailDialog.setOnDismissListener(new ReplyDismissListener(this));

        // A null stored user id counts as not own; ids are compared case-insensitively.
        if (UserProperties.getUserId(postitAdapter.context) != null &&
                UserProperties.getUserId(postitAdapter.context).equalsIgnoreCase(item.registererId))
            postDetailDialog.setOwnPostit(true);
        else
            postDetailDialog.setOwnPostit(false);

        postDetailDialog.show();
    }
}
