/*
 * Binds bookmarked stories into RecyclerView rows. The presenter pushes a list of story references
 * and lookup maps through the BookmarkView setters: stories, authors, categories, counselor
 * profiles, and like and comment markers. The setters append or merge, so successive loads pile up
 * until clearItems. onBindViewHolder resolves each row through these maps and styles it with light
 * or dark text, depending on the background image's isDark flag. Clicks go to small listener
 * classes that hold this adapter and read its context, presenter and levelPoint, while onChanged
 * and removeItem redraw every row through notifyDataSetChanged.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.imagecard.StoryViewHolder;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.controller.BookmarkController;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.BookmarkView;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.ChangeListener;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;
import synorio.mindcafe.util.AppFonts;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.ImageInfo;
import synorio.mindcafe.volley.counseling.PrefetchedImageInfo;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends RecyclerView.Adapter<StoryViewHolder> implements BookmarkView, ChangeListener {
    /**
     * Used to load strings and images and to start activities; the listener classes also read it
     * directly to launch their screens.
     */
    Context context;
    /**
     * Overwritten by every bind whose story has a registerer sub level, and read by
     * CommentClickListener at click time, so the value sent is whatever the latest such bind
     * stored.
     */
    int levelPoint;
    /**
     * LikeClickListener reaches isEditing, sendLike and setEditing through this reference, and
     * removeItem calls setEditMode on it once the list is empty.
     */
    BookmarkController presenter;

    /**
     * Only the background images load through this manager; the counselor images call
     * Glide.with(context) on each bind.
     */
    private RequestManager requestManager;
    /**
     * Row order; each entry's storyId is the key into stories.
     */
    private List<StoryReference> items = new ArrayList<>();
    /**
     * Keyed by story id; a row whose id has no entry here is skipped entirely in onBindViewHolder.
     */
    private Map<String, CounselingPost> stories = new HashMap<>();
    /**
     * Keyed by the story's counselorId.
     */
    private Map<String, CounselorProfile> counselings = new HashMap<>();
    /**
     * Categories are keyed by categoryId, and users on the next line by registererId.
     */
    private Map<String, TranslatedName> categories = new HashMap<>();
    private Map<String, UserProfile> users = new HashMap<>();
    /**
     * Only the presence of an entry for a story id matters here: it turns that row's comment icon
     * on.
     */
    private Map<String, EmptyMarker> commentInfos = new HashMap<>();
    /**
     * The entry for a story id, or null, is handed to LikeClickListener, whose null test decides
     * whether a click adds or removes a like.
     */
    private Map<String, EmptyStub> likes = new HashMap<>();

    @SuppressLint("CheckResult")
    public BookmarkAdapter(Context context,
                           BookmarkController presenter) {
        this.context = context;
        this.presenter = presenter;

        // Created once, so each background load in onBindViewHolder reuses the same manager.
        requestManager = Glide.with(context);
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RelativeLayout parentLayout = (RelativeLayout) inflater.inflate(R.layout.story_list_item, parent, false);
        View storyItemView = parentLayout.findViewById(R.id.story_item_layout);
        // The inner layout is detached from its RelativeLayout wrapper because a view that still
        // has a parent cannot be attached to the RecyclerView; only this inner view becomes the
        // holder's item view.
        parentLayout.removeView(storyItemView);
        return new StoryViewHolder(storyItemView);
    }

    @Override
    public void setItems(List<StoryReference> items) {
        // New items are appended, not swapped in, so successive loads stack in order; clearItems
        // must run first to show a fresh list.
        if(stories == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
    }

    @Override
    public List<StoryReference> getItems() {
        return items;
    }

    @Override
    public void setCommentInfos(Map<String, EmptyMarker> commentInfoMap) {
        // This and the other map setters merge with putAll: a key present in both maps takes the
        // new value, and older keys stay until clearItems.
        if(commentInfos == null) {
            commentInfos = commentInfoMap;
        } else {
            commentInfos.putAll(commentInfoMap);
        }
    }

    @Override
    public void setCounselings(Map<String, CounselorProfile> counselings) {
        if(this.counselings == null) {
            this.counselings = counselings;
        } else {
            this.counselings.putAll(counselings);
        }
    }

    @Override
    public void setLikes(Map<String, EmptyStub> likes) {
        if(this.likes == null) {
            this.likes = likes;
        } else {
            this.likes.putAll(likes);
        }
    }

    @Override
    public Map<String, EmptyStub> getLikes() {
        return likes;
    }

    @Override
    public void setUsers(Map<String, UserProfile> users) {
        if(this.users == null) {
            this.users = users;
        } else {
            this.users.putAll(users);
        }
    }

    @Override
    public void setCategories(Map<String, TranslatedName> categories) {
        if(this.categories == null) {
            this.categories = categories;
        } else {
            this.categories.putAll(categories);
        }
    }

    @Override
    public void clearItems() {
        // The list and all six maps are cleared together so no stale lookup survives into the next
        // load; the same objects are kept, so references returned earlier by the getters see them
        // emptied.
        items.clear();
        stories.clear();
        counselings.clear();
        categories.clear();
        users.clear();
        commentInfos.clear();
        likes.clear();
    }

    /**
     * The row count comes from items, which onBindViewHolder indexes by position.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void setStories(Map<String, CounselingPost> stories) {
        if(this.stories == null) {
            this.stories = stories;
        } else {
            this.stories.putAll(stories);
        }
    }

    @Override
    public Map<String, CounselingPost> getStories() {
        return stories;
    }

    public Map<String, TranslatedName> getCategories() {
        return categories;
    }

    @Override
    public void onChanged() {
        // Every visible row rebinds, which also refreshes the positions captured by the click
        // listeners.
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        if(getItems() != null) {
            if(!getItems().isEmpty()) {
                if(getStories() != null) {
                    // The story entry goes first because its key is read from the item about to be
                    // removed; position must lie within 0..size-1, or get throws
                    // IndexOutOfBoundsException.
                    getStories().remove(getItems().get(position).storyId);
                }
                getItems().remove(position);
            }

            // Removing the last bookmark sends the presenter setEditMode(false, true).
            if(getItems().isEmpty()) {
                presenter.setEditMode(false, true);
            }
        }
        // Runs even when nothing was removed; redrawing everything keeps each row's captured
        // position in step with the shortened list.
        notifyDataSetChanged();
    }

    public Map<String, UserProfile> getUsers() {
        return users;
    }

    public Map<String, EmptyMarker> getCommentInfos() {
        return commentInfos;
    }

    @Override
    public void onBindViewHolder(@NonNull final StoryViewHolder holder, final int position) {
        // The first row gets a darker base colour than the rest.
        if(position == 0) {
            holder.storyItemLayout.setBackgroundColor(Color.parseColor("#222222"));
        } else {
            holder.storyItemLayout.setBackgroundColor(Color.parseColor("#484848"));
        }

        if(!getItems().isEmpty()) {
            // If no story is found for the reference, the whole body below is skipped and the
            // recycled holder keeps whatever it showed before.
            final CounselingPost story = getStories().get(getItems().get(position).storyId);

            if(story != null) {
                UserProfile user = getUsers().get(story.registererId);

                TranslatedName category = getCategories().get(story.categoryId);

                EmptyMarker commentInfo = getCommentInfos().get(story.id);

                final EmptyStub likeInfo = getLikes().get(story.id);

                ImageInfo imageInfo = null;
                // Takes the first prefetched image whose type and source strings both match,
                // ignoring case; any later match is ignored.
                if(story.prefetchedBackgroundImageInfo != null && !story.prefetchedBackgroundImageInfo.isEmpty()) {
                    for (ImageInfo iInfo : story.prefetchedBackgroundImageInfo) {
                        if ("story-background-image".equalsIgnoreCase(iInfo.imageTypeString)
                                && "cropped-cover-image".equalsIgnoreCase(iInfo.imageSourceTypeString)) {
                            imageInfo = iInfo;
                            break;
                        }
                    }
                }

                Boolean isDark = false;
                String imageUrl = null;
                if(imageInfo != null) {
                    // A null isDark counts as light, which selects the dark-text theme below.
                    isDark = imageInfo.isDark != null ? imageInfo.isDark : false;

                    imageUrl = imageInfo.url;

                    if(imageUrl != null) {
                        RequestBuilder requestBuilder = (RequestBuilder) requestManager
                                .load(imageUrl)
                                .centerCrop();
                        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

                        // The image fades in, is centre-cropped and is resized to 1024 by 768
                        // before going into the background view.
                        RequestBuilder transformedBuilder = (RequestBuilder) requestBuilder.apply(RequestOptions.bitmapTransform(new CenterCrop()))
                                .override(1024, 768);
                        transformedBuilder.into(holder.backgroundImage);
                    }
                } else {
                    // With no matching image, the default drawable is shown and isDark stays
                    // false.
                    holder.backgroundImage.setImageResource(R.drawable.default_background_border);
                }

                StringBuilder categoryStringBuilder = new StringBuilder();
                // Falls back to category_default when the category is unknown or has no translated
                // name.
                categoryStringBuilder.append(category != null && category.getNameTranslated() != null ? category.getNameTranslated() : context.getString(R.string.category_default));

                holder.categoryText.setText(categoryStringBuilder);

                // Dark images get light text and a translucent black tint; light ones get grey
                // text and a translucent white tint. Both branches reset the like and comment
                // icons to their off versions, and they must, because the later checks of likeInfo
                // and commentInfo can only switch them on.
                if(isDark) {
                    holder.categoryText.setTextColor(Color.parseColor("#dcdcdc"));
                    holder.nicknameText.setTextColor(Color.parseColor("#dcdcdc"));
                    holder.titleText.setTextColor(Color.parseColor("#ffffff"));
                    holder.contentText.setTextColor(Color.parseColor("#ffffff"));
                    holder.blankText.setTextColor(Color.parseColor("#dcdcdc"));
                    holder.likeText.setTextColor(Color.parseColor("#dcdcdc"));
                    holder.commentText.setTextColor(Color.parseColor("#dcdcdc"));
                    holder.counselorLineImage.setBackgroundColor(Color.parseColor("#19ffffff"));
                    holder.counselorNameText.setTextColor(Color.parseColor("#dcdcdc"));

                    holder.commentImage.setImageResource(R.drawable.ic_comment_off_white);
                    holder.likeImage.setImageResource(R.drawable.ic_heart_off_white);

                    holder.backgroundImage.setColorFilter(Color.parseColor("#99000000"));
                } else {
                    holder.categoryText.setTextColor(Color.parseColor("#666666"));
                    holder.nicknameText.setTextColor(Color.parseColor("#666666"));
                    holder.titleText.setTextColor(Color.parseColor("#484848"));
                    holder.contentText.setTextColor(Color.parseColor("#484848"));
                    holder.blankText.setTextColor(Color.parseColor("#666666"));
                    holder.likeText.setTextColor(Color.parseColor("#666666"));
                    holder.commentText.setTextColor(Color.parseColor("#666666"));
                    holder.counselorLineImage.setBackgroundColor(Color.parseColor("#19000000"));
                    holder.counselorNameText.setTextColor(Color.parseColor("#484848"));

                    holder.commentImage.setImageResource(R.drawable.ic_comment_off);
                    holder.likeImage.setImageResource(R.drawable.ic_heart_off);

                    holder.backgroundImage.setColorFilter(Color.parseColor("#99ffffff"));
                }

                // A null isPick leaves the badge as the recycled row had it.
                if(story.isPick != null) {
                    if(story.isPick) {
                        holder.macaPickImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.macaPickImage.setVisibility(View.GONE);
                    }
                }

                StringBuilder tagStringBuilder = new StringBuilder();

                List<String> tags = new ArrayList<>();

                // Counselor hashtags take precedence; the user's hashtags are used only when the
                // counselor list is null or empty.
                if(story.hashTagsCounselor != null && !story.hashTagsCounselor.isEmpty()) {
                    tags = story.hashTagsCounselor;
                } else if(story.hashTags != null && !story.hashTags.isEmpty()) {
                    tags = story.hashTags;
                }

                if(!tags.isEmpty()) {
                    holder.tagText.setVisibility(View.VISIBLE);

                    int index = 0;
                    // Tags are joined with single spaces, each with a leading #, so [calm, sleep]
                    // gives "#calm #sleep".
                    for(String tag : tags) {
                        if(index != 0) {
                            tagStringBuilder.append(" ");
                        }

                        tagStringBuilder
                                .append("#")
                                .append(tag);

                        index++;
                    }
                    holder.tagText.setText(tagStringBuilder);
                } else {
                    holder.tagText.setVisibility(View.GONE);
                }


                // A title that is null, empty or only whitespace hides the title view. These line
                // limits are provisional: when contents is not null, the branch below either keeps
                // 2 or sets 4.
                if(story.title == null || story.title.isEmpty() || story.title.trim().isEmpty()) {
                    holder.titleText.setVisibility(View.GONE);
                    holder.contentText.setMaxLines(2);
                } else {
                    holder.contentText.setMaxLines(3);

                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(story.title);
                }

                if(story.contents != null) {
                    holder.contentText.setText(story.contents);

                    // Untitled text under 48 characters is shown large, for example 30 characters
                    // with no title gives 16sp bold, centred, in up to 2 lines. A titled post, or
                    // text of 48 characters or more, gets 14sp regular, top-start, in up to 4
                    // lines.
                    if(holder.titleText.getVisibility() == View.GONE && story.contents.length() <  48) {
                        holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        holder.contentText.setTypeface(AppFonts.factory.getBold(context));
                        holder.contentText.setGravity(Gravity.CENTER);
                    } else {
                        holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        holder.contentText.setTypeface(AppFonts.factory.getRegular(context));
                        holder.contentText.setGravity(Gravity.TOP | Gravity.START);
                        holder.contentText.setMaxLines(4);
                    }
                }

                try {
                    // Any null in this chain throws NullPointerException: no user for
                    // registererId, a null botFlag, or a null registererPointLevel. The catch
                    // below turns that into the seed icon.
                    if(users.get(story.registererId).botFlag.equals(1)){
                        // A botFlag equal to 1 gives the AI profile background, shows the beta
                        // label and hides the level icon.
                        holder.userLevelIconBackgroundLayout.setBackgroundResource(R.drawable.ic_ai_profile);
                        if(holder.betaText != null) {
                            holder.betaText.setVisibility(View.VISIBLE);
                        }
                        holder.userLevelIcon.setVisibility(View.GONE);
                    } else {
                        // A recycled row may still show the AI profile background.
                        holder.userLevelIconBackgroundLayout.setBackground(null);
                        // When pointSubLevel is null, the level icon and the beta label keep their
                        // recycled state.
                        if(story.registererPointLevel.pointSubLevel  != null) {
                            if(holder.betaText != null) {
                                holder.betaText.setVisibility(View.GONE);
                            }
                            holder.userLevelIcon.setVisibility(View.VISIBLE);

                            levelPoint = story.registererPointLevel.pointSubLevel;
                            // Sub levels fall in bands of five: 1-5 seed, 6-10 sprout, 11-15 leaf,
                            // 16-20 branch, 21-25 fruit. Anything else, including 0, negatives and
                            // values above 25, shows the tree; for example, 12 lands in the leaf
                            // band.
                            if (1 <= levelPoint && levelPoint <= 5) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_seed);
                            } else if (5 < levelPoint && levelPoint <= 10) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_sprout);
                            } else if (10 < levelPoint && levelPoint <= 15) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_leaf);
                            } else if (15 < levelPoint && levelPoint <= 20) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_branch);
                            } else if (20 < levelPoint && levelPoint <= 25) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_fruit);
                            } else {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_tree);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    holder.userLevelIcon.setImageResource(R.drawable.ic_lv_seed);
                }

                StringBuilder nickNameStringBuilder = new StringBuilder();

                // The nickname and level icon appear only when isAnonym is explicitly false and
                // the author's profile was found; a null isAnonym counts as anonymous.
                // UserClickListener applies the same test before opening a profile.
                boolean nicknamesAllowed = story.isAnonym != null && !story.isAnonym && user != null;
                if(nicknamesAllowed) {
                    if(user.nickname != null) {
                        nickNameStringBuilder.append(user.nickname);
                    }

                    holder.userLevelIconBackgroundLayout.setVisibility(View.VISIBLE);
                    holder.nicknameText.setClickable(true);
                } else {
                    nickNameStringBuilder.append(context.getString(R.string.hide_nickname));

                    holder.userLevelIconBackgroundLayout.setVisibility(View.GONE);
                    holder.nicknameText.setClickable(false);
                }

                SpannableString spannableNickname = new SpannableString(nickNameStringBuilder);
                // Characters from index 3 to the end are enlarged by 1.1, so a six-character name
                // has its last three enlarged; names of three characters or fewer stay plain.
                if(nickNameStringBuilder.length() > 3) {
                    spannableNickname.setSpan(new RelativeSizeSpan(1.1f), 3, nickNameStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.nicknameText.setText(spannableNickname);

                holder.nicknameText.setTag(story);

                // A new listener is made on each bind so that it carries this row's story and
                // author.
                holder.nicknameText.setOnClickListener(new UserClickListener(this).bind(story, user));

                // An entry in likes or in commentInfos for this story switches the matching icon
                // on, over the off icon set above.
                if(likeInfo != null) {
                    holder.likeImage.setImageResource(R.drawable.ic_heart_on);
                }

                if(commentInfo != null) {
                    holder.commentImage.setImageResource(R.drawable.ic_comment_on);
                }

                // Counts are written as text but shown only when above zero; a null count leaves
                // the text and visibility from the recycled row.
                if(story.nComments != null) {
                    holder.commentText.setText(String.valueOf(story.nComments));

                    if(story.nComments > 0) {
                        holder.commentText.setVisibility(View.VISIBLE);
                    } else {
                        holder.commentText.setVisibility(View.GONE);
                    }
                }

                if(story.nEmpathies != null) {
                    holder.likeText.setText(String.valueOf(story.nEmpathies));

                    if(story.nEmpathies > 0) {
                        holder.likeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeText.setVisibility(View.GONE);
                    }
                }

                // The spacer shows when both counts are hidden or the shown nickname is under 14
                // characters; it reads visibilities already updated above.
                if( (holder.likeText.getVisibility() == View.GONE && holder.commentText.getVisibility() == View.GONE) || holder.nicknameText.getText().length() < 14 ) {
                    holder.blankText.setVisibility(View.VISIBLE);
                } else {
                    holder.blankText.setVisibility(View.GONE);
                }

                // isDark is passed so the listener can choose the white or the dark off-heart when
                // a like is taken back.
                holder.likeLayout.setOnClickListener(new LikeClickListener(this).bind(holder, story, likeInfo, isDark));

                holder.commentLayout.setTag(story);

                holder.commentLayout.setOnClickListener(new CommentClickListener(this).bind(story, user));

                // Badge precedence: a counselor reply shows the angeling text. Failing that, a
                // listener comment count above zero shows the listener icon and text. Otherwise
                // the private image appears only for visibility "only-me", case ignored.
                if(story.hasCounselorReply != null && story.hasCounselorReply) {
                    holder.angelingLayout.setVisibility(View.VISIBLE);
                    holder.angelingText.setVisibility(View.VISIBLE);
                    holder.angelingImage.setVisibility(View.GONE);
                    holder.listenerText.setVisibility(View.GONE);
                    holder.privateImage.setVisibility(View.GONE);
                } else if(story.nListenerComments != null && story.nListenerComments > 0) {
                    holder.angelingLayout.setVisibility(View.VISIBLE);
                    holder.angelingText.setVisibility(View.GONE);
                    holder.angelingImage.setVisibility(View.VISIBLE);
                    holder.listenerText.setVisibility(View.VISIBLE);
                    holder.privateImage.setVisibility(View.GONE);
                } else {
                    holder.angelingLayout.setVisibility(View.GONE);
                    holder.angelingText.setVisibility(View.GONE);
                    holder.angelingImage.setVisibility(View.GONE);
                    holder.listenerText.setVisibility(View.GONE);

                    if(story.visibilityString != null && story.visibilityString.equalsIgnoreCase("only-me")) {
                        holder.privateImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.privateImage.setVisibility(View.GONE);
                    }
                }

                // The counselor section is visible only for posts with a counselor reply, although
                // its contents below are filled in for every row.
                if(story.hasCounselorReply != null && story.hasCounselorReply) {
                    holder.counselorLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.counselorLayout.setVisibility(View.GONE);
                }

                // The default logo and generic label go in first so a recycled row never keeps
                // another counselor's picture or name; both are replaced below when a profile is
                // found.
                RequestBuilder requestBuilder = Glide.with(context).load(R.drawable.ic_glyph_logo_mint)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        ;
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(holder.counselorImage);

                StringBuilder counselorNicknameBuilder = new StringBuilder();
                counselorNicknameBuilder
                        .append(context.getString(R.string.professional_mental))
                        .append(" ")
                        .append(context.getString(R.string.angeling_from));

                holder.counselorNameText.setText(counselorNicknameBuilder);

                // Cleared first so only rows with a known counselor profile keep a click target.
                holder.counselorLayout.setOnClickListener(null);
                if(story.counselorId != null) {
                    CounselorProfile counselor = counselings.get(story.counselorId);
                    if(counselor != null) {
                        holder.counselorImage.setVisibility(View.VISIBLE);
                        PrefetchedImageInfo counselorImageInfo = null;
                        if(counselor.prefetchedImageInfos != null && !counselor.prefetchedImageInfos.isEmpty()) {
                            for (PrefetchedImageInfo iInfo : counselor.prefetchedImageInfos) {
                                // Unlike the background lookup, this match is case-sensitive.
                                if ("profile".equals(iInfo.imageTypeString)
                                        && "cropped-cover-image".equals(iInfo.imageSourceTypeString)) {
                                    counselorImageInfo = iInfo;
                                    break;
                                }
                            }

                            if(counselorImageInfo != null && counselorImageInfo.url != null) {
                                RequestBuilder counselorRequestBuilder = Glide.with(context).load(counselorImageInfo.url).apply(RequestOptions.bitmapTransform(new CircleCrop()));
                                counselorRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                counselorRequestBuilder.into(holder.counselorImage);
                            }
                        }

                        // Opens the detail screen with startActivity and no result, unlike the
                        // content click.
                        holder.counselorLayout.setOnClickListener(v -> {
                            Intent detailView = new Intent(context, StoryDetailActivityKt.class);
                            detailView.putExtra("position", position);
                            detailView.putExtra("storyId", story.id);

                            context.startActivity(detailView);
                        });


                        if(counselor.nickname != null) {
                            StringBuilder counselorNicknameStringBuilder = new StringBuilder();
                            counselorNicknameStringBuilder
                                    .append(counselor.nickname)
                                    .append(" ")
                                    .append(context.getString(R.string.open_counseling_from));

                            holder.counselorNameText.setText(counselorNicknameStringBuilder);
                        }
                    }
                }

                holder.contentLayout.setTag(story);
                // DetailClickListener reads the story back from this view's tag, so the tag has to
                // be set before the listener can fire.
                holder.contentLayout.setOnClickListener(new DetailClickListener(this, position));
            }
        }
    }
}
