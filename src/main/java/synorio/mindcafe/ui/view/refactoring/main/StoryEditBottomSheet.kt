/*
 * Shows a bottom sheet with two story-type choices and, when one is tapped, decides how to open
 * SelectCategoryActivity for that type. Each choice's layout carries its type as a String tag, and
 * onClick uses it to query Realm for PreferenceRecord rows with that storyType. If rows exist, a
 * dialog offers either copying the first row's values into the intent extras or deleting every
 * matching row and starting blank. If none exist, the activity opens at once. The Realm instance
 * opened per tap stays open while the dialog is up, because both dialog buttons still use the live
 * results.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.model.PreferenceRecord
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectCategoryActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.realm.Realm
import io.realm.RealmResults

class StoryEditBottomSheet: BottomSheetDialogFragment(), View.OnClickListener {
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the transparent theme is not
        // applied to it.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogFragment)
    }

    @SuppressLint("InflateParams")
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.bottom_sheet_story_edit, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).background = ColorDrawable(Color.TRANSPARENT)

        // These tags become the storyType used as the Realm filter and as the intent extra, and
        // they must be Strings because onClick casts the tag to String.
        contentView.findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout).tag = "therapy"
        contentView.findViewById<LinearLayout>(ViewIds.edit_default_story_layout).tag = "default"

        contentView.findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (context != null) {
            // A view reaching this listener without a String tag throws here; only the two layouts
            // tagged above register this listener.
            val storyType = v?.tag as String
            // This instance is closed either right away in the empty branch or by the dialog's
            // dismiss listener, never both.
            val realm = Realm.getDefaultInstance()
            val prefRealmResults = realm.where(PreferenceRecord::class.java)
            // The result of equalTo is not kept, so the filter depends on equalTo changing
            // prefRealmResults itself before findAll runs.
            prefRealmResults.equalTo("storyType", storyType)
            val storyOfContentType: RealmResults<PreferenceRecord> = prefRealmResults.findAll()
            val intentSelectCategory = Intent(context, SelectCategoryActivity::class.java)
            val uploadConfirmationDialog = Dialog(context!!)
            uploadConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            uploadConfirmationDialog.setContentView(R.layout.dialog_save_story)
            uploadConfirmationDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            uploadConfirmationDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With saved rows present, the same save dialog layout is reused as a
            // load-or-write-new prompt, and the keep button is hidden.
            if (storyOfContentType.isNotEmpty()) {
                uploadConfirmationDialog.findViewById<TextView>(R.id.title_text_view).text = getString(R.string.import_from_temporary_storage_title)
                uploadConfirmationDialog.findViewById<TextView>(R.id.subtitle_text_view).text = getString(R.string.import_from_temporary_storage_sub)
                uploadConfirmationDialog.findViewById<TextView>(R.id.keep_text_view).visibility = View.GONE
                uploadConfirmationDialog.findViewById<TextView>(R.id.submit_text_view).text = getString(R.string.load)
                uploadConfirmationDialog.findViewById<TextView>(R.id.submit_text_view).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // storyType is added on every path, so SelectCategoryActivity always
                        // receives it.
                        intentSelectCategory.putExtra("storyType", storyType)
                        // 첫 번째 항목만 불러옴
                        for (record in storyOfContentType) {
                            intentSelectCategory.putExtra("userId", record?.readUserId())
                            intentSelectCategory.putExtra("title", record?.readNickname())
                            intentSelectCategory.putExtra("content", record?.readImageUrl())
                            intentSelectCategory.putExtra("categoryId", record?.readCommentText())
                            intentSelectCategory.putExtra("backgroundImageId", record?.readParentId())
                            // The !! throws a NullPointerException if readLiked returns null; past
                            // it, record is known non-null, so the later calls drop the safe-call
                            // operator.
                            intentSelectCategory.putExtra("isAnonym", record?.readLiked()!!)
                            intentSelectCategory.putExtra("isProhibitComments", record.readVisible())
                            intentSelectCategory.putExtra("isProhibitCounseling", record.readEnabled())
                            intentSelectCategory.putExtra("visibility", record.readCount()!!)
                            break
                        }
                        @Suppress("DEPRECATION")
                        startActivityForResult(intentSelectCategory, 0)
                        uploadConfirmationDialog.dismiss()
                    }
                })
                uploadConfirmationDialog.findViewById<TextView>(R.id.cancel_text_view).text = getString(R.string.write_new)
                uploadConfirmationDialog.findViewById<TextView>(R.id.cancel_text_view).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Realm writes require a transaction. This deletes every row of this story
                        // type, not only the first one shown, before starting a blank story.
                        realm.beginTransaction()
                        storyOfContentType.deleteAllFromRealm()
                        realm.commitTransaction()
                        intentSelectCategory.putExtra("storyType", storyType)
                        @Suppress("DEPRECATION")
                        startActivityForResult(intentSelectCategory, 0)
                        uploadConfirmationDialog.dismiss()
                    }
                })
                // Closes Realm however the dialog ends, including a back press without choosing a
                // button.
                uploadConfirmationDialog.setOnDismissListener { realm.close() }
                uploadConfirmationDialog.show()
            } else {
                // No dialog follows in this branch and the results are not read again, so Realm
                // can be closed before launching.
                realm.close()
                intentSelectCategory.putExtra("storyType", storyType)
                @Suppress("DEPRECATION")
                startActivityForResult(intentSelectCategory, 0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    fun clearViewCache() {
        // Does nothing while viewCache is null.
        viewCache?.clear()
    }
}
