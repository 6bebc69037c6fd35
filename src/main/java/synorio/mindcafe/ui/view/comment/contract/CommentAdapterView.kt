/*
 * Lets the presenter redraw every row or just one position.
 */
package synorio.mindcafe.ui.view.comment.contract

interface CommentAdapterView
{
  fun notifyDataSetChanged()
  fun notifyItemChanged(position: Int)
}
