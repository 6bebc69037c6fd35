/*
 * Binds PostItNote items to QuestionViewHolder rows and doubles as the page's ItemListener and
 * PageDataStore, so a PageController can push data into it. setItems appends to the item list and
 * the three map setters merge into maps keyed by theme id, post-it id and registerer id;
 * clearState empties all four. Each bind looks up the item's theme, like state and author profile
 * in those maps, so a row shows a blank header, the unknown nickname or an off heart until
 * matching entries arrive and onDataChanged rebinds. Like, nickname and option click listeners are
 * created fresh on each bind.
 */
package synorio.mindcafe.ui.view.postit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.page.contract.ItemListener;
import synorio.mindcafe.ui.view.page.contract.PageDataStore;
import synorio.mindcafe.ui.view.question.item.QuestionViewHolder;
import synorio.mindcafe.ui.view.page.view.PageController;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.EventPeriod;
import synorio.mindcafe.volley.counseling.PostItNote;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostitAdapter extends RecyclerView.Adapter<QuestionViewHolder> implements
        ItemListener, PageDataStore
{
    Context context;
    /**
     * Package-visible so the click listener classes can reach it through the adapter.
     */
    PageController listener;
    private List<PostItNote> items = new ArrayList<>();
    /**
     * Keyed by PostItNote.postitThemeId; supplies the question header.
     */
    private Map<String, EventPeriod> postMap = new HashMap<>();
    /**
     * Keyed by post-it id; the presence of an entry alone means the item is liked, its value is
     * never read here.
     */
    private Map<String, EmptyStub> empathyMap = new HashMap<>();
    /**
     * Keyed by registererId; supplies nicknames.
     */
    private Map<String, UserProfile> userMap = new HashMap<>();
    private DateFormat dateFormat;
    /**
     * Only modes 0 and 10 show the question header.
     */
    private int displayMode;

    public PostitAdapter(Context context, PageController listener,
                         int displayMode)
    {
        this.context = context;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 if the list is null.
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public List<PostItNote> getItems()
    {
        return items;
    }

    @Override
    public void onDataChanged()
    {
        notifyDataSetChanged();
    }

    @Override
    public void clearState()
    {
        getItems().clear();
        getTagMap().clear();
        getPostMap().clear();
        getUserMap().clear();
    }

    @Override
    public void onItemRemoved(int pos)
    {
        notifyItemChanged(pos);
    }

    public Map<String, EventPeriod> getPostMap()
    {
        return postMap;
    }

    @Override
    public void setOptionMap(Map<String, EventPeriod> postMap)
    {
        // Merges into the current map, incoming entries replacing existing ones with the same key;
        // the passed map is kept as-is only when the field is null.
        if (this.postMap == null) this.postMap = postMap;
        else this.postMap.putAll(postMap);
    }

    @Override
    public Map<String, EmptyStub> getTagMap()
    {
        return empathyMap;
    }

    @Override
    public void setTagMap(Map<String, EmptyStub> empathyMap)
    {
        if (this.empathyMap == null) this.empathyMap = empathyMap;
        else this.empathyMap.putAll(empathyMap);
    }

    public Map<String, UserProfile> getUserMap()
    {
        return userMap;
    }

    @Override
    public void setSortMap(Map<String, UserProfile> userMap)
    {
        if (this.userMap == null) this.userMap = userMap;
        else this.userMap.putAll(userMap);
    }

    @Override
    public void setItems(List<PostItNote> items)
    {
        // Appends instead of replacing, so successive pages accumulate; clearState is what empties
        // the list.
        if (this.items == null) this.items = items;
        else this.items.addAll(items);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inner postit_layout is detached from its wrapper because a View with a parent cannot
        // be added to another one, and RecyclerView must attach it to the list.
        RelativeLayout viewLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.postit_list_item, parent, false);
        View postitLayout = viewLayout.findViewById(R.id.postit_layout);
        viewLayout.removeView(postitLayout);

        return new QuestionViewHolder(postitLayout);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position)
    {
        PostItNote item = getItems().get(position);

        // A null entry leaves the holder showing whatever its previous bind set.
        if (item != null)
        {
            // the question header is only shown in display modes 0 and 10
            if (displayMode != 0 && displayMode != 10)
            {
                holder.questionText.setVisibility(View.GONE);
            }
            else
            {
                // Cleared first so a recycled row never keeps another item's question when the
                // theme is unknown.
                holder.questionText.setText("");
                if (item.postitThemeId != null)
                {
                    EventPeriod post = getPostMap().get(item.postitThemeId);
                    if (post != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        if (post.timeFrom != null)
                        {
                            // The header is the theme's start date as yyyy.MM.dd in brackets with
                            // the 질문 suffix, then a newline, then the title.
                            sb.append("[").append(dateFormat.format(post.timeFrom)).append(" 질문]").append("\n");
                        }
                        if (post.title != null)
                        {
                            sb.append(post.title);
                        }
                        holder.questionText.setText(sb.toString());
                    }
                }
                holder.questionText.setVisibility(View.VISIBLE);
            }

            if (item.backgroundNo != null)
            {
                // "1" gives yellow, "2" pink, any other value blue; a null value leaves the
                // previous row's colours in place.
                if (item.backgroundNo.equalsIgnoreCase("1"))
                {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.background2_yellow);
                    holder.pinImage.setImageResource(R.drawable.pin_yellow);
                }
                else if (item.backgroundNo.equalsIgnoreCase("2"))
                {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.background2_pink);
                    holder.pinImage.setImageResource(R.drawable.pin_pink);
                }
                else
                {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.background2_postit);
                    holder.pinImage.setImageResource(R.drawable.pin_blue);
                }
            }

            // Stays the unknown string unless a profile with a nickname is found and the item is
            // not anonymous.
            String nickname = context.getString(R.string.unknown);
            if (item.registererId != null)
            {
                // The pin is visible only on post-its registered by the current user, compared
                // case-insensitively.
                if (UserProperties.getUserId(context).equalsIgnoreCase(item.registererId))
                {
                    holder.pinImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.pinImage.setVisibility(View.GONE);
                }

                UserProfile userProfile = getUserMap().get(item.registererId);

                if (userProfile != null)
                {
                    if ((userProfile.nickname != null) && (!item.isAnonym))
                    {
                        nickname = userProfile.nickname;
                    }
                }

                // The listener is set only when a registerer id exists and cleared otherwise, so a
                // recycled row cannot open a previous author's profile.
                holder.nicknameText.setOnClickListener(new UserInfoClickListener(this, item));
            }
            else
            {
                holder.pinImage.setVisibility(View.GONE);
                holder.nicknameText.setOnClickListener(null);
            }

            holder.nicknameText.setText(nickname);

            // The liked state is captured at bind time and handed to the listener, which decides
            // from it whether to add or withdraw the like.
            boolean liked = (getTagMap().get(item.id) != null);
            if (liked)
            {
                holder.likeImage.setImageResource(R.drawable.ic_heart_on);
            }
            else
            {
                holder.likeImage.setImageResource(R.drawable.ic_heart_off);
            }
            // A null count shows empty text.
            holder.likeText.setText(item.nEmpathies != null ? String.valueOf(item.nEmpathies) : "");
            holder.likeLayout.setOnClickListener(new EmpathyClickListener(this).setData(holder, item, liked));

            // A null body leaves the previous row's text in place.
            if (item.contents != null)
            {
                holder.contentText.setText(item.contents);
            }
            holder.optionLayout.setOnClickListener(new ReplyClickListener(this).setData(item));
        }
    }
}
