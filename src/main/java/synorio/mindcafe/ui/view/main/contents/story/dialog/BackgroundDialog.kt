/*
 * Shows a bottom sheet with a three-column grid of background images and hands the chosen image
 * back to the hosting story edit activity. Callers pass the image list and a container height
 * through the setters before the sheet is shown, because setupDialog reads both once to build a
 * BackgroundAdapter. The adapter keeps track of the tapped cell, and the save label asks it for
 * that item and passes it to setBackgroundImage before dismissing.
 */
package synorio.mindcafe.ui.view.main.contents.story.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt
import synorio.mindcafe.ui.view.storylist.BackgroundAdapter
import synorio.mindcafe.volley.response.BackgroundImagesResponse.BackgroundImageSet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BackgroundDialog: BottomSheetDialogFragment() {

    private var items: List<BackgroundImageSet>? = null;
    private var containerHeight: Int? = null;
    private var viewCache: HashMap<Any?, Any?>? = null;

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view: View = View.inflate(context, R.layout.b_s_edit_story_background, null)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The adapter gets the list and height as they stand now; later setter calls do not reach
        // it.
        val adapter: BackgroundAdapter = BackgroundAdapter(context!!, items, containerHeight)
        view.findViewById<RecyclerView>(ViewIds.background_recycler_view).setAdapter(adapter)
        view.findViewById<RecyclerView>(ViewIds.background_recycler_view).layoutManager = GridLayoutManager(context, 3)
        adapter.notifyDataSetChanged()
        view.findViewById<ImageView>(ViewIds.close_image_view).setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.save_text_view).setOnClickListener {

            // Saving with no cell tapped only closes the sheet and leaves the activity unchanged.
            if (adapter.getSelectedItem() != null) {
                // The cast requires the dialog's context to be a StoryEditActivityKt; any other
                // host throws ClassCastException here.
                val storyEditActivity = context as StoryEditActivityKt
                storyEditActivity.setBackgroundImage(adapter.getSelectedItem()!!)
            }
            dismiss()
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    fun setItems(items: List<BackgroundImageSet>?) {
        this.items = items
    }

    fun setContainerHeight(containerHeight: Int?) {
        this.containerHeight = containerHeight
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
