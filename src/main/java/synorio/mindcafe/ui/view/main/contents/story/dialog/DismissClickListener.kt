/*
 * Click listener that closes the given TitleDialog when tapped, whichever view was clicked.
 */
package synorio.mindcafe.ui.view.main.contents.story.dialog

import android.view.View
import synorio.mindcafe.util.TitleDialog

internal class DismissClickListener(private val titleDialog: TitleDialog) : View.OnClickListener {
  override fun onClick(view: View?) {
    titleDialog.dismiss()
  }
}
