/*
 * Makes text clickable so a tap opens UserInfoActivityKt with the userId extra for one user; the
 * span is drawn in a fixed color without underline.
 */
package synorio.mindcafe.ui.view.link

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt

class UserLinkSpan
(
  private val context: Context,
  private val userId: String
) : ClickableSpan()
{
  override fun onClick(view: View)
  {
    val intent = Intent(context, UserInfoActivityKt::class.java)
    // Clears activities above an existing UserInfoActivityKt instance in the task.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.putExtra("userId", userId)
    context.startActivity(intent)
  }
  
  override fun updateDrawState(ds: TextPaint)
  {
    super.updateDrawState(ds)
    ds.color = Color.parseColor("#3c9892")
    ds.isUnderlineText = false
  }
}
