/*
 * Hosts the screen for writing a new story or editing an existing one, then passes the text and
 * chosen options on to SelectHashTagActivity. onCreate seeds state from intent extras and wires
 * every control. When a storyId is given, the presenter opens that story, and showError copies its
 * fields into the editor and into the original* baselines. showItems supplies the background
 * choices and picks a random background for a new story. On register, an edit compares each field
 * with its baseline to build *Modified flags; leaving any other way returns the current draft
 * through finish unless onActivityResult already set a result.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.story.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.story.adapter.StoryEditView
import synorio.mindcafe.ui.view.main.contents.story.dialog.BackgroundDialog
import synorio.mindcafe.ui.view.main.contents.story.dialog.CategoryDialog
import synorio.mindcafe.ui.view.main.contents.story.dialog.StorySettingDialog
import synorio.mindcafe.ui.view.story.model.BackgroundImageLoader
import synorio.mindcafe.ui.view.story.presenter.BackgroundPresenter
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.SaveStoryDialog
import synorio.mindcafe.volley.response.BackgroundImagesResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.counseling.TranslatedName
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import io.realm.Realm
import kotlin.random.Random

/**
 * Implements StoryEditView so the presenter can push background sets through showItems and loaded
 * story data through showError.
 */
class StoryEditActivityKt: BaseActivity(), StoryEditView {
    /**
     * These three settings start from intent extras and are overwritten by a loaded story. They
     * are copied into every outgoing intent and into the StorySettingDialog each time it opens.
     */
    var isAnonym = false
    var isProhibitCounseling = false
    var isProhibitComments = false

    /**
     * These flags are written only on the edit path of the register click. Each is true when the
     * current value differs from the baseline captured in showError.
     */
    private var categoryModified = false
    private var titleModified = false
    private var bodyTextModified = false
    private var prohibitCommentsModified = false
    private var prohibitCounselingModified = false
    private var backgroundImageIdModified = false
    private var visibilityModified = false
    private var anonymModified = false

    /**
     * These are baselines captured in showError. Fields the loaded story leaves null keep false
     * here, while the live value may still come from the intent.
     */
    private var originalProhibitComments = false
    private var originalProhibitCounseling = false
    private var originalAnonym = false

    /**
     * Holds the display width in pixels, assigned at the end of onCreate; it reads 0 until then.
     * showItems passes it as the background sheet's container height.
     */
    private var screenWidth = 0

    /**
     * Set only in onActivityResult on result code 10, so that finish does not overwrite the result
     * set there with the draft data.
     */
    private var finishedWithResult = false
    var inputMethodManager: InputMethodManager? = null
        private set
    var storyId: String? = null
        private set
    var categoryId: String? = null
        private set
    /**
     * Attached in onCreate before any load and detached in onDestroy.
     */
    private var presenter = BackgroundPresenter()
    /**
     * Opened when the activity is constructed and closed in finish. initCategory queries it during
     * onCreate, so it must still be open then.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    /**
     * The same sheet instances are reused on every click rather than recreated.
     */
    val categoryBottomSheet = CategoryDialog()
    var backgroundBottomSheet = BackgroundDialog()
        private set
    /**
     * Starts as "default" but is replaced in onCreate by the intent extra, which may be null; the
     * layout setup and categoryId defaults branch on this value.
     */
    var storyType: String? = "default"
        private set
    /**
     * The id of the chosen background, set from the intent, a loaded story or a picked image set.
     */
    var backgroundImageId: String? = ""
        private set
    var visibility: Int? = 0
    /**
     * Replaced by the loaded story's tags. It is pruned in place on an edit's register click, so
     * tags removed there stay removed for later clicks.
     */
    var hashTags: MutableList<String> = ArrayList()
        private set

