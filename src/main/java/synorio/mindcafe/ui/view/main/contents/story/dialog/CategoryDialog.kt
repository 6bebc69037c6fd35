/*
 * Builds a bottom sheet of category chips from a supplied list and reports the chosen category to
 * the hosting story edit activity. Callers set the categories, an optional preselected id and a
 * filter string before the sheet is shown, and setupDialog reads them once. A chip is added only
 * for a category whose numeric id falls in the filter's range, and the chip whose id equals
 * selectedId starts checked. The chip listeners write the current choice into selectedCategory,
 * and the group listener clears it when no chip is checked. Saving passes a non-null choice to
 * setCategory, and the sheet is dismissed either way.
 */
package synorio.mindcafe.ui.view.main.contents.story.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt
import synorio.mindcafe.util.AppFonts
import synorio.mindcafe.volley.counseling.TranslatedName as Category
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class CategoryDialog : BottomSheetDialogFragment() {
    private var selectedId: String? = null
    private var categories: List<Category> = ArrayList()
    private var selectedCategory: Category? = null
    /**
     * Only "therapy" and "default" pass the id check below; any other value leaves the chip group
     * empty.
     */
    private var filter: String = "default"
    private var viewCache: HashMap<Any?, Any?>? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.b_s_edit_story_category, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (categories.isNotEmpty()) {
            for (category in categories) {
                val checkBox = dialog.layoutInflater.inflate(R.layout.category_chip, contentView.findViewById<ChipGroup>(ViewIds.category_chip_group), false) as Chip

                val id = category.id
                // Ids must be non-null decimal text, or this throws and the sheet is not built.
                // For example, "1005" parses to 1005 and appears only under "default".
                val parsedId = Integer.parseInt(id!!)
                // "therapy" shows ids below 1000, "default" shows ids from 1000 up
                if ((filter == "therapy" && parsedId < 1000) || (filter == "default" && parsedId >= 1000) ) {

                    checkBox.tag = category
                    checkBox.text = category.nameTranslated
                    checkBox.typeface = AppFonts.factory.getRegular(context!!)
                    // Checking a chip bolds it and stores its tagged category as the selection.
                    // Unchecking only restores the regular font, and the group listener below
                    // clears the selection.
                    checkBox.setOnCheckedChangeListener { item, isChecked ->
                        if (isChecked) {
                            item.typeface = AppFonts.factory.getBold(context!!)
                            setSelectedCategory(item.tag as Category)
                        } else {
                            item.typeface = AppFonts.factory.getRegular(context!!)
                        }
                    }

                    contentView.findViewById<ChipGroup>(ViewIds.category_chip_group).addView(checkBox)
                    // A checkedChipId of -1 means no chip is checked, so the stored selection is
                    // reset to null.
                    contentView.findViewById<ChipGroup>(ViewIds.category_chip_group).setOnCheckedChangeListener { group, _ ->
                        if (group.checkedChipId == -1) {
                            setSelectedCategory(null)
                        }
                    }
                }
            }

            // Preselection runs after all chips are added, so setting isChecked fires the chip
            // listener and fills selectedCategory just as a tap would.
            val count = contentView.findViewById<ChipGroup>(ViewIds.category_chip_group).childCount
            for (i in 0..count) {
                 contentView.findViewById<ChipGroup>(ViewIds.category_chip_group).getChildAt(i)?.let {
                     val chip: Chip = it as Chip
                     val category = chip.tag as Category
                     // Ids are compared as strings, so a selectedId of "0042" would not match a
                     // chip whose id is "42".
                     if (selectedId == category.id) {
                         chip.isChecked = true
                     }
                 }

            }
        }
        contentView.findViewById<ImageView>(ViewIds.close_image_view).setOnClickListener { dismiss() }
        contentView.findViewById<TextView>(ViewIds.save_text_view).setOnClickListener {
            if (getSelectedCategory() != null) {
                // Same host requirement as in the background sheet: the context must be a
                // StoryEditActivityKt or the cast throws.
                val storyEditActivity = context as StoryEditActivityKt
                storyEditActivity.setCategory(getSelectedCategory()!!)
            }
            dismiss()
        }
    }

    fun getSelectedCategory(): Category? {
        return selectedCategory
    }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }

    fun setSelectedCategory(selectedCategory: Category?) {
        this.selectedCategory = selectedCategory
    }

    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
    }

    fun setFilter(filter: String) {
        this.filter = filter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
