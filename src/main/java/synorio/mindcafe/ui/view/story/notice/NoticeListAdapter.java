/*
 * Binds notice rows into a RecyclerView. Items accumulate across setItems calls, and each row's
 * icon and text colors reflect the notice's action code and whether it has been confirmed. A click
 * either opens the story detail screen or moves MainActivity to a profile tab and closes the
 * popup. Neither setItems nor clear notifies the RecyclerView, so refresh has to follow them
 * before the change is drawn.
 */
package synorio.mindcafe.ui.view.story.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.cache.DisplayCache;
import synorio.mindcafe.ui.view.dialog2.NoticeDialog;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeItemList;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeListActions;
import synorio.mindcafe.ui.view.screen.notice.holder.MessageViewHolder;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;
import synorio.mindcafe.util.RelativeTimeFormatter;
import synorio.mindcafe.volley.response.NoticesResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<MessageViewHolder> implements NoticeListActions, NoticeItemList {

    private Context context;
    /**
     * Only dismissed after a room "20" click has switched MainActivity's screen.
     */
    private NoticeDialog popup;
    /**
     * Grows by appending each list passed to setItems.
     */
    private List<NoticesResponse.Notice> items = new ArrayList<>();

    public NoticeListAdapter(Context context, NoticeDialog popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void setItems(List<NoticesResponse.Notice> items) {
        // Appends rather than replaces: a list of 10 rows followed by another 10 gives 20.
        if (this.items == null) this.items = items;
        else this.items.addAll(items);
    }

    @Override
    public List<NoticesResponse.Notice> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? this.items.size() : 0;
    }

    @Override
    public void refresh() {
        // Rebinds every row; no change ranges are computed.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Empties the list in place; refresh is still needed to redraw.
        items.clear();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        NoticesResponse.Notice item = getItems().get(position);
        if (item != null) {

            // Any confirmYn other than "n", in any case, counts as confirmed; both confirmYn and
            // actionCd are dereferenced without null checks.
            boolean isUnconfirmed = item.confirmYn.equalsIgnoreCase("n");
            Integer resourceId = null;
            // actionCd "10", "20" and "50" pick an icon. Other codes show no icon.
            if (item.actionCd.equalsIgnoreCase("10")) {
                if (!isUnconfirmed) resourceId = R.drawable.ic_comment_light_gray;
                else resourceId = R.drawable.ic_comment_on;
            } else if (item.actionCd.equalsIgnoreCase("20")) {
                if (!isUnconfirmed) resourceId = R.drawable.ic_heart_light_gray;
                else resourceId = R.drawable.ic_heart_on;
            } else if (item.actionCd.equalsIgnoreCase("50")) {
                if (!isUnconfirmed) resourceId = R.drawable.ic_therapy_light_gray;
                else resourceId = R.drawable.ic_therapy_on;
            }
            // Clearing the drawable matters because holders are reused, and a row with an unknown
            // code would otherwise keep the previous row's icon.
            if (resourceId != null) holder.typeImageView.setImageResource(resourceId);
            else holder.typeImageView.setImageDrawable(null);

            final String checkedGrayContentColor = "#bababc";
            final String grayContentColor = "#59595b";
            final String checkedGrayDateColor = checkedGrayContentColor;
            // Confirmed rows get lighter content text (#bababc), unconfirmed rows darker text
            // (#59595b); the date color is #bababc either way.
            if (!isUnconfirmed) {
                holder.contentTextView.setTextColor(Color.parseColor(checkedGrayContentColor));
                holder.dateTextView.setTextColor(Color.parseColor(checkedGrayDateColor));
            } else {
                holder.contentTextView.setTextColor(Color.parseColor(grayContentColor));
                holder.dateTextView.setTextColor(Color.parseColor(checkedGrayDateColor));
            }

            holder.contentTextView.setText(item.contents);
            // registeredTime takes priority; regDate is formatted through DisplayCache only when
            // it is null.
            if (item.registeredTime != null) {
                RelativeTimeFormatter relativeTimeFormatter = new RelativeTimeFormatter();
                holder.dateTextView.setText(relativeTimeFormatter.formatRelativeTime(item.registeredTime));
            }
            else {
                String timeText = DisplayCache.formatDisplayTime(item.regDate, context);
                holder.dateTextView.setText(timeText);
            }

            // A new listener instance is made on each bind and holds the current notice, so a
            // reused holder never opens the notice it showed before.
            class NotificationListener implements View.OnClickListener {

                NoticesResponse.Notice notice;

                public View.OnClickListener set_Notice(NoticesResponse.Notice item) {
                    this.notice = item;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    // Room "10" opens the story detail with the action code and story id; other
                    // room values besides "20" do nothing.
                    if (notice.room.equalsIgnoreCase("10")) {
                        Intent intent = new Intent(context, StoryDetailActivityKt.class);
                        intent.putExtra("noticeType", notice.actionCd);
                        intent.putExtra("storyId", notice.bId);
                        // Request code 2 when hosted by an Activity; any other context starts the
                        // screen without expecting a result.
                        if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, 2);
                        else context.startActivity(intent);
                    } else if (notice.room.equalsIgnoreCase("20")) {
                        // room "20" works only inside MainActivity. It selects profile tab 1 (also
                        // for a profile not created yet) and menu 0, then closes the popup.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).getProfileFragment().selectTab(1);
                            ((MainActivity) context).selectMenu(0);
                            ((MainActivity) context).getProfileFragment().setSelectedTab(1);
                            popup.dismiss();
                        }
                    }
                }
            }
            holder.contentLayout.setOnClickListener(new NotificationListener().set_Notice(item));
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_list_item, parent, false);
        // The inner row is detached from its inflated parent because a view that still has a
        // parent cannot be added to the RecyclerView.
        View view = layout.findViewById(R.id.notice_item_layout);
        layout.removeView(view);
        return new MessageViewHolder(view);
    }
}