    /**
     * Remains an empty string unless the loaded story's category id is found in the response map.
     */
    private var originalCategoryId: String? = ""
    private var originalTitle = ""
    private var originalContent = ""
    /**
     * Despite its name, this holds the image id of the loaded background, not a URL; it is the
     * baseline for backgroundImageIdModified.
     */
    private var backgroundImageUrl: String? = ""
    private var originalVisibility: Int? = 0

    /**
     * Takes the first prefetched image whose type is the story background and whose source is the
     * cropped background. It records that image's id and loads its url into the background view
     * with a cross-fade. Nothing happens when the set has no prefetched list.
     */
    fun setBackgroundImage(selectedBackgroundImages: BackgroundImagesResponse.BackgroundImageSet) {
        val imageInfos = selectedBackgroundImages.prefetchedImageInfos
        if (imageInfos != null) {
            val imageInfo = imageInfos
                .firstOrNull {
                    it.imageTypeString == "story-background-image" && it.imageSourceTypeString == "cropped-background-image"
                }
            // If no entry matches, the previous backgroundImageId is kept, but Glide is still
            // asked to load a null url.
            if (imageInfo != null) backgroundImageId = imageInfo.imageId

            Glide.with(this).load(imageInfo?.url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<View>(ViewIds.background_image_view) as ImageView)
        }
    }

    /**
     * categoryId is always replaced. The label is updated only when a translated name exists, and
     * that name is trimmed, so " Work " shows as "Work".
     */
    fun setCategory(category: TranslatedName) {
        categoryId = category.id
        val categoryName = category.nameTranslated
        if (categoryName != null) {
            (findViewById<View>(ViewIds.category_text_view) as TextView).text = "" + categoryName.trim()
        }
    }

    /**
     * Called by the presenter with the available background sets. The sheet gets the full list and
     * the screen width as its container height.
     */
    override fun showItems(selectedBackgroundImages: List<BackgroundImagesResponse.BackgroundImageSet>) {
        backgroundBottomSheet.setItems(selectedBackgroundImages)
        backgroundBottomSheet.setContainerHeight(screenWidth)
        // Only a new story gets a random default: with 5 sets, nextInt(5) yields index 0 to 4. The
        // list must be non-empty here, since nextInt(0) throws.
        if (storyId == null) setBackgroundImage(selectedBackgroundImages[Random.nextInt(selectedBackgroundImages.size)])
    }

