/*
 * Binds counselor comments into RecyclerView rows, showing the author nickname, a level icon or AI
 * icon, a role badge, a mention link, collapsible text, relative time and the empathy count. The
 * presenter feeds data through the ResultView and LoadCallback methods: showItems appends
 * comments, showExtras merges author profiles keyed by registerer id, and showAttachments merges
 * empathies keyed by comment id. onItemsChanged then redraws, and each bind reads all three
 * collections. A long press or the more button opens a comment menu, and closing it can reload
 * through the presenter or open an edit screen.
 */
package synorio.mindcafe.ui.view.content.counseling.myspace.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.CommentModifyActivity
import synorio.mindcafe.ui.view.comment.item.CommentViewHolder
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.LoadCallback
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.ResultView
import synorio.mindcafe.ui.view.myspace.fragment.MySpaceFragment
import synorio.mindcafe.ui.view.myspace.presenter.SpacePresenter
import synorio.mindcafe.ui.view.dialog2.CommentMoreDialog
import synorio.mindcafe.ui.view.link.UserLinkSpan
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt
import synorio.mindcafe.util.RelativeTimeFormatter
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile

/**
 * The context is also checked for CommentActivityKt and Activity, which turns on replying and
 * editing, and it supplies strings and the signed-in user id.
 */
