/*
 * Bottom sheet where the user sets four story options with image switches: anonymity, privacy, and
 * comment and counsel prohibition. Callers set the four public fields before showing the sheet.
 * setupDialog then draws each switch from those fields and wires the taps. Each tap flips one
 * field, redraws its icon and shows a toast. Nothing reaches the host until save, which copies all
 * four fields into the hosting StoryEditActivityKt at once and dismisses the sheet.
 */
package synorio.mindcafe.ui.view.main.contents.story.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt
import synorio.mindcafe.util.TitleDialog
import java.util.HashMap

class StorySettingDialog : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {
  /**
   * Read by setupDialog to draw the anonymity switch, flipped by its tap, and copied to the host's
   * isAnonym on save.
   */
  var anonymous: Boolean = false

  // 1 means the story is private
  var lockState: Int? = 0

  /**
   * True draws the comment switch on and is saved into isProhibitComments, so true means comments
   * are blocked.
   */
  var commentEnabled: Boolean = false

  /**
   * Same rule as commentEnabled: true is saved into isProhibitCounseling.
   */
  var counselEnabled: Boolean = false

  private var viewCache: HashMap<*, *>? = null

  /**
   * Each switch tap calls this with the string for the switch's new state.
   */
  fun showToast(msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
  }

  override fun setupDialog(dialog: Dialog, style: Int) {
    val view = View.inflate(this.context, R.layout.b_s_edit_story_setting, null)
    dialog.setContentView(view)
    view.apply {
      (parent as View).background = ColorDrawable(Color.TRANSPARENT)
      if (anonymous)
        findViewById<ImageView>(ViewIds.anonym_switch_image_view).setImageResource(R.drawable.ic_switch_on)
      else
        findViewById<ImageView>(ViewIds.anonym_switch_image_view).setImageResource(R.drawable.ic_switch_off)
      if (lockState == 1)
        findViewById<ImageView>(ViewIds.private_switch_image_view).setImageResource(R.drawable.ic_switch_on)
      else
        findViewById<ImageView>(ViewIds.private_switch_image_view).setImageResource(R.drawable.ic_switch_off)
      if (commentEnabled)
        findViewById<ImageView>(ViewIds.comment_switch_image_view).setImageResource(R.drawable.ic_switch_on)
      else
        findViewById<ImageView>(ViewIds.comment_switch_image_view).setImageResource(R.drawable.ic_switch_off)
      if (counselEnabled)
        findViewById<ImageView>(ViewIds.counsel_switch_image_view).setImageResource(R.drawable.ic_switch_on)
      else
        findViewById<ImageView>(ViewIds.counsel_switch_image_view).setImageResource(R.drawable.ic_switch_off)
      // Dismisses without touching the host, so toggles made since opening are not applied there,
      // although the fields keep them.
      findViewById<ImageView>(ViewIds.close_image_view).setOnClickListener { this@StorySettingDialog.dismiss() }
      // Save casts the fragment's context to StoryEditActivityKt, so the sheet must be hosted by
      // that activity or a ClassCastException is thrown.
      findViewById<TextView>(ViewIds.save_text_view).setOnClickListener {
        (this@StorySettingDialog.context as StoryEditActivityKt).run {
          isAnonym = anonymous
          visibility = lockState
          isProhibitComments = commentEnabled
          isProhibitCounseling = counselEnabled
        }
        this@StorySettingDialog.dismiss()
      }

      findViewById<ImageView>(ViewIds.anonym_switch_image_view).setOnClickListener {
        // The field is flipped first, so the icon, the toast text and a later save all see the new
        // state.
        anonymous = !anonymous
        var msg : String = ""
        if (anonymous) {
          (it as ImageView).setImageResource(R.drawable.ic_switch_on)
          msg = getString(R.string.story_edit_anonym_abled)
        } else {
          (it as ImageView).setImageResource(R.drawable.ic_switch_off)
          msg = getString(R.string.story_edit_anonym_disabled)
        }
        showToast(msg)
      }

      findViewById<ImageView>(ViewIds.private_switch_image_view).setOnClickListener {
        // Gives 1 only from 0; from 1, null or any other value it gives 0, so a null lockState
        // becomes 0 on the first tap.
        lockState = if (lockState == 0) 1 else 0
        var msg: String = ""
        if (lockState == 1) {
          (it as ImageView).setImageResource(R.drawable.ic_switch_on)
          msg = getString(R.string.story_edit_lock_abled)
          } else {
          (it as ImageView).setImageResource(R.drawable.ic_switch_off)
          msg = getString(R.string.story_edit_lock_disabled)
        }
        showToast(msg)
      }

      // A switched-on comment switch means comments are prohibited
      findViewById<ImageView>(ViewIds.comment_switch_image_view).setOnClickListener {
        commentEnabled = !commentEnabled
        var msg: String = ""
        if (commentEnabled) {
          (it as ImageView).setImageResource(R.drawable.ic_switch_on)
          // When on, the sheet shows the comments-disabled string, because on means comments are
          // prohibited.
          msg = getString(R.string.story_edit_comment_disabled)
        } else {
          (it as ImageView).setImageResource(R.drawable.ic_switch_off)
          msg = getString(R.string.story_edit_comment_abled)
        }
        showToast(msg)
      }

      // The help icon opens a one-button notice dialog and changes no field.
      findViewById<ImageView>(ViewIds.counsel_switch_question_image_view).setOnClickListener {
        TitleDialog(this@StorySettingDialog.context!!).apply {
          findViewById<TextView>(ViewIds.message_text_view).text = "전문답변 받은 사연은 편집 및 삭제가 불가합니다."
          // With the negative button hidden, only the positive one remains; it is relabelled close
          // and dismisses through DismissClickListener.
          findViewById<TextView>(ViewIds.negative_text_view).visibility = View.GONE
          findViewById<TextView>(ViewIds.positive_text_view).text = this@StorySettingDialog.context!!.getString(R.string.close)

          findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener(DismissClickListener(this))
        }.show()
      }

      // A switched-on counsel switch means counseling is prohibited
      findViewById<ImageView>(ViewIds.counsel_switch_image_view).setOnClickListener {
        counselEnabled = !counselEnabled
        var msg: String = ""
        if (counselEnabled) {
          (it as ImageView).setImageResource(R.drawable.ic_switch_on)
          msg = getString(R.string.story_edit_counsel_disabled)
        } else {
          (it as ImageView).setImageResource(R.drawable.ic_switch_off)
          msg = getString(R.string.story_edit_counsel_abled)
        }
        showToast(msg)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  /**
   * Does nothing while viewCache is null.
   */
  fun clearViewCache() {
    viewCache?.clear()
  }

}
