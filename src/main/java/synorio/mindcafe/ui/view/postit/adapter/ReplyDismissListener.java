/*
 * After the options dialog closes, asks the page controller to reload with (false, true) only when
 * the dialog reports that the post-it was deleted or edited.
 */
package synorio.mindcafe.ui.view.postit.adapter;

import android.content.DialogInterface;

import synorio.mindcafe.ui.view.dialog2.PostitMoreDialog;

class ReplyDismissListener implements DialogInterface.OnDismissListener
{
    final ReplyClickListener replyClickListener;

    ReplyDismissListener(ReplyClickListener replyClickListener)
    {
        this.replyClickListener = replyClickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        // The cast holds because ReplyClickListener attaches this listener only to a
        // PostitMoreDialog.
        PostitMoreDialog dialog = (PostitMoreDialog)dialogInterface;
        if (dialog.isDeleted() || dialog.isEdited())
            replyClickListener.postitAdapter.listener.loadPage(false, true);
    }
}