    /**
     * Despite its name, this fills the editor from a loaded story. It sets both the live fields
     * and the original* baselines that the register click compares against, so it must run before
     * the user registers an edit.
     */
    override fun showError(response: StoryFeedResponse) {
        val story = response.story
        story.hashTags?.let{
            hashTags = it
        }
        // The story's category id is looked up in the response map. If it is missing,
        // originalCategoryId stays "" and any non-null categoryId later counts as modified.
        val category = response.categoryIdMap[story.categoryId]
        if(category != null){
            originalCategoryId = category.id
            setCategory(category)
        }
        story.title?.let{
            // Sets the text, then puts the cursor at its end; for a 12-character title the
            // selection is 12.
            originalTitle = it
            (findViewById<View>(ViewIds.title_edit_text) as EditText).apply {
                setText(originalTitle)
                setSelection((findViewById<View>(ViewIds.title_edit_text) as EditText).text.length)
            }
        }

        story.contents?.let{
            originalContent = it
            (findViewById<View>(ViewIds.content_edit_text) as EditText).apply {
                setText(originalContent)
                setSelection((findViewById<View>(ViewIds.content_edit_text) as EditText).text.length)
            }
        }

        story.isAnonym?.let{
            isAnonym = it
            originalAnonym = it
        }
        story.visibility?.let{
            visibility = it
            originalVisibility = it
        }

        story.isProhibitComments?.let{
            isProhibitComments = it
            originalProhibitComments = it
        }
        story.isProhibitCounseling?.let{
            isProhibitCounseling = it
            originalProhibitCounseling = it
        }

        // Without prefetched background info, the presenter reloads, and showItems then skips the
        // random pick because storyId is set.
        val backgroundImageInfos = story.prefetchedBackgroundImageInfo
        if (backgroundImageInfos == null) presenter.reload()
        else {
            val imageInfo = backgroundImageInfos
                .firstOrNull {
                    it.imageTypeString == "story-background-image" && it.imageSourceTypeString == "cropped-background-image"
                }
            Glide.with(this).load(imageInfo?.url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(findViewById<View>(ViewIds.background_image_view) as ImageView)
            // Both fields get the same image id, so backgroundImageIdModified stays false unless
            // the user picks another background.
            backgroundImageUrl = imageInfo?.imageId
            backgroundImageId = imageInfo?.imageId
        }
    }

    /**
     * Every exit runs through here. It releases Realm, hides the keyboard and, unless a result is
     * already set, returns the current draft.
     */
    override fun finish() {
        realm.close()
        if (inputMethodManager != null) {
            // Uses the focused view's window token; with no focused view the token is null.
            inputMethodManager!!.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        // After onActivityResult sets the refresh result, this block is skipped, so that result is
        // not replaced by the draft.
        if (!finishedWithResult) {
            // 결과가 없으면 데이터를 넘기고 정상 종료
            val intent = Intent()
            intent.putExtra("storyType", storyType)
            intent.putExtra("title", (findViewById<View>(ViewIds.title_edit_text) as EditText).text.toString().trim())
            intent.putExtra("content", (findViewById<View>(ViewIds.content_edit_text) as EditText).text.toString().trim())
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("backgroundImageId", backgroundImageId)
            intent.putExtra("isAnonym", isAnonym)
            intent.putExtra("isProhibitComments", isProhibitComments)
            intent.putExtra("isProhibitCounseling", isProhibitCounseling)
            intent.putExtra("visibility", visibility)
            // Result code 1000 carries the trimmed title and content plus every option, so the
            // caller can restore the draft.
            setResult(1000, intent)
        }
        super.finish()
        // The exit animation is applied after super.finish so that it replaces the default
        // transition.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * Only result code 10 from SelectHashTagActivity is handled. It passes code 10 on with
     * refreshAll=true and closes this screen; any other code leaves the editor open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 10) {
            // 결과를 전달 받으면 데이터를 넘기지 않고 바로 종료
            finishedWithResult = true
            val intent = Intent()
            intent.putExtra("refreshAll", true)
            setResult(resultCode, intent)
            finish()
        }
    }

    /**
     * Content is checked untrimmed here, so even a single space triggers the save prompt for
     * default and cheering stories. Therapy stories, or empty content, close directly through
     * finish.
     */
    override fun onBackPressed() {
        val title = (findViewById<View>(ViewIds.title_edit_text) as EditText).text.toString()
        val content = (findViewById<View>(ViewIds.content_edit_text) as EditText).text.toString()
        if ((storyType == "default" || storyType == "cheering") && content.length > 0)
            SaveStoryDialog.show(
                    this,
                    storyType!!,
                    categoryId,
                    isAnonym,
                    isProhibitComments,
                    isProhibitCounseling,
                    visibility,
                    title,
                    content
            )
        else super.onBackPressed()
    }

    /**
     * Applies the enter animation, reads the extras and adapts the layout to storyType. It then
     * starts the background and story loads and wires all listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_story_edit)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (intent != null) {
            // Extras override the field defaults. Missing boolean extras become false and a
            // missing visibility becomes 0.
            storyType = intent.getStringExtra("storyType")
            Log.d("####", "StoryType: $storyType")
            storyId = intent.getStringExtra("storyId")
            categoryId = intent.getStringExtra("categoryId")
            backgroundImageId = intent.getStringExtra("backgroundImageId")
            isAnonym = intent.getBooleanExtra("isAnonym", false)
            isProhibitComments = intent.getBooleanExtra("isProhibitComments", false)
            isProhibitCounseling = intent.getBooleanExtra("isProhibitCounseling", false)
            visibility = intent.getIntExtra("visibility", 0)
            // Prefills title and content only when those extras are present, leaving the cursor at
            // the end of each.
            if (intent.getStringExtra("title") != null) {
                (findViewById<View>(ViewIds.title_edit_text) as EditText).apply {
                    setText(intent.getStringExtra("title"))
                    setSelection((findViewById<View>(ViewIds.title_edit_text) as EditText).text.length)
                }
            }
            if (intent.getStringExtra("content") != null) {
                (findViewById<View>(ViewIds.content_edit_text) as EditText).apply {
                    setText(intent.getStringExtra("content"))
                    setSelection((findViewById<View>(ViewIds.content_edit_text) as EditText).text.length)
                }
            }
        }

        // Therapy stories keep the title and category picker and focus the title. Every other type
        // hides the title areas, disables the category picker and focuses the content.
        if (storyType == "therapy") {
            (findViewById<View>(ViewIds.title_edit_text) as EditText).requestFocus()
            // These are the default category ids when none was passed. For default and cheering
            // stories, initCategory below then overrides the "1000" with its own fixed id.
            if (categoryId == null) categoryId = "1"
            (findViewById<View>(ViewIds.back_button_image_view) as ImageView).setImageResource(R.drawable.ic_chevron_left_white)
        } else {
            if (categoryId == null) categoryId = "1000"
            (findViewById<View>(ViewIds.title_layout) as LinearLayout).visibility = View.GONE
            (findViewById<View>(ViewIds.title_guide_layout) as LinearLayout).visibility = View.GONE
            (findViewById<View>(ViewIds.content_text_view) as TextView).visibility = View.GONE
            (findViewById<View>(ViewIds.title_count_text_view) as TextView).visibility = View.GONE
            (findViewById<View>(ViewIds.content_edit_text) as EditText).hint = resources.getString(R.string.edit_story_hint_default)
            (findViewById<View>(ViewIds.content_edit_text) as EditText).requestFocus()
            (findViewById<View>(ViewIds.category_image_view) as ImageView).visibility = View.GONE
            (findViewById<View>(ViewIds.category_layout) as LinearLayout).isEnabled = false
            (findViewById<View>(ViewIds.back_button_image_view) as ImageView).setImageResource(R.drawable.ic_x_white)
        }
        // Runs after categoryId has a value, because the therapy branch preselects that id in the
        // sheet.
        initCategory()
        presenter.attachView(this)
        presenter.setModel(BackgroundImageLoader(this, presenter, storyType))
        // openStory is only called for an existing story. reload then runs for both new and
        // existing stories to fetch the background sets.
        if (storyId != null) {
            presenter.openStory(storyId!!)
        }
        presenter.reload()
        val options = DrawableCrossFadeFactory.Builder()
        options.setCrossFadeEnabled(false)
        options.build()
        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener { onBackPressed() }
        // Debounced so that a rapid double tap does not start SelectHashTagActivity twice.
        findViewById<RelativeLayout>(ViewIds.register_layout).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                val title = (findViewById<View>(ViewIds.title_edit_text) as EditText).text.toString().trim()
                val content = (findViewById<View>(ViewIds.content_edit_text) as EditText).text.toString().trim()
                // Requires at least 10 characters after trimming. For example, "  hello  " trims
                // to 5 characters and shows the toast instead.
                if (content.length > 9) {
                    if(storyId != null){
                        // Each flag compares the current value with its showError baseline. For
                        // example, originalVisibility 0 and visibility 1 give
                        // visibilityModified=true, while an unchanged title gives false.
                        categoryModified = categoryId != originalCategoryId
                        titleModified = title != originalTitle
                        bodyTextModified = content != originalContent
                        prohibitCommentsModified = isProhibitComments != originalProhibitComments
                        prohibitCounselingModified = isProhibitCounseling != originalProhibitCounseling
                        backgroundImageIdModified = backgroundImageId != backgroundImageUrl
                        visibilityModified = visibility != originalVisibility
                        anonymModified = isAnonym != originalAnonym

                        val intent = Intent(applicationContext, SelectHashTagActivity::class.java)
                        intent.putExtra("storyType", storyType)
                        intent.putExtra("storyId", storyId)
                        intent.putExtra("categoryId", categoryId)
                        intent.putExtra("categoryIdModified", categoryModified)
                        intent.putExtra("title", title)
                        intent.putExtra("titleModified", titleModified)
                        intent.putExtra("bodyText", content)
                        intent.putExtra("bodyTextModified", bodyTextModified)
                        intent.putExtra("isProhibitComments", isProhibitComments)
                        intent.putExtra("isProhibitCommentsModified", prohibitCommentsModified)
                        intent.putExtra("isProhibitCounseling", isProhibitCounseling)
                        intent.putExtra("isProhibitCounselingModified", prohibitCounselingModified)
                        intent.putExtra("backgroundImageId", backgroundImageId)
                        intent.putExtra("backgroundImageIdModified", backgroundImageIdModified)
                        intent.putExtra("visibility", visibility)
                        intent.putExtra("visibilityModified", visibilityModified)
                        intent.putExtra("isAnonym", isAnonym)
                        intent.putExtra("isAnonymModified", anonymModified)
                        //해쉬태그에 해당하는 text 만 적용하게 체크
                        val iterator = hashTags.iterator()
                        // Keeps a tag only if it occurs as a substring of the content. With tags
                        // [a, b] and content "a day", only [a] is sent; the check matches plain
                        // text, so a tag inside a longer word also counts.
                        while(iterator.hasNext()){
                            val hashTag = iterator.next()
                            if(!content.contains(hashTag)){
                                iterator.remove()
                            }
                        }
                        intent.putStringArrayListExtra("hashtags", ArrayList(hashTags))

                        // Whatever result SelectHashTagActivity returns arrives in
                        // onActivityResult; only code 10 is acted on there.
                        startActivityForResult(intent, 0)

                    } else {
                        // A new therapy story with 10 to 199 characters triggers a confirmation
                        // dialog before continuing; any other new story goes straight on.
                        if (storyType == "therapy" && content.length < 200) {
                            // 상담글 작성시 글자수 200자 미만
                            val dialog = Dialog(this@StoryEditActivityKt)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.dialog_request_write_more_story)
                            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            // The keep button only dismisses the dialog so the user can write
                            // more. The end button sends the story on as it is.
                            val keepTextView = dialog.findViewById<TextView>(R.id.keep_text_view)!!
                            dialog.findViewById<TextView>(R.id.end_text_view)!!.setOnClickListener {
                                val intent = Intent(applicationContext, SelectHashTagActivity::class.java)
                                intent.putExtra("storyType", storyType)
                                intent.putExtra("categoryId", categoryId)
                                intent.putExtra("title", title)
                                intent.putExtra("bodyText", content)
                                intent.putExtra("isProhibitComments", isProhibitComments)
                                intent.putExtra("isProhibitCounseling", isProhibitCounseling)
                                intent.putExtra("backgroundImageId", backgroundImageId)
                                intent.putExtra("visibility", visibility)
                                intent.putExtra("isAnonym", isAnonym)
                                startActivityForResult(intent, 0)
                                dialog.dismiss()
                            }
                            keepTextView.setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        } else {
                            val intent = Intent(applicationContext, SelectHashTagActivity::class.java)
                            intent.putExtra("storyType", storyType)
                            intent.putExtra("categoryId", categoryId)
                            intent.putExtra("title", title)
                            intent.putExtra("bodyText", content)
                            intent.putExtra("isProhibitComments", isProhibitComments)
                            intent.putExtra("isProhibitCounseling", isProhibitCounseling)
                            intent.putExtra("backgroundImageId", backgroundImageId)
                            intent.putExtra("visibility", visibility)
                            intent.putExtra("isAnonym", isAnonym)
                            startActivityForResult(intent, 0)
                        }
                    }

                    // The keyboard is hidden on every path that passes the length check, including
                    // when the confirmation dialog is shown.
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(v?.windowToken, 0)
                } else {
                    Toast.makeText(this@StoryEditActivityKt, getString(R.string.need_body_text_message), Toast.LENGTH_SHORT)
                            .show()
                }
            }
        })
        // Tapping the content area focuses the field used for this story type, title for therapy
        // and content otherwise, and then toggles the keyboard.
        findViewById<RelativeLayout>(ViewIds.content_layout).setOnClickListener {
            if (storyType == "therapy") {
                if (!(findViewById<View>(ViewIds.title_edit_text) as EditText).hasFocus()) (findViewById<View>(ViewIds.title_edit_text) as EditText).requestFocus()
            } else {
                if (!(findViewById<View>(ViewIds.content_edit_text) as EditText).hasFocus()) (findViewById<View>(ViewIds.content_edit_text) as EditText).requestFocus()
            }
            // This toggles rather than shows, so a tap while the keyboard is already open may
            // close it.
            inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
        (findViewById<View>(ViewIds.title_edit_text) as EditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (storyType == "therapy") {
                // For therapy stories, the title guide and counter show only while the title has
                // focus.
                if (hasFocus) {
                    (findViewById<View>(ViewIds.title_guide_layout) as LinearLayout).visibility = View.VISIBLE
                    (findViewById<View>(ViewIds.title_count_text_view) as TextView).visibility = View.VISIBLE
                } else {
                    (findViewById<View>(ViewIds.title_guide_layout) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(ViewIds.title_count_text_view) as TextView).visibility = View.GONE
                }
            }
        }
        (findViewById<View>(ViewIds.content_edit_text) as EditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (storyType == "therapy") {
                // This follows the same focus rule as the title, applied to the content guide and
                // counter.
                if (hasFocus) {
                    (findViewById<View>(ViewIds.content_guide_layout) as LinearLayout).visibility = View.VISIBLE
                    (findViewById<View>(ViewIds.content_count_text_view) as TextView).visibility = View.VISIBLE
                } else {
                    (findViewById<View>(ViewIds.content_guide_layout) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(ViewIds.content_count_text_view) as TextView).visibility = View.GONE
                }
            }
        }
        (findViewById<View>(ViewIds.title_edit_text) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            // On each edit, the title label is reset to its resource string. For therapy stories
            // the guide is hidden once text exists, and the counter shows the current length with
            // a suffix.
            override fun afterTextChanged(editable: Editable) {
                val titleText: String = getString(R.string.story_edit_title_text)
                (findViewById<View>(ViewIds.title_text_view) as TextView).text = titleText
                if (storyType == "therapy") {
                    if (editable.length > 0) {
                        (findViewById<View>(ViewIds.title_guide_layout) as LinearLayout).visibility = View.GONE
                    } else {
                        (findViewById<View>(ViewIds.title_guide_layout) as LinearLayout).visibility = View.VISIBLE
                    }
                }
                (findViewById<View>(ViewIds.title_count_text_view) as TextView).text = editable.length.toString() + "자"
            }
        })
        (findViewById<View>(ViewIds.content_edit_text) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (storyType == "therapy") {
                    // The content guide follows the same rule as the title guide, for therapy
                    // stories only.
                    if (editable.length > 0) {
                        (findViewById<View>(ViewIds.content_guide_layout) as LinearLayout).visibility = View.GONE
                    } else {
                        (findViewById<View>(ViewIds.content_guide_layout) as LinearLayout).visibility = View.VISIBLE
                    }
                }
                (findViewById<View>(ViewIds.content_count_text_view) as TextView).text = editable.length.toString() + "자"
                // Register is clickable only while the content is non-empty, and its label color
                // follows that state. The 10-character minimum is still enforced in the click
                // handler.
                if (editable.length > 0) {
                    findViewById<RelativeLayout>(ViewIds.register_layout).isClickable = true
                    (findViewById<View>(ViewIds.register_text_view) as TextView).setTextColor(Color.parseColor("#4ebfb8"))
                } else {
                    findViewById<RelativeLayout>(ViewIds.register_layout).isClickable = false
                    (findViewById<View>(ViewIds.register_text_view) as TextView).setTextColor(Color.parseColor("#664ebfb8"))
                }
            }
        })
        findViewById<LinearLayout>(ViewIds.category_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The keyboard is hidden before the category sheet opens so that it does not cover
                // the sheet.
                inputMethodManager!!.hideSoftInputFromWindow((findViewById<View>(ViewIds.content_edit_text) as EditText).windowToken, 0)
                categoryBottomSheet.show(supportFragmentManager, "Category Bottom Sheet")
            }
        })
        val storySettingDialog = StorySettingDialog()
        findViewById<RelativeLayout>(ViewIds.open_setting_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                inputMethodManager!!.hideSoftInputFromWindow((findViewById<View>(ViewIds.open_select_background_layout) as RelativeLayout).windowToken, 0)
                // The dialog is reused, so each opening pushes the activity's current settings
                // into it first.
                storySettingDialog.anonymous = isAnonym
                storySettingDialog.lockState = visibility
                storySettingDialog.commentEnabled = isProhibitComments
                storySettingDialog.counselEnabled = isProhibitCounseling
                storySettingDialog.show(supportFragmentManager, "Setting Bottom Sheet")
            }
        })
        findViewById<RelativeLayout>(ViewIds.open_select_background_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The keyboard is hidden before the background sheet opens, which was filled
                // earlier by showItems.
                inputMethodManager!!.hideSoftInputFromWindow((findViewById<View>(ViewIds.open_select_background_layout) as RelativeLayout).windowToken, 0)
                backgroundBottomSheet.show(supportFragmentManager, "Background Bottom Sheet")
            }
        })
        // Inserts "#" at the cursor and moves the cursor past it. For example, "ab|c" with the
        // cursor at 2 becomes "ab#c" with the cursor at 3. setText fires the content watcher
        // again.
        findViewById<RelativeLayout>(ViewIds.hash_tag_layout).setOnClickListener {
            val editText = findViewById<View>(ViewIds.content_edit_text) as EditText
            val beforeStr = editText.text.toString()
            val selectCursor = editText.selectionStart
            val previousStr = beforeStr.substring(0, selectCursor)
            val afterStr = beforeStr.substring(selectCursor, beforeStr.length)
            editText.setText(previousStr + "#" + afterStr)
            editText.setSelection(selectCursor + 1)
        }
        // Reads the display size in pixels and keeps its width for the background sheet.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
    }

    /**
     * Detaching the presenter ensures it no longer calls back into this destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Sets the category label and id for the current story type; types other than these three
     * leave both unchanged. Therapy loads every stored category from Realm into the sheet,
     * preselects categoryId and filters the sheet by the type.
     */
    fun initCategory() {
        if (storyType == "therapy") {
            val categories = realm.where(TranslatedName::class.java).findAll()
            categoryBottomSheet.setCategories(categories)
            categoryBottomSheet.setSelectedId(categoryId)
            categoryBottomSheet.setFilter(storyType.toString())
            // Only a category whose id equals categoryId updates the label; if none matches, the
            // label keeps its layout default.
            if (categories.isNotEmpty()) for (category in categories) {
                if (category.id == categoryId) setCategory(category)
            }
        } else if (storyType == "default") {
            // Default and cheering stories always get a fixed category id here, replacing any id
            // passed in the intent.
            categoryId = "1999"
            (findViewById<View>(ViewIds.category_text_view) as TextView).text = ("자유" + "").trim()
        } else if (storyType == "cheering") {
            categoryId = "1016"
            (findViewById<View>(ViewIds.category_text_view) as TextView).text = ("응원" + "").trim()
        }
    }
}
