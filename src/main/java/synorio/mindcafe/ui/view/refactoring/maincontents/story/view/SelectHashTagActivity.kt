/*
 * The screen is the last step of writing or editing a story. It takes the story fields from the
 * launching Intent and shows the symptom-type records stored in Realm as checkable hashtag chips.
 * On the register tap it appends the checked tags the body lacks and sends the story to the
 * server. A non-null "storyId" extra selects the edit path, an UpdateStoryRequest that pairs each
 * value with a modified flag; otherwise a new story goes out as a RegisterStoryRequest. Chip
 * toggles keep hashTags and bodyText in step, and the isRegistering and isEditing flags are set
 * before a request and cleared by the listener classes at the bottom.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.story.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.RegisterEmailActivity
import synorio.mindcafe.ui.view.model.LabelRecord
import synorio.mindcafe.ui.view.model.MarkerRecord
import synorio.mindcafe.ui.view.model.PreferenceRecord
import synorio.mindcafe.ui.view.model.ValueRecord
import synorio.mindcafe.util.AppFonts
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.RegisterStoryRequest
import synorio.mindcafe.volley.request.UpdateStoryRequest
import synorio.mindcafe.volley.response.EmptyResponse
import synorio.mindcafe.volley.response.NoDataResponseF
import synorio.mindcafe.volley.response.ServerErrorDetail

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import io.realm.Realm

class SelectHashTagActivity : BaseActivity() {

    /**
     * Captured as the activity itself so that the inner listener classes, where "this" is the
     * listener, can still pass the activity to UserProperties, TitleDialog and Intent.
     */
    private val context: Context = this
    /**
     * Assigned in onCreate from RequestQueueHolder, so registerStory and editStory must not run
     * before onCreate.
     */
    lateinit var requestQueue: RequestQueue
    /**
     * Set only when the launching Intent carries a "storyId" extra; a non-null value sends the
     * register tap down the edit path.
     */
    var storyId: String? = null
        private set
    var categoryId: String? = null
        private set
    var storyTitle: String? = null
        private set
    var bodyText: String? = null
        private set
    var prohibitComments: Boolean = false
        private set
    var prohibitCounseling: Boolean = false
        private set
    /**
     * The initial value does not survive, because onCreate always overwrites it with the
     * "backgroundImageId" extra, which may be null.
     */
    var backgroundImageId: String? = ""
        private set
    var visibility: Int = 0
        private set
    var isAnonym: Boolean? = false
        private set

    /**
     * True from the register tap until StoryRegisterListener or RegisterErrorListener clears it;
     * together with hasHadResponseDelivered it drops taps while a registration is still waiting
     * for its answer.
     */
    private var isRegistering: Boolean = false
    private var isEditing: Boolean = false
    var storyType: String? = null
        private set
    /**
     * Holds tag texts, normally without '#' because onHashTagToggled strips it; tags supplied by
     * the Intent may still carry '#', which the register tap handles.
     */
    var hashTags: MutableList<String> = mutableListOf()
        private set
    /**
     * Stays true unless an edited story came with a non-empty hashtag list; while true, the
     * appended tags start on a new line.
     */
    private var isDefaultHashTags = true

    /**
     * These flags are read from the Intent only on the edit path and are passed to
     * UpdateStoryRequest next to the value each one describes.
     */
    private var categoryIdModified = false
    private var titleModified = false
    private var bodyTextModified = false
    private var prohibitCommentsModified = false
    private var prohibitCounselingModified = false
    private var backgroundImageIdModified = false
    private var visibilityModified = false
    private var isAnonymModified = false
    /**
     * The last request of each kind is kept so that a later call can cancel it.
     */
    private var registerRequest: Request<EmptyResponse>? = null
    private var editRequest: Request<NoDataResponseF>? = null

    /**
     * Opens the default Realm, builds one chip per MarkerRecord in the symptom chip group and
     * closes the instance at the end; the LabelRecord and ValueRecord results add no views.
     */
    private fun renderHashTagChips() {
        val realm = Realm.getDefaultInstance()
        val positiveList = realm.where(LabelRecord::class.java).findAll()
        val negativeList = realm.where(ValueRecord::class.java).findAll()
        val symptomList = realm.where(MarkerRecord::class.java).findAll()

        if (!positiveList.isEmpty()) {
        }
        if (!negativeList.isEmpty()) {
        }
        if (!symptomList.isEmpty()) {
            val symptomTitleTextView = findViewById<TextView>(ViewIds.symptom_title_text_view)
            symptomTitleTextView.visibility = View.VISIBLE
            for (d in symptomList) {
                val chip = layoutInflater.inflate(
                    R.layout.category_chip,
                    findViewById<ChipGroup>(ViewIds.positive_chip_group),
                    false
                ) as Chip
                // The visible text is '#' plus the stored value; onHashTagToggled removes the '#'
                // again to get the form kept in hashTags.
                chip.text = "#${d.readValue()}"
                chip.typeface = AppFonts.getRegular(this)
                // Pre-select chips for hashtags the story already has
                for (s in hashTags) {
                    if (d.readValue() == s) {
                        chip.isChecked = true
                    }
                }
                // The listener is attached only after the pre-selection above, so pre-checked
                // chips do not call onHashTagToggled and add their tag to hashTags a second time.
                chip.setOnCheckedChangeListener { compoundButton, checked ->
                    onHashTagToggled(compoundButton, checked)
                    if (checked) {
                        // A bold font marks a checked chip and the regular font an unchecked one,
                        // matching the font set when the chip is created.
                        compoundButton.typeface = AppFonts.getBold(this)
                    } else {
                        compoundButton.typeface = AppFonts.getRegular(this)
                    }
                }
                findViewById<ChipGroup>(ViewIds.symptom_chip_group).addView(chip)
            }
        }
        realm.close()
    }

    /**
     * Escaping makes every character of the tag literal, and the lookahead rejects a match
     * followed by a Unicode letter, digit or underscore. For "#sleep" it matches in "#sleep now"
     * and at the end of the text, but not in "#sleepless" or "#sleep_2"; nothing is checked before
     * the '#'.
     */
    private fun hashTagRegex(tag: String): Regex =
        Regex(Regex.escape(tag) + "(?![\\p{L}\\p{N}_])")

    fun onHashTagToggled(compoundButton: CompoundButton, checked: Boolean) {
        // Every '#' is removed, so the chip text "#sleep" becomes "sleep".
        val s = compoundButton.text.toString().replace("#", "")
        if (checked) {
            hashTags.add(s)
        } else {
            // Removes only the first equal entry; a tag that is not in the list leaves it
            // unchanged.
            hashTags.remove(s)
            if (bodyText != null) {
                // Unchecking strips every "#tag" occurrence from the body, so the register step
                // can add the tag back later if it is re-checked. Only the whole hashtag matches,
                // so "#sleep" leaves "#sleepless" intact.
                bodyText = bodyText!!.replace(hashTagRegex("#$s"), "")
            }
        }
    }

    /**
     * Plays the closing animation that pairs with the opening one set in onCreate, on every path
     * that finishes the screen.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    /**
     * Cancels the previous registration request when one exists and isRegistering is set, then
     * queues a new RegisterStoryRequest wired to StoryRegisterListener and RegisterErrorListener
     * and stores it for later checks.
     */
    fun registerStory(
        categoryId: String?,
        title: String?,
        bodyText: String?,
        prohibitComments: Boolean?,
        prohibitCounseling: Boolean?,
        backgroundImageId: String?,
        visibility: Int?,
        isAnonym: Boolean?
    ) {
        if (registerRequest != null && isRegistering && registerRequest != null) {
            registerRequest!!.cancel()
        }
        val request: RegisterStoryRequest = RegisterStoryRequest(
            this,
            categoryId,
            title,
            bodyText,
            prohibitComments,
            prohibitCounseling,
            backgroundImageId,
            visibility,
            isAnonym,
            StoryRegisterListener(),
            RegisterErrorListener(),
            null
        )
        // Volley's DefaultRetryPolicy arguments are timeout, retry count and backoff: a 10-second
        // timeout with no retries, so the backoff multiplier never applies.
        request.setRetryPolicy(DefaultRetryPolicy(10000, 0, 0.5f))
        requestQueue.add(request)
        registerRequest = request

    }

    /**
     * Works like registerStory, but it sends an UpdateStoryRequest for storyId in which each value
     * travels with its modified flag, and it answers through EditStoryListener and
     * EditErrorListener.
     */
    fun editStory(
        storyId: String?,
        categoryId: String?,
        categoryIdModified: Boolean?,
        title: String?,
        titleModified: Boolean?,
        bodyText: String?,
        bodyTextModified: Boolean?,
        prohibitComments: Boolean?,
        prohibitCommentsModified: Boolean?,
        prohibitCounseling: Boolean?,
        prohibitCounselingModified: Boolean?,
        backgroundImageId: String?,
        backgroundImageIdModified: Boolean?,
        visibility: Int?,
        visibilityModified: Boolean?,
        isAnonym: Boolean?,
        isAnonymModified: Boolean?
    ) {
        if (editRequest != null && isEditing && editRequest != null) {
            editRequest!!.cancel()
        }
        val request = UpdateStoryRequest(
            this,
            storyId,
            categoryId,
            categoryIdModified,
            title,
            titleModified,
            bodyText,
            bodyTextModified,
            prohibitComments,
            prohibitCommentsModified,
            prohibitCounseling,
            prohibitCounselingModified,
            backgroundImageId,
            backgroundImageIdModified,
            visibility,
            visibilityModified,
            isAnonym,
            isAnonymModified,
            EditStoryListener(),
            EditErrorListener(),
            null
        )
        request.setRetryPolicy(DefaultRetryPolicy(10000, 0, 0.5f))
        requestQueue.add(request)
        editRequest = request
    }

    /**
     * The request queue is assigned and the extras are read before any click can arrive, and the
     * chips are rendered last so that hashTags already holds the Intent's tags when chips are
     * pre-checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_select_hash_tag)
        val requestQueueHolder = RequestQueueHolder.getInstance(this)
        requestQueue = requestQueueHolder.requestQueue
        storyType = intent.getStringExtra("storyType")
        categoryId = intent.getStringExtra("categoryId")
        storyTitle = intent.getStringExtra("title")
        bodyText = intent.getStringExtra("bodyText")
        // Extras that are missing fall back to false or 0.
        prohibitComments = intent.getBooleanExtra("isProhibitComments", false)
        prohibitCounseling = intent.getBooleanExtra("isProhibitCounseling", false)
        backgroundImageId = intent.getStringExtra("backgroundImageId")
        visibility = intent.getIntExtra("visibility", 0)
        isAnonym = intent.getBooleanExtra("isAnonym", false)
        // An existing story id means the story is being edited
        if (intent.getStringExtra("storyId") != null) {
            storyId = intent.getStringExtra("storyId")
            // Each flag defaults to its current value, which is false, when the extra is missing.
            categoryIdModified = intent.getBooleanExtra("categoryIdModified", categoryIdModified)
            titleModified = intent.getBooleanExtra("titleModified", titleModified)
            bodyTextModified = intent.getBooleanExtra("bodyTextModified", bodyTextModified)
            prohibitCommentsModified =
                intent.getBooleanExtra("isProhibitCommentsModified", prohibitCommentsModified)
            prohibitCounselingModified =
                intent.getBooleanExtra("isProhibitCounselingModified", prohibitCounselingModified)
            backgroundImageIdModified =
                intent.getBooleanExtra("backgroundImageIdModified", backgroundImageIdModified)
            visibilityModified = intent.getBooleanExtra("visibilityModified", visibilityModified)
            isAnonymModified = intent.getBooleanExtra("isAnonymModified", isAnonymModified)
            val originalHashTags = intent.getStringArrayListExtra("hashtags")
            // A missing or empty list keeps the empty default and leaves isDefaultHashTags true,
            // so an edited story without tags also gets the leading newline.
            if (originalHashTags != null && !originalHashTags.isEmpty()) {
                // The Intent's ArrayList itself becomes hashTags, so later toggles change that
                // list.
                hashTags = originalHashTags
                isDefaultHashTags = false
            }
        }
        val backButtonLayout = findViewById<View>(ViewIds.back_button_layout) as RelativeLayout
        backButtonLayout.setOnClickListener { onBackPressed() }
        val registerLayout = findViewById<View>(ViewIds.register_layout) as RelativeLayout
        registerLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                // Ignore repeated taps within the debounce interval
                if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                    return
                }
                recordClickTime()

                // Append the selected hashtags that the body text does not contain yet
                val builder = StringBuilder()
                if (isDefaultHashTags) {
                    builder.append("\n")
                }
                for (s in hashTags) {
                    // A tag is skipped only if the body already contains it as a whole hashtag.
                    // For example, "sleep" is not skipped when the body contains "asleep". A null
                    // bodyText throws here.
                    val contains =
                        hashTagRegex(if (s.contains("#")) s else "#$s").containsMatchIn(bodyText!!)
                    if (!contains) {
                        // Tags that already carry '#' are not given a second one.
                        if (!s.contains("#")) {
                            builder.append("#")
                        }
                        builder.append(s).append(" ")
                    }
                }
                // The edit path has no pending-request guard; editStory cancels the earlier edit
                // request instead, so the request from the latest tap is the one that stays
                // queued.
                if (storyId != null) {
                    isEditing = true
                    editStory(
                        storyId,
                        categoryId,
                        categoryIdModified,
                        storyTitle,
                        titleModified,
                        bodyText + builder.toString(),
                        true,
                        prohibitComments,
                        prohibitCommentsModified,
                        prohibitCounseling,
                        prohibitCounselingModified,
                        backgroundImageId,
                        backgroundImageIdModified,
                        visibility,
                        visibilityModified,
                        isAnonym,
                        isAnonymModified
                    )
                } else {
                    // When no registration request exists, the safe call yields null and the tap
                    // goes ahead; it returns only while a registration is in flight and its
                    // response has not been delivered.
                    if (isRegistering && registerRequest?.hasHadResponseDelivered() == false) {
                        return
                    }
                    isRegistering = true
                    registerStory(
                        categoryId,
                        storyTitle,
                        bodyText + builder.toString(),
                        prohibitComments,
                        prohibitCounseling,
                        backgroundImageId,
                        visibility,
                        isAnonym
                    )
                }
            }
        })
        renderHashTagChips()
    }

    inner class StoryRegisterListener : AbstractCustomSuccessListener<EmptyResponse>() {
        /**
         * The UI work runs through runOnUiThread. A server-reported error shows the first message
         * and clears the flag without deleting the draft or finishing, so the user can tap again.
         */
        override fun handleResponse(t: EmptyResponse) {
            runOnUiThread {
                if (t.errors != null && t.errors.isNotEmpty()) {
                    Toast.makeText(
                        applicationContext,
                        (t.errors.get(0) as ServerErrorDetail).message,
                        Toast.LENGTH_SHORT
                    ).show()
                    isRegistering = false
                    return@runOnUiThread
                }
                // Remove the saved draft for this story type
                val realm = Realm.getDefaultInstance()
                realm.beginTransaction()
                val storyTypePreferenceRecord =
                    realm.where(PreferenceRecord::class.java).equalTo("storyType", storyType)
                val preferenceRecord = storyTypePreferenceRecord.findAll()
                if (preferenceRecord != null) {
                    preferenceRecord!!.deleteAllFromRealm()
                }
                realm.commitTransaction()
                realm.close()

                getAnalytics().logEvent("register_story", Bundle())
                // The caller receives result code 10 here and again on the edit success path.
                setResult(10)
                // Device-only accounts are asked once to sign up so their data is not lost
                if (UserProperties.getAuthMethod(context) == "device" &&
                    !UserProperties.isAccountLossMessageShown(context)
                ) {
                    val dialog = TitleDialog(context)
                    dialog.showTitle("회원가입하고 내 사용 정보를 지키세요.")
                    val messageTextView =
                        dialog.findViewById<TextView>(ViewIds.message_text_view)
                    messageTextView.text =
                        "마카님은 회원가입을 하지 않은 상태입니다. 앱을 새로 설치할 경우 로그인이 불가하며, 작성하신 사연, 댓글, 마인드포스팅 등의 사용 정보가 유실될 수 있습니다."
                    val positiveButtonTextView =
                        dialog.findViewById<TextView>(ViewIds.positive_text_view)
                    positiveButtonTextView.text = "회원가입 하기"
                    val negativeButtonTextView =
                        dialog.findViewById<TextView>(ViewIds.negative_text_view)
                    negativeButtonTextView.text = "다음에 하기"
                    val registerButton =
                        dialog.findViewById<TextView>(ViewIds.positive_text_view)
                    // The positive button opens RegisterEmailActivity and then dismisses the
                    // dialog, which ends in the dismiss listener below.
                    registerButton.setOnClickListener {
                        startActivity(
                            Intent(
                                context,
                                RegisterEmailActivity::class.java
                            )
                        )
                        dialog.dismiss()
                    }
                    val remindLaterButton =
                        dialog.findViewById<TextView>(ViewIds.negative_text_view)
                    remindLaterButton.setOnClickListener {
                        dialog.dismiss()
                    }
                    // Both buttons end here: the flag is stored so the prompt is not shown again,
                    // and the screen then finishes with the success toast, as on the path without
                    // the dialog.
                    dialog.setOnDismissListener {
                        UserProperties.setAccountLossMessageShown(context, true)
                        finish()
                        Toast.makeText(
                            applicationContext,
                            R.string.register_story_success_message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    dialog.setCancelable(false)
                    dialog.show()
                } else {
                    finish()
                    Toast.makeText(
                        applicationContext,
                        R.string.register_story_success_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // On the dialog path the flag is cleared while the dialog is still on screen,
                // before the activity finishes.
                isRegistering = false
            }
        }
    }

    inner class RegisterErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            // The base listener handles the error first; clearing the flag afterwards lets the
            // next tap send a new registration.
            isRegistering = false
        }
    }

    inner class EditStoryListener : AbstractCustomSuccessListener<NoDataResponseF>() {
        /**
         * Unlike StoryRegisterListener, this does not use runOnUiThread. Server-reported errors
         * show the first message and keep the screen open; an empty error list shows the success
         * toast, sets result code 10 and finishes. isEditing is cleared in both cases.
         */
        override fun handleResponse(t: NoDataResponseF?) {
            if (!t?.errors!!.isEmpty()) {
                Toast.makeText(
                    applicationContext,
                    (t.errors.get(0) as ServerErrorDetail).message,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    applicationContext,
                    R.string.edit_story_success_message,
                    Toast.LENGTH_SHORT
                ).show()
                setResult(10)
                finish()
            }
            isEditing = false
        }
    }

    inner class EditErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            // Clears the edit flag after the base listener has handled the error, so the next
            // tap's editStory call does not try to cancel a request that has already failed.
            isEditing = false
        }
    }

}
