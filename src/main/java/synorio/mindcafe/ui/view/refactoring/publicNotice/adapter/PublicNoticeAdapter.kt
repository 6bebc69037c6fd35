/*
 * Shows public notices in a RecyclerView, each row with a title, a "new" marker for recent
 * notices, and a tap that opens the detail screen. The presenter adds pages through addNotices,
 * which appends them, and empties the list through clearNotices. It then calls refresh, because
 * neither list method notifies RecyclerView itself.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import synorio.mindcafe.R
import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeDetailActivityKt
import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeAdapterView
import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeListAppender
import synorio.mindcafe.ui.view.refactoring.publicNotice.viewholder.PublicNoticeViewHolder
import synorio.mindcafe.volley.counseling.Memo

class PublicNoticeAdapter(val context: Context) : RecyclerView.Adapter<PublicNoticeViewHolder>(), NoticeAdapterView, NoticeListAppender {
    private var notices: MutableList<Memo>? = ArrayList()

    override fun addNotices(publicNoticeList: MutableList<Memo>) {
        if (notices == null) {
            notices = publicNoticeList
        } else {
            notices!!.addAll(publicNoticeList)
        }
    }

    /**
     * お知らせを再描画する
     */
    override fun refresh() {
        notifyDataSetChanged()
    }

    override fun clearNotices() {
        notices?.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicNoticeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.public_notice_list_item, parent, false)
        val relativeLayout = v as RelativeLayout
        val publicNoticeItemLayout = relativeLayout.findViewById<View>(R.id.public_notice_item_layout)
        // The row view is detached from the inflated wrapper, because a view that still has a
        // parent cannot be added to the RecyclerView.
        relativeLayout.removeView(publicNoticeItemLayout)
        return PublicNoticeViewHolder(publicNoticeItemLayout)
    }

    override fun onBindViewHolder(holder: PublicNoticeViewHolder, position: Int) {
        val publicNotice = notices?.get(position)
        if (publicNotice == null) return

        // 48時間以内に投稿されたお知らせに＂new＂を表示
        if (System.currentTimeMillis() - publicNotice.registeredTime < 172800000L) {
            // This branch runs when the notice's age in milliseconds is below 172,800,000 (48 ×
            // 3,600,000); for example, a notice registered 47 hours ago is 169,200,000 ms old and
            // gets the marker.
            holder.newImageView.visibility = View.VISIBLE
        } else {
            // This branch resets recycled rows that showed the marker before, and INVISIBLE keeps
            // the marker's space in the layout.
            holder.newImageView.visibility = View.INVISIBLE
        }
        holder.titleView.text = publicNotice.title
        // お知らせのタイトルが押されたときに詳細ページに遷移させる
        holder.contentLayout.setOnClickListener {
            // The listener is replaced on every bind so a recycled holder opens the notice it
            // shows now; the title and contents are passed as the "title" and "content" extras.
            val intent = Intent(context, PublicNoticeDetailActivityKt::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("title", publicNotice.title)
            intent.putExtra("content", publicNotice.contents)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return notices?.size ?: 0
    }
}
