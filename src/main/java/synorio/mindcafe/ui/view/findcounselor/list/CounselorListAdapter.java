/*
 * Binds the counselor list to a RecyclerView with one header row above the profiles. Position 0
 * shows an optional result count, and every later position shows one CounselorProfile from the
 * counselors list, offset by one. As the presenter's list view and update listener, it receives
 * items through setItems, which appends them. It redraws only when onItemsChanged or onReset is
 * called; clearItems and setItems change the data without notifying. Rows load the profile image
 * with Glide and open the counselor profile screen on a debounced tap.
 */
package synorio.mindcafe.ui.view.findcounselor.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.counselor.contract.CounselorListView;
import synorio.mindcafe.ui.view.counselor.contract.ListUpdateListener;
import synorio.mindcafe.ui.view.counselor.holder.CountViewHolder;
import synorio.mindcafe.ui.view.counselor.holder.CounselorViewHolder;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.PrefetchedImageInfoNew;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class CounselorListAdapter extends RecyclerView.Adapter implements ListUpdateListener, CounselorListView{

    private Context context;
    /**
     * One Glide request manager tied to the constructor's context, reused for every row's image
     * loads and clears.
     */
    private RequestManager requestManager;

    private List<CounselorProfile> counselors = new ArrayList<>();
    /**
     * Set through setLoading and decides whether the header shows the count. It starts false, so
     * the header stays hidden until it is set.
     */
    private Boolean showResultCount = false;

    /**
     * These are used as positions, not view types. 0 is the header's position, and 1 is both the
     * header's row count and the offset from adapter position to list index. The real view types
     * are the layout ids returned by getItemViewType.
     */
    private static final Integer HEADER_TYPE = 0, ITEM_TYPE = 1;

    public CounselorListAdapter(Context context) {
        this.context = context;
        requestManager = Glide.with(this.context);
    }

    @Override
    public void setLoading(Boolean loading) {
        showResultCount = loading;
    }

    // One extra position for the header row
    @Override
    public int getItemCount() {
        // With 20 counselors this returns 21. With a null list it still returns 1, so the header
        // row is always present.
        return counselors != null ? counselors.size() + ITEM_TYPE : ITEM_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. The returned resource ids are matched again in
        // onCreateViewHolder and onBindViewHolder.
        if(position == HEADER_TYPE) {
            return R.id.find_counselor_list_header_layout;
        } else {
            return R.id.find_counselor_list_layout;
        }
    }

    @Override
    public void onReset() {
        // Full redraw; clearItems empties the list without notifying, so the view shows the change
        // only after this or onItemsChanged.
        notifyDataSetChanged();
    }

    @Override
    public void clearItems() {
        if (counselors != null) {
            counselors.clear();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == R.id.find_counselor_list_header_layout) {
            CountViewHolder countViewHolder = (CountViewHolder) holder;

            if(showResultCount) {
                countViewHolder.countLayout.setVisibility(View.VISIBLE);
                // The count is getItemCount() - 1, which equals counselors.size(). For 20 loaded
                // profiles the text is the total string, a space, 20, then the result message
                // string.
                StringBuilder countStringBuilder = new StringBuilder()
                        .append(context.getResources().getString(R.string.total))
                        .append(" ")
                        .append((getItemCount() - 1))
                        .append(context.getResources().getString(R.string.find_counselor_search_result_message));
                countViewHolder.countTextView.setText(countStringBuilder);
            } else {
                countViewHolder.countLayout.setVisibility(View.GONE);
            }
        } else {
            CounselorViewHolder counselorViewHolder = (CounselorViewHolder) holder;

            // Position 1 maps to index 0, so position n shows counselors.get(n - 1).
            CounselorProfile counselorProfile = counselors.get(position - ITEM_TYPE);
            if (counselorProfile != null) {

                if (counselorProfile.prefetchedImageInfosNew != null) {
                    PrefetchedImageInfoNew imageInfoNew = null;
                    // Picks the first prefetched image whose type and source strings both match;
                    // any later matches are ignored.
                    for (PrefetchedImageInfoNew imageInfo : counselorProfile.prefetchedImageInfosNew) {
                        if ("profile-new".equals(imageInfo.imageTypeString) && "cropped-cover-image-new".equals(imageInfo.imageSourceTypeString)) {
                            imageInfoNew = imageInfo;
                            break;
                        }
                    }
                    // Cancels any load still attached to this recycled image view, so an earlier
                    // row's image cannot land on it.
                    requestManager.clear(counselorViewHolder.imageView);
                    if (imageInfoNew != null && imageInfoNew.url != null) {
                        // Center-crops, then rounds only the left corners with radius 6 and no
                        // margin.
                        MultiTransformation multiTransformation = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(6, 0, RoundedCornersTransformation.CornerType.LEFT));
                        RequestBuilder requestBuilder = requestManager.load(imageInfoNew.url).transform(multiTransformation);
                        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                        requestBuilder.into(counselorViewHolder.imageView);

                    }

                    // The mask background is set whenever prefetched info exists, even when no
                    // matching URL was found and nothing was loaded.
                    counselorViewHolder.imageView.setBackground(context.getResources().getDrawable(R.drawable.profile_image_mask));
                } else {
                    // Without any prefetched image info, the bundled default profile drawable is
                    // shown.
                    counselorViewHolder.imageView.setImageResource(R.drawable.profile);
                }

                // The profile is stored on the card, and the click handler reads it back from the
                // tag.
                counselorViewHolder.cardView.setTag(counselorProfile);
                counselorViewHolder.cardView.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Ignores taps that fall within the listener's interval since its last
                        // recorded click. recordClickTime runs only for accepted taps.
                        if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis()){
                            return;
                        }
                        recordClickTime();

                        CounselorProfile counselorProfile = (CounselorProfile) v.getTag();
                        Intent intent = new Intent(context, CounselorProfileActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a profile activity already in the task by
                        // finishing the activities above it. The id goes under "counselorId" and
                        // the nickname under "counselor_nickname".
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("counselorId", counselorProfile.id);
                        Bundle bundle = new Bundle();
                        bundle.putString("counselor_nickname", counselorProfile.nickname);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // isBusy is a nullable Boolean; null is treated as not busy.
                if (counselorProfile.isBusy != null && counselorProfile.isBusy) {
                    counselorViewHolder.busyLayout.setVisibility(View.VISIBLE);
                } else {
                    counselorViewHolder.busyLayout.setVisibility(View.GONE);
                }

                // Each contact-mode label is shown in the highlight color when that mode is
                // allowed and hidden otherwise.
                if (counselorProfile.allowTextChatCounselling) {
                    counselorViewHolder.chatTextView.setTextColor(Color.parseColor("#6eada9"));
                    counselorViewHolder.chatTextView.setVisibility(View.VISIBLE);
                } else {
                    counselorViewHolder.chatTextView.setTextColor(Color.parseColor("#dcdcdc"));
                    counselorViewHolder.chatTextView.setVisibility(View.GONE);
                }

                if (counselorProfile.allowVoiceCounselling) {
                    counselorViewHolder.ringTextView.setTextColor(Color.parseColor("#6eada9"));
                    counselorViewHolder.ringTextView.setVisibility(View.VISIBLE);

                } else {
                    counselorViewHolder.ringTextView.setTextColor(Color.parseColor("#dcdcdc"));
                    counselorViewHolder.ringTextView.setVisibility(View.GONE);
                }

                // The instant badge shows if either instant voice or instant text chat is allowed.
                if (counselorProfile.allowInstantVoiceCounselling || counselorProfile.allowInstantTextChatCounselling) {
                    counselorViewHolder.instantCounselTextView.setVisibility(View.VISIBLE);
                } else {
                    counselorViewHolder.instantCounselTextView.setVisibility(View.GONE);
                }

                // The nickname gets a trailing space. A null nickname sets empty text, so a
                // recycled row does not keep a previous name.
                StringBuilder nicknameStringBuilder = new StringBuilder();
                if(counselorProfile.nickname != null) {
                    nicknameStringBuilder = nicknameStringBuilder
                            .append(counselorProfile.nickname)
                            .append(" ");
                }
                counselorViewHolder.nameTextView.setText(nicknameStringBuilder);

                if(counselorProfile.messageTitle != null) {
                    counselorViewHolder.messageTextView.setText(counselorProfile.messageTitle);
                }

            }
        }
    }

    // The inflated row is detached from its wrapper layout before being used as the holder's view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == R.id.find_counselor_list_layout) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ViewGroup viewGroup = (LinearLayout) layoutInflater.inflate(R.layout.find_counselor_list_item, parent, false);
            View child = (View) viewGroup.findViewById(R.id.find_counselor_list_layout);
            // A view that already has a parent cannot be added to the RecyclerView, so the row is
            // removed from the inflated wrapper and the wrapper is discarded.
            viewGroup.removeView(child);
            viewHolder = new CounselorViewHolder(child);
        } else if(viewType == R.id.find_counselor_list_header_layout) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ViewGroup viewGroup = (RelativeLayout) layoutInflater.inflate(R.layout.find_counselor_list_header, parent, false);
            View child = (View) viewGroup.findViewById(R.id.find_counselor_list_header_layout);
            viewGroup.removeView(child);
            viewHolder = new CountViewHolder(child);
        }
        return viewHolder;
    }

    @Override
    public void onItemsChanged(int positionStart, int itemCount) {
        // Positions are forwarded unchanged; no header offset is added here.
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public List<CounselorProfile> getItems() {
        // Returns the live list rather than a copy, so a caller's changes alter what the adapter
        // shows.
        return counselors;
    }

    @Override
    public void setItems(List<CounselorProfile> items) {
        // Appends each page to the existing list. The passed list is adopted as-is only when the
        // field is null, and no notification is sent here.
        if(counselors == null) {
            counselors = items;
        } else {
            counselors.addAll(items);
        }
    }

}
