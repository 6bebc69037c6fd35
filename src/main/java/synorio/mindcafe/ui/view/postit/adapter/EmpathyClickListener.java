/*
 * Handles a tap on a post-it's like area: it flips the heart icon and count on screen at once,
 * then submits the toggle through the adapter's PageController and sets its loading flag. setData
 * stores the holder, item and liked state and returns this, so it can be chained straight into
 * setOnClickListener; onClick reads those stored fields.
 */
package synorio.mindcafe.ui.view.postit.adapter;

import android.view.View;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.question.item.QuestionViewHolder;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.PostItNote;

class EmpathyClickListener extends DebouncedClickListener
{
    final PostitAdapter postitAdapter;
    QuestionViewHolder holder;
    PostItNote item;
    boolean liked;

    EmpathyClickListener(PostitAdapter postitAdapter)
    {
        this.postitAdapter = postitAdapter;
    }

    final DebouncedClickListener setData(QuestionViewHolder holder, PostItNote item, boolean liked)
    {
        this.holder = holder;
        this.item = item;
        this.liked = liked;

        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Nothing happens while listener.isHasMore() returns true.
        if (!postitAdapter.listener.isHasMore())
        {
            if (liked)
            {
                holder.likeImage.setImageResource(R.drawable.ic_heart_off);
                // The shown count is derived from the bound item, e.g. 7 while liked shows 6; the
                // item itself is not modified.
                holder.likeText.setText(String.valueOf(item.nEmpathies - 1));
            }
            else
            {
                holder.likeImage.setImageResource(R.drawable.ic_heart_on);
                holder.likeText.setText(String.valueOf(item.nEmpathies + 1));
            }

            String action;
            // "n" is sent to withdraw a like, "y" to add one.
            if (liked) action = "n";
            else action = "y";
            postitAdapter.listener.submit(item.id, action);
            postitAdapter.listener.setLoading(true);
        }
    }
}
