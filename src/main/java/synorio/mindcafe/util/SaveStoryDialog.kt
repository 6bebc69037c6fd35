/*
 * Shows a confirm dialog that keeps editing, saves a story draft to local Realm storage, or
 * discards it. One default Realm instance and one query result are created when the dialog is
 * built and are shared by every button handler. The realm is closed only in the dismiss listener,
 * so each handler must commit its writes before calling dismiss. Saving and discarding both delete
 * every PreferenceRecord of the same storyType first, then finish the activity.
 */
package synorio.mindcafe.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.model.PreferenceRecord
import synorio.mindcafe.util2.UserProperties
import io.realm.Realm
import io.realm.RealmList

object SaveStoryDialog {
fun show(activity: Activity, storyType: String, commentText: String?, liked: Boolean, visible: Boolean, enabled: Boolean, count: Int?, nickname: String?, imageUrl: String?) {
    val realm = Realm.getDefaultInstance()
    val query = realm.where(PreferenceRecord::class.java)
    query.equalTo("storyType", storyType)
    // Queried once at show time; both the save and discard handlers delete through this same
    // result.
    val results = query.findAll()

    val dialog = Dialog(activity)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_save_story)
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    dialog.findViewById<TextView>(R.id.title_text_view).text = activity.getString(R.string.save_at_temporary_storage_title)
    dialog.findViewById<TextView>(R.id.subtitle_text_view).text = activity.getString(R.string.save_at_temporary_storage_sub)

    // Dismissing here leaves stored data untouched, though the listener still closes the realm.
    dialog.findViewById<TextView>(R.id.keep_text_view).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    })
    dialog.findViewById<TextView>(R.id.submit_text_view).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            realm.beginTransaction()

            // replace any story of this type saved earlier
            results?.deleteAllFromRealm()

            val item = PreferenceRecord()
            item.updateUserId(UserProperties.getUserId(activity))
            item.updateStoryType(storyType)
            item.updateCommentText(commentText)
            item.updateLiked(liked)
            item.updateVisible(visible)
            item.updateEnabled(enabled)
            item.updateCount(count)

            // A blank or whitespace-only nickname leaves the field unset; otherwise the value is
            // stored trimmed, so "  Kim " is stored as "Kim".
            nickname?.let {
                if (it.trim().isNotEmpty()) item.updateNickname(it.trim())
            }
            imageUrl?.let {
                if (it.trim().isNotEmpty()) item.updateImageUrl(it.trim())
            }

            val items = RealmList<PreferenceRecord>()
            items.add(item)
            // copyToRealm stores a managed copy of the single unmanaged item built above.
            realm.copyToRealm(items)

            realm.commitTransaction()

            // Dismiss runs after commit because the dismiss listener closes the realm.
            dialog.dismiss()
            activity.finish()

            Toast.makeText(activity, R.string.save_at_temporary_storage_success, Toast.LENGTH_SHORT).show()
        }
    })
    dialog.findViewById<TextView>(R.id.cancel_text_view).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            realm.beginTransaction()

            results?.deleteAllFromRealm()

            realm.commitTransaction()
            dialog.dismiss()
            activity.finish()
        }
    })

    dialog.setOnDismissListener { realm.close() }

    dialog.show()
}
}
