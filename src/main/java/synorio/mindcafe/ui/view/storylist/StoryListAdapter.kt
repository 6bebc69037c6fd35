/*
 * Binds paged story posts to rows and lets a row open the story screen, toggle empathy or, for
 * recommendations, send thumbs feedback. StoryListPresenter writes pages through the StoryDataView
 * properties, whose setters append or merge into backing collections instead of replacing them. It
 * also calls the StoryScrollListener methods to notify the RecyclerView. onBindViewHolder looks up
 * those shared collections by the post's ids, so a row shows defaults until its user, category or
 * counselor entry has arrived. Clicks go back to the presenter or start the story screen for
 * result with request code 2.
 */
package synorio.mindcafe.ui.view.storylist

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.imagecard.StoryViewHolder
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt
import synorio.mindcafe.ui.view.story.adapter.StoryDataView
import synorio.mindcafe.ui.view.story.adapter.StoryScrollListener
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.CounselingPost
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyMarker
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.TranslatedName
import synorio.mindcafe.volley.counseling.UserProfile
import com.bumptech.glide.Glide

/**
 * Story rows of a feed, a search or a story's recommendations. StoryListPresenter fills it as its
 * StoryDataView and drives it as its StoryScrollListener. Items and maps are appended page by
 * page until clearData; storyId is the story whose recommendations are listed, or null.
 */