class StoryCommentAdapter(private val context: Context, private val presenter: SpacePresenter) : RecyclerView.Adapter<CommentViewHolder>(), LoadCallback, ResultView {
    private val dateFormatter = RelativeTimeFormatter()
    private var comments: MutableList<CounselorComment>? = ArrayList()
    /**
     * Profiles are keyed by registerer id. This map is also looked up with the signed-in user's id
     * to read the bot flag.
     */
    private var registererIdMap: MutableMap<String, UserProfile>? = HashMap()
    /**
     * Only the presence of a comment id as a key is used, to pick the filled heart. The stored
     * value is never read here.
     */
    private var empathyMap: MutableMap<String, EmptyStub>? = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        // The row layout wraps comment_layout in a LinearLayout. The inner view is detached from
        // that parent because RecyclerView needs an item view that has no parent.
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.comment_list_item, parent, false) as LinearLayout
        val commentLayout = layout.findViewById<View>(R.id.comment_layout)
        layout.removeView(commentLayout)
        val holder = CommentViewHolder(commentLayout)
        return holder
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // This is null only when the list field is null, and then the row is left unbound.
        val storyComment = getItems()?.get(position)

        if (storyComment == null) {
            return
        }

        val empathy = empathyMap?.get(storyComment.id)
        val userProfile = registererIdMap?.get(storyComment.registererId)
        // This is looked up with the signed-in user's id rather than the comment author's, so the
        // AI icon below depends on who is viewing.
        val MyuserProfile = registererIdMap?.get(UserProperties.getUserId(context))
        holder.mentionTextView.visibility = View.GONE

        val botFlag = MyuserProfile?.botFlag

        // If the author has no profile or no level, the shared level value held by MySpaceFragment
        // is used instead.
        var pointSubLevel = userProfile?.pointLevel?.pointSubLevel
        if (pointSubLevel == null) {
            pointSubLevel = MySpaceFragment.userLevel
        }

        val sb = StringBuilder()
        
        // AI 계정 프로필 업데이트
        if(botFlag == 1) {
            holder.userLevelIconBackgroundLayout.setBackgroundResource(R.drawable.ic_ai_profile)
        } else {
            // The ranges are inclusive: 0–5 seed, 6–10 sprout, 11–15 leaf, 16–20 branch, 21–25
            // fruit, and anything else, such as -1 or 30, tree. For 12 the first two tests fail
            // and the third one gives leaf.
            if (0 > pointSubLevel || 5 < pointSubLevel) {
                if (6 > pointSubLevel || 10 < pointSubLevel) {
                    if (11 > pointSubLevel || 15 < pointSubLevel) {
                        if (16 > pointSubLevel || 20 < pointSubLevel) {
                            if (21 > pointSubLevel || 25 < pointSubLevel) {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_tree)
                            } else {
                                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_fruit)
                            }
                        } else {
                            holder.userLevelIcon.setImageResource(R.drawable.ic_lv_branch)
                        }
                    } else {
                        holder.userLevelIcon.setImageResource(R.drawable.ic_lv_leaf)
                    }
                } else {
                    holder.userLevelIcon.setImageResource(R.drawable.ic_lv_sprout)
                }
            } else {
                holder.userLevelIcon.setImageResource(R.drawable.ic_lv_seed)
            }
        }
        
        // Rows are recycled, so the badge is hidden first and only the listener and admin branches
        // show it again.
        holder.roleTypeTextView.visibility = View.GONE

        if (userProfile != null) {
            if (userProfile.nickname != null) {
                sb.append(userProfile.nickname)
            }
            holder.mentionTextView.setOnClickListener {
                val up = userProfile
                if (context is CommentActivityKt) {
                    (context as CommentActivityKt).startReplyTo(up)
                }
            }

            // 역할 표시
            val roleString: String? = userProfile.roleString
            // Roles are matched without regard to case. Any role other than listener or admin
            // leaves the badge hidden.
            if (roleString != null) {
                if (roleString.equals("listener", ignoreCase = true)) {
                    holder.roleTypeTextView.setText(context.getString(R.string.listener))
                    holder.roleTypeTextView.setBackgroundResource(R.drawable.listener_badge_background)
                    holder.roleTypeTextView.visibility = View.VISIBLE
                } else if (userProfile.roleString.equals("admin", ignoreCase = true)) {
                    holder.roleTypeTextView.setText(context.getString(R.string.admin))
                    holder.roleTypeTextView.setBackgroundResource(R.drawable.admin_badge_background)
                    holder.roleTypeTextView.visibility = View.VISIBLE
                }
            }
        } else {
            // A comment with no profile is labelled as the story writer, using MySpaceFragment's
            // nickname followed by the writer label in parentheses.
            sb.append(MySpaceFragment.nickname).append(" ").append("(").append(context.getString(R.string.writer)).append(")")
        }

        holder.nicknameTextView.setText(sb.toString())

        var text: String? = storyComment.text

        if (text != null) {
            var mentionUser: CounselorComment.TargetUser? = null

            // Only the first target user becomes a mention, and only when that user has a
            // nickname.
            if (storyComment.targetUsers != null && storyComment.targetUsers.isNotEmpty() &&
                 storyComment.targetUsers[0].nickname != null) {
                mentionUser = storyComment.targetUsers[0]
            }

            var truncated = false
            // Here visible means collapsed. A 150-character text with visible true shows its first
            // 120 characters plus the suffix. Each tap flips the flag and rebinds only this row.
            if (text.length > 120) {
                if (storyComment.visible) {
                    text = text.substring(0, 120) + " ...계속읽기"
                    truncated = true
                }
                holder.contentTextView.setOnClickListener { v ->
                    storyComment.visible = !storyComment.visible
                    notifyItemChangedAt(holder.adapterPosition)
                }
            } else {
                // Short texts clear the listener so that a recycled row does not keep the toggle
                // from a long comment.
                holder.contentTextView.setOnClickListener(null)
            }

            holder.contentTextView.setText(text)

            if (mentionUser != null) {
                // The prefix is added after the plain setText, so the final text is the @nickname,
                // a space, then the body, which may be truncated.
                text = "@" + mentionUser.nickname + " " + text
                val spannableString = SpannableString(text)
                holder.contentTextView.setMovementMethod(LinkMovementMethod())
                // The span ends at the nickname length plus one so that it covers the @. For
                // nickname abc it spans 0 to 4. LinkMovementMethod lets the span receive clicks.
                spannableString.setSpan(UserLinkSpan(context, mentionUser.id), 0, mentionUser.nickname.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.contentTextView.setText(spannableString)
            }

            if (truncated) {
                // The span is built from the TextView's current text so that the mention span set
                // above is kept. text.length matches that text because text already holds the
                // mention prefix. The last four characters, the word after the dots, become bold
                // and grey.
                val spannableString = SpannableString(holder.contentTextView.text)
                spannableString.setSpan(StyleSpan(Typeface.BOLD), text.length - 4, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val color = Color.parseColor("#868686")
                spannableString.setSpan(ForegroundColorSpan(color), text.length - 4, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.contentTextView.setText(spannableString)
            }
        }

        if (storyComment.registeredTime != null) {
            holder.timeTextView.setText(dateFormatter.formatRelativeTime(storyComment.registeredTime))
        }

        var count = 0

        // A null empathy count is shown as 0.
        if (storyComment.nEmpathies != null) {
            count = storyComment.nEmpathies
        }

        holder.likeTextView.setText(count.toString())
        // The heart depends only on whether the comment id is in empathyMap, not on the count.
        val resId = if (empathy != null) R.drawable.ic_comment_heart_on else R.drawable.ic_comment_heart_off
        holder.likeImage.setImageResource(resId)

        holder.commentLayout.setOnLongClickListener { v ->
            this.showCommentMenu(storyComment)
            true
        }

        holder.contentTextView.setOnLongClickListener { v ->
            this.showCommentMenu(storyComment)
            true
        }

        holder.moreLayout.setOnClickListener { v -> showCommentMenu(storyComment) }
    }

    override fun getItemCount(): Int {
        return if (comments != null) comments!!.size else 0
    }

    /**
     * When the field is null, the list passed in is adopted as is. Otherwise its items are
     * appended to the current list.
     */
    override fun showItems(storyCommentList: MutableList<CounselorComment>) {
        if (comments == null) {
            // Results are appended, so successive pages accumulate. Nothing is redrawn here.
            // onItemsChanged does the refresh.
            comments = storyCommentList
        } else {
            comments!!.addAll(storyCommentList)
        }
    }

    /**
     * Profiles are merged by registerer id, and a new profile replaces one already stored under
     * the same key.
     */
    override fun showExtras(registererIdMap: MutableMap<String, UserProfile>) {
        if (this.registererIdMap == null) {
            this.registererIdMap = registererIdMap
        } else {
            this.registererIdMap!!.putAll(registererIdMap)
        }
    }

    /**
     * Empathies are merged by comment id, and a new entry replaces one already stored under the
     * same key.
     */
    override fun showAttachments(commentIdEmpathyMap: MutableMap<String, EmptyStub>) {
        if (empathyMap == null) {
            empathyMap = commentIdEmpathyMap
        } else {
            empathyMap!!.putAll(commentIdEmpathyMap)
        }
    }

    override fun clearItems() {
        // These lists are never null in this class, since they start empty and are only replaced
        // with non-null arguments. The list is redrawn after clearing.
        getItems()!!.clear()
        getEmpathyMap()!!.clear()
        getRegistererIdMap()!!.clear()
        this.notifyDataSetChanged()
    }

    /**
     * The presenter calls this after the show methods, so one full redraw covers the newly merged
     * list and maps.
     */
    override fun onItemsChanged() {
        this.notifyDataSetChanged()
    }

    fun getEmpathyMap(): MutableMap<String, EmptyStub>? {
        return empathyMap
    }

    override fun getItems(): MutableList<CounselorComment>? {
        return comments
    }

    fun getRegistererIdMap(): MutableMap<String, UserProfile>? {
        return registererIdMap
    }

    /**
     * The collapse toggle calls this with holder.adapterPosition, which is the row's position at
     * the moment of the click.
     */
    fun notifyItemChangedAt(position: Int) {
        this.notifyItemChanged(position)
    }

    /**
     * The dialog reports its outcome only when it is dismissed. A deletion calls
     * presenter.loadItems(false, true). An edit request, when the context is an Activity, starts
     * CommentModifyActivity with the comment id under request code 0, so the result goes to that
     * Activity's onActivityResult.
     */
    fun showCommentMenu(storyComment: CounselorComment) {
        val dialog = CommentMoreDialog(context)
        dialog.setCommentId(storyComment.id)
        dialog.setStoryId(storyComment.storyId)
        dialog.setUserId(storyComment.registererId)
        dialog.applyMode(CommentMoreDialog.MODE_DEFAULT)
        dialog.setOnDismissListener {
            if (dialog.isDeleted()) {
                this.presenter.loadItems(false, true)
            }

            if (dialog.isModifyRequested() && context is Activity) {
                val modIntent = Intent(this.context, CommentModifyActivity::class.java)
                modIntent.putExtra("commentId", storyComment.id)
                (context as Activity).startActivityForResult(modIntent, 0)
            }

        }
        dialog.show()
    }

}
