/*
 * Lets the user choose a category for a story draft. Draft fields arrive as intent extras in
 * onCreate, and chips are built from the Category records in the default Realm, filtered by story
 * type. The chosen chip's id is stored in categoryId, and the whole draft is forwarded to
 * StoryEditActivityKt when the user taps next. Results from that screen either close this one with
 * a refresh flag or replace the stored draft. Going back can open SaveStoryDialog instead of
 * leaving when the draft already has text.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.story.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.util.AppFonts
import synorio.mindcafe.util.SaveStoryDialog
import synorio.mindcafe.volley.counseling.TranslatedName as Category
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.realm.Realm

class SelectCategoryActivity : BaseActivity() {

    /**
     * The Realm instance opens when the activity is constructed and stays open until onDestroy
     * closes it, so the query in loadCategoryChips depends on it still being open.
     */
    private val realm = Realm.getDefaultInstance()

    private var storyId: String? = null
    private var title: String? = null
    private var content: String? = null
    private var backgroundImageId: String? = null
    // onCreate replaces this with the "categoryId" extra when the caller sent one.
    private var categoryId: String? = "1"
    private var storyType: String? = null
    private var isAnonym = false
    private var isProhibitComments = false
    private var isProhibitCounseling = false
    private var visibility = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_select_category)

        storyId = intent.getStringExtra("storyId")
        storyType = intent.getStringExtra("storyType")
        // The elvis operator keeps the default "1" when the extra is absent, so categoryId is
        // non-null after this line unless a result later overwrites it.
        categoryId = intent.getStringExtra("categoryId") ?: categoryId
        title = intent.getStringExtra("title")
        content = intent.getStringExtra("content")
        backgroundImageId = intent.getStringExtra("backgroundImageId")
        isAnonym = intent.getBooleanExtra("isAnonym", false)
        isProhibitComments = intent.getBooleanExtra("isProhibitComments", false)
        isProhibitCounseling = intent.getBooleanExtra("isProhibitCounseling", false)
        visibility = intent.getIntExtra("visibility", 0)

        // init Views
        val title_text_view = findViewById<TextView>(ViewIds.title_text_view)
        // Any storyType other than "therapy", including null, gets the second heading.
        if (storyType == "therapy") {
            title_text_view.text = "당신의 고민을 들려주세요."
        } else {
            title_text_view.text = "당신의 이야기를 들려주세요."
        }

        // Setup ClickListener
        findViewById<TextView>(ViewIds.next_button_text_view).setOnClickListener {
            // Values are read through the getters at tap time, so a category chosen after onCreate
            // is the one that gets forwarded.
            val intent = Intent(this, StoryEditActivityKt::class.java)
            intent.putExtra("storyId", storyId)
            intent.putExtra("storyType", getStoryType())
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            intent.putExtra("categoryId", getCategoryId())
            intent.putExtra("backgroundImageId", backgroundImageId)
            intent.putExtra("isAnonym", isAnonym())
            intent.putExtra("isProhibitComments", isProhibitComments())
            intent.putExtra("isProhibitCounseling", isProhibitCounseling())
            intent.putExtra("visibility", visibility)
            // onActivityResult checks only resultCode, so the request code 0 is not used to tell
            // results apart.
            startActivityForResult(intent, 0)
        }

        findViewById<ImageView>(ViewIds.back_button_image_view).setOnClickListener {
            onBackPressed()
        }

        loadCategoryChips()
    }

    private fun loadCategoryChips() {
        val categoryList = realm.where(Category::class.java).findAll()
        val category_chip_group = findViewById<ChipGroup>(ViewIds.category_chip_group)

        // With no stored categories, no chips are shown and categoryId keeps its current value.
        if (categoryList.isNotEmpty()) {
            for (category in categoryList) {
                val chip = layoutInflater.inflate(R.layout.category_chip, category_chip_group, false) as Chip
                // id must hold a numeric string. A null value or a non-number throws here and stops
                // the whole screen from loading.
                val categoryNumber = (category.id!!).toInt()
                // therapy stories use categories below 1000, default stories use 1000 and above
                if (storyType == "therapy" && categoryNumber < 1000 || storyType == "default" && categoryNumber >= 1000) {
                    chip.tag = category
                    chip.text = category.nameTranslated
                    chip.typeface = AppFonts.factory.getRegular(this)
                    // Checking a chip bolds its label and copies the id from its tag into
                    // categoryId. Unchecking only restores the regular font.
                    chip.setOnCheckedChangeListener { button, isChecked ->
                        if (isChecked) {
                            button.typeface = AppFonts.factory.getBold(this@SelectCategoryActivity)
                            val translatedCategory = button.tag as Category
                            setCategoryId(translatedCategory.id)
                        } else {
                            button.typeface = AppFonts.factory.getRegular(this@SelectCategoryActivity)
                        }
                    }
                    category_chip_group.addView(chip)

                    // This group listener is reassigned for every added chip, and only the last
                    // assignment stays. When the group reports no checked chip, categoryId falls
                    // back to "1", the same default as the field.
                    category_chip_group.setOnCheckedChangeListener { group, _ ->
                        if (group.checkedChipId == View.NO_ID) {
                            setCategoryId("1")
                        }
                    }
                }
            }
            // The range includes childCount itself, and getChildAt returns null there. The null
            // check skips that extra index.
            for (index in 0..category_chip_group.childCount) {
                if (category_chip_group.getChildAt(index) != null) {
                    val chip = category_chip_group.getChildAt(index) as Chip
                    val translatedName = chip.tag as Category
                    // Setting isChecked fires the chip listener above, so the preselected chip is
                    // bolded and setCategoryId runs again with the same id. Example: categoryId
                    // "1003" with storyType "default" checks the chip tagged with id "1003".
                    if (categoryId == translatedName.id) {
                        chip.isChecked = true
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Every finish, including the one in onActivityResult, plays the closing animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 10 sends this activity's own intent back with refreshAll set, passing the
        // editor's result code on to the caller.
        if (resultCode == 10) {
            intent.putExtra("refreshAll", true)
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 1000 && data != null) {
            storyId = data.getStringExtra("storyId")
            categoryId = data.getStringExtra("categoryId")
            storyType = data.getStringExtra("storyType")
            title = data.getStringExtra("title")
            content = data.getStringExtra("content")
            backgroundImageId = data.getStringExtra("backgroundImageId")
            isAnonym = data.getBooleanExtra("isAnonym", false)
            isProhibitComments = data.getBooleanExtra("isProhibitComments", false)
            isProhibitCounseling = data.getBooleanExtra("isProhibitCounseling", false)
            visibility = data.getIntExtra("visibility", 0)
        }
    }

    /**
     * A therapy draft counts as started when it has a title, and a default draft when it has
     * content. storyType is non-null in both dialog branches because it matched a literal.
     */
    override fun onBackPressed() {
        when {
            storyType == "therapy" && !title.isNullOrEmpty() ->  {
                SaveStoryDialog.show(this, storyType!!, categoryId, isAnonym, isProhibitComments, isProhibitCounseling, visibility, title, content)
            }
            storyType == "default" && !content.isNullOrEmpty() -> {
                SaveStoryDialog.show(this, storyType!!, categoryId, isAnonym, isProhibitComments, isProhibitCounseling, visibility, title, content)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * These accessors supply the extras for StoryEditActivityKt. setCategoryId is the only path by
     * which chip events change categoryId.
     */
    fun getStoryId(): String? = storyId
    fun getStoryTitle(): String? = title
    fun getContent(): String? = content
    fun getBackgroundImageId(): String? = backgroundImageId
    fun getStoryType(): String? = storyType
    fun getCategoryId(): String? = categoryId
    fun isAnonym() = isAnonym
    fun isProhibitComments() = isProhibitComments
    fun isProhibitCounseling() = isProhibitCounseling
    fun setCategoryId(categoryId: String?) {
        this.categoryId = categoryId
    }
    fun getVisibility() = visibility
}