class StoryListAdapter(private val activity: Activity, private val presenter: StoryListPresenter, private val isSearchActivity: Boolean) :
        RecyclerView.Adapter<StoryViewHolder>(), StoryDataView, StoryScrollListener {

    /**
     * Set only by the secondary constructor, which also fixes isSearchActivity to false; a
     * non-null value turns on the feedback area of each row.
     */
    private var storyId: String? = null
    /**
     * Ids of stories whose feedback was sent from this adapter; clearData leaves this set alone,
     * so a reloaded row keeps showing its thanks text.
     */
    private val feedbackSent = HashSet<String>()

    constructor(activity: Activity, presenter: StoryListPresenter, storyId: String?) : this(activity, presenter, false) {
        this.storyId = storyId
    }

    /**
     * The setter appends to the one list it keeps: assigning a page of 20 after a page of 20
     * leaves 40 items, and the getter returns that same list.
     */
    override var items: MutableList<CounselingPost> = ArrayList()
        set(value) { field.addAll(value) }
    override var commentedMap: MutableMap<String, EmptyMarker> = HashMap()
        set(value) { field.putAll(value) }
    override var empathyMap: MutableMap<String, EmptyStub> = HashMap()
        set(value) { field.putAll(value) }
    private val counselors = HashMap<String, CounselorProfile>()
    private val users = HashMap<String, UserProfile>()
    private val categories = HashMap<String, TranslatedName>()
    private val recommendations = HashMap<String, String>()
    /**
     * Each map property reads its private HashMap and merges on assignment: setting userMap to {a}
     * and then to {b} keeps both, and a repeated key takes the later value.
     */
    override var counselorMap: Map<String, CounselorProfile>
        get() = counselors
        set(value) { counselors.putAll(value) }
    override var userMap: Map<String, UserProfile>
        get() = users
        set(value) { users.putAll(value) }
    override var categoryMap: Map<String, TranslatedName>
        get() = categories
        set(value) { categories.putAll(value) }
    override var aiRecommendationMap: Map<String, String>
        get() = recommendations
        set(value) { recommendations.putAll(value) }

    /**
     * Empties each collection the presenter fills, so the next pages start a fresh list; onRefresh
     * is still needed to redraw.
     */
    override fun clearData() {
        items.clear()
        commentedMap.clear()
        empathyMap.clear()
        counselors.clear()
        users.clear()
        categories.clear()
        recommendations.clear()
    }

    fun getStoryCount(): Int {
        return items.size
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onRefresh() {
        // Rebinds all rows, so data merged by the setters shows at once.
        notifyDataSetChanged()
    }

    override fun onPageSelected(position: Int) {
        notifyItemChanged(position)
    }

    override fun onScrollChanged(translationX: Int, translationY: Int) {
        notifyItemMoved(translationX, translationY)
    }

    override fun onRangeChanged(firstVisibleItemIndex: Int, firstBufferIndex: Int) {
        notifyItemRangeInserted(firstVisibleItemIndex, firstBufferIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        // The row's root only wraps the story layout, which is detached to be the holder's view.
        val parentLayout = LayoutInflater.from(parent.context).inflate(R.layout.story_list_item, parent, false) as RelativeLayout
        val storyItemView = parentLayout.findViewById<View>(R.id.story_item_layout)
        // RecyclerView adds the holder's view to itself, and that throws while the view still has
        // a parent, so the view is removed here.
        parentLayout.removeView(storyItemView)
        return StoryViewHolder(storyItemView)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val story = items[position]
        val user = userMap[story.registererId]

        // The first entry that is a cropped story background; no list, no match or a null url
        // falls back to the default image.
        val imageInfo = story.prefetchedBackgroundImageInfo?.firstOrNull {
            it.imageTypeString == "story-background-image" && it.imageSourceTypeString == "cropped-background-image"
        }
        if (imageInfo?.url != null) {
            Glide.with(activity).load(imageInfo.url).into(holder.backgroundImage)
        } else {
            holder.backgroundImage.setImageResource(R.drawable.default_background_border)
        }

        holder.categoryText.text = categoryMap[story.categoryId]?.nameTranslated ?: activity.getString(R.string.category_default)

        if (story.title.isNullOrBlank()) {
            // Both branches set visibility, since a recycled holder keeps the state of the row it
            // showed before.
            holder.titleText.visibility = View.GONE
        } else {
            holder.titleText.visibility = View.VISIBLE
            holder.titleText.text = story.title
        }
        holder.contentText.text = story.contents

        // Counselor tags are used when present, so ["sleep", "work"] is shown as "#sleep #work".
        val tags = if (!story.hashTagsCounselor.isNullOrEmpty()) story.hashTagsCounselor else story.hashTags
        if (tags.isNullOrEmpty()) {
            holder.tagText.visibility = View.GONE
        } else {
            holder.tagText.visibility = View.VISIBLE
            holder.tagText.text = tags.joinToString(" ") { "#$it" }
        }

        // As on the story screen, a null isAnonym counts as anonymous.
        if (story.isAnonym == false && user?.nickname != null) {
            holder.nicknameText.text = user.nickname
        } else {
            holder.nicknameText.text = activity.getString(R.string.hide_nickname)
        }

        // Whether the post id is in the maps decides each icon; counts missing from the post show
        // as 0.
        holder.likeImage.setImageResource(if (empathyMap[story.id] != null) R.drawable.ic_heart_on else R.drawable.ic_heart_off)
        holder.commentImage.setImageResource(if (commentedMap[story.id] != null) R.drawable.ic_comment_on else R.drawable.ic_comment_off)
        holder.likeText.text = (story.nEmpathies ?: 0).toString()
        holder.commentText.text = (story.nComments ?: 0).toString()

        holder.macaPickImage.visibility = if (story.isPick == true) View.VISIBLE else View.GONE
        holder.counselorLayout.visibility = if (story.hasCounselorReply == true) View.VISIBLE else View.GONE
        val counselor = counselorMap[story.counselorId]
        // A counselor not yet in counselorMap, or one without a nickname, gets the generic
        // professional label.
        holder.counselorNameText.text = if (counselor?.nickname != null) counselor.nickname + " " + activity.getString(R.string.open_counseling_from)
                else activity.getString(R.string.professional_mental) + " " + activity.getString(R.string.angeling_from)

        // Feedback is asked only on the rows of a story's AI recommendations.
        val originStoryId = storyId
        if (originStoryId != null) {
            holder.storyFeedbackLayout.visibility = View.VISIBLE
            val sent = feedbackSent.contains(story.id)
            holder.feedBackLayout.visibility = if (sent) View.GONE else View.VISIBLE
            holder.thanksText.visibility = if (sent) View.VISIBLE else View.GONE
            // Listeners are set on each bind so they capture this row's story and not a recycled
            // one's; 1 means thumbs up and 0 thumbs down.
            holder.thumbsUpLayout.setOnClickListener { sendFeedback(originStoryId, story, 1) }
            holder.thumbsDownLayout.setOnClickListener { sendFeedback(originStoryId, story, 0) }
        } else {
            holder.storyFeedbackLayout.visibility = View.GONE
        }

        // One empathy request at a time: the presenter clears the flag when the answer arrives.
        holder.likeLayout.setOnClickListener {
            if (!presenter.hasNextPage()) {
                presenter.setRefreshing(true)
                // Sends "n" to take back empathy already in empathyMap and "y" to give it.
                presenter.updateStoryText(story.id, if (empathyMap[story.id] != null) "n" else "y")
            }
        }

        holder.contentLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                val intent = Intent(activity, StoryDetailActivityKt::class.java)
                intent.putExtra("storyId", story.id)
                // Read at click time, so it is the holder's current position even if rows moved
                // after binding.
                intent.putExtra("position", holder.adapterPosition)
                // The writer's sub-level, or 0 when the post carries no level.
                intent.putExtra("level", story.registererPointLevel?.pointSubLevel ?: 0)
                intent.putExtra("proStoryTab", isSearchActivity)
                // A recommended story answers with result code 14.
                intent.putExtra("isRecommended", storyId != null)
                activity.startActivityForResult(intent, 2)
            }
        })
    }

    private fun sendFeedback(originStoryId: String, story: CounselingPost, feedback: Int) {
        // Marked before the rebind so notifyItemChanged draws the thanks text in place of the
        // buttons.
        feedbackSent.add(story.id)
        presenter.createStory(UserProperties.getUserId(activity), originStoryId, story.id, feedback)
        notifyItemChanged(items.indexOf(story))
    }
}
