/*
 * Screen where the user picks one of three story kinds from option cards and then continues to
 * write. Each card carries a tag string; its click handler copies that tag into storyType and
 * restyles all three cards so only the chosen one looks selected. The next button does nothing
 * until a card is picked. Then it looks up saved PreferenceRecord rows for that storyType in Realm
 * and either asks whether to load the saved draft or write a new one, or launches the next screen
 * directly. When a launched screen returns result code 10, this activity passes that code back
 * with refreshAll set and finishes.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.model.PreferenceRecord
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectCategoryActivity
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt

import io.realm.Realm

class EditStoryActivity : BaseActivity() {

    /**
     * Tag of the last clicked card: "therapy", "default" or "cheering". It stays null until the
     * first click, which keeps the next button inert.
     */
    var storyType:String? = null

    /**
     * Only resultCode 10 is acted on, and the request code is not checked, so any screen launched
     * from here that returns 10 closes this one too. Any other code leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == 10) {
            // Here intent is the Activity's own launching intent. It is reused as the result data
            // with refreshAll=true added, so its original extras go back to the caller as well.
            intent.putExtra("refreshAll", true)
            setResult(resultCode, intent)
            this.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the enter and exit animations for this screen's arrival.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_edit_story)

        // These tag strings are what the click handlers read back into storyType. Changing one
        // changes both the Realm query key and the "therapy" routing check in the next-button
        // handler.
        val editCousulStoryLayout = findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout)
        editCousulStoryLayout.tag = "therapy"

        val editDefaultStoryLayout = findViewById<LinearLayout>(ViewIds.edit_default_story_layout)
        editDefaultStoryLayout.tag = "default"

        val editCheeringStoryLayout = findViewById<LinearLayout>(ViewIds.edit_cheering_story_layout)
        editCheeringStoryLayout.tag = "cheering"

        //상담 게시물 백그라운드 및 텍스트 초기 상태
        val guideStoryLayout = findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout)
        // All three cards start with the unselected background, a regular-weight title and grey
        // #7e7e7e body text. The click handlers reapply exactly these values to the two cards not
        // chosen, so a change to the look must be made in both places.
        guideStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

        val guideStoryTitleTextView = findViewById<TextView>(ViewIds.counsel_story_title_text_view)
        guideStoryTitleTextView.typeface = Typeface.DEFAULT

        val guideStoryContentTextView = findViewById<TextView>(ViewIds.counsel_story_content_text_view)
        guideStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


        //응원 게시물 백그라운드 및 텍스트 초기 상태
        val editRelationshipStoryLayout = findViewById<LinearLayout>(ViewIds.edit_cheering_story_layout)
        editRelationshipStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

        val relationshipStoryTitleTextView = findViewById<TextView>(ViewIds.cheering_story_title_text_view)
        relationshipStoryTitleTextView.typeface = Typeface.DEFAULT

        val relationshipStoryContentTextView = findViewById<TextView>(ViewIds.cheering_story_content_text_view)
        relationshipStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


        //일반 게시물 백그라운드 및 텍스트 초기 상태
        findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setBackgroundResource(R.drawable.edit_story_option_button_background)

        val defaultStoryTitleTextView = findViewById<TextView>(ViewIds.default_story_title_text_view)
        defaultStoryTitleTextView.typeface = Typeface.DEFAULT

        val defaultStoryContentTextView = findViewById<TextView>(ViewIds.default_story_content_text_view)
        defaultStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))

        // 상담게시물 부분 텍스트 밑줄로 강조하기
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val guideSpan = Html.fromHtml("<u>전문가</u>와 사용자들의 의견을 듣고 싶을 때", Html.FROM_HTML_MODE_LEGACY)
            guideStoryContentTextView.text = guideSpan
        } else {
            val guideSpanLegacy = Html.fromHtml("<u>전문가</u>와 사용자들의 의견을 듣고 싶을 때")
            guideStoryContentTextView.text = guideSpanLegacy
        }


        // Counsel card handler. The three card handlers differ only in which card receives the
        // selected background, bold title and white body text. The clicked view must carry a
        // non-null String tag, because the cast here requires it.
        editCousulStoryLayout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                storyType = p0?.tag as String

                val guideStoryLayout = findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout)
                guideStoryLayout.setBackgroundResource(R.drawable.edit_story_option_selected_background)

                val guideStoryTitleTextView = findViewById<TextView>(ViewIds.counsel_story_title_text_view)
                guideStoryTitleTextView.typeface = Typeface.DEFAULT_BOLD

                val guideStoryContentTextView = findViewById<TextView>(ViewIds.counsel_story_content_text_view)
                guideStoryContentTextView.setTextColor(Color.parseColor("#ffffff"))


                val editCheeringStoryLayout = findViewById<LinearLayout>(ViewIds.edit_cheering_story_layout)
                editCheeringStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

                val relationshipStoryTitleTextView = findViewById<TextView>(ViewIds.cheering_story_title_text_view)
                relationshipStoryTitleTextView.typeface = Typeface.DEFAULT

                val relationshipStoryContentTextView = findViewById<TextView>(ViewIds.cheering_story_content_text_view)
                relationshipStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setBackgroundResource(R.drawable.edit_story_option_button_background)

                val defaultStoryTitleTextView = findViewById<TextView>(ViewIds.default_story_title_text_view)
                defaultStoryTitleTextView.typeface = Typeface.DEFAULT

                val defaultStoryContentTextView = findViewById<TextView>(ViewIds.default_story_content_text_view)
                defaultStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                // 어떤 옵션을 선택하더라도 글쓰기 버튼은 초록색으로 바뀐다
                findViewById<TextView>(ViewIds.next_button_text_view).setTextColor(Color.parseColor("#3c9892"))
            }

        })

        // Cheering card handler. For example, tapping it sets storyType to "cheering", highlights
        // this card and resets the counsel and default cards.
        editCheeringStoryLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                storyType = p0?.tag as String

                val guideStoryLayout = findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout)
                guideStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

                val guideStoryTitleTextView = findViewById<TextView>(ViewIds.counsel_story_title_text_view)
                guideStoryTitleTextView.typeface = Typeface.DEFAULT

                val guideStoryContentTextView = findViewById<TextView>(ViewIds.counsel_story_content_text_view)
                guideStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                val editCheeringStoryLayout = findViewById<LinearLayout>(ViewIds.edit_cheering_story_layout)
                editCheeringStoryLayout.setBackgroundResource(R.drawable.edit_story_option_selected_background)

                val relationshipStoryTitleTextView =
                    findViewById<TextView>(ViewIds.cheering_story_title_text_view)
                relationshipStoryTitleTextView.typeface = Typeface.DEFAULT_BOLD

                val relationshipStoryContentTextView =
                    findViewById<TextView>(ViewIds.cheering_story_content_text_view)
                relationshipStoryContentTextView.setTextColor(Color.parseColor("#ffffff"))

                findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setBackgroundResource(R.drawable.edit_story_option_button_background)

                val defaultStoryTitleTextView = findViewById<TextView>(ViewIds.default_story_title_text_view)
                defaultStoryTitleTextView.typeface = Typeface.DEFAULT

                val defaultStoryContentTextView = findViewById<TextView>(ViewIds.default_story_content_text_view)
                defaultStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                // 어떤 옵션을 선택하더라도 글쓰기 버튼은 초록색으로 바뀐다
                findViewById<TextView>(ViewIds.next_button_text_view).setTextColor(Color.parseColor("#3c9892"))
            }

        })

        // Default card handler: it highlights the default card and sets storyType to "default".
        findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                storyType = p0?.tag as String

                val guideStoryLayout = findViewById<LinearLayout>(ViewIds.edit_counsel_story_layout)
                guideStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

                val guideStoryTitleTextView = findViewById<TextView>(ViewIds.counsel_story_title_text_view)
                guideStoryTitleTextView.typeface = Typeface.DEFAULT

                val guideStoryContentTextView = findViewById<TextView>(ViewIds.counsel_story_content_text_view)
                guideStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                val editCheeringStoryLayout = findViewById<LinearLayout>(ViewIds.edit_cheering_story_layout)
                editCheeringStoryLayout.setBackgroundResource(R.drawable.edit_story_option_button_background)

                val relationshipStoryTitleTextView =
                    findViewById<TextView>(ViewIds.cheering_story_title_text_view)
                relationshipStoryTitleTextView.typeface = Typeface.DEFAULT

                val relationshipStoryContentTextView =
                    findViewById<TextView>(ViewIds.cheering_story_content_text_view)
                relationshipStoryContentTextView.setTextColor(Color.parseColor("#7e7e7e"))


                findViewById<LinearLayout>(ViewIds.edit_default_story_layout).setBackgroundResource(R.drawable.edit_story_option_selected_background)

                val defaultStoryTitleTextView = findViewById<TextView>(ViewIds.default_story_title_text_view)
                defaultStoryTitleTextView.typeface = Typeface.DEFAULT_BOLD

                val defaultStoryContentTextView = findViewById<TextView>(ViewIds.default_story_content_text_view)
                defaultStoryContentTextView.setTextColor(Color.parseColor("#ffffff"))


                // 어떤 옵션을 선택하더라도 글쓰기 버튼은 초록색으로 바뀐다
                findViewById<TextView>(ViewIds.next_button_text_view).setTextColor(Color.parseColor("#3c9892"))
            }

        })

        // Stays a no-op until a card has set storyType.
        findViewById<TextView>(ViewIds.next_button_text_view).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if(storyType != null) {
                    // Captured at click time; the nested dialog listeners below put this value
                    // into the intent.
                    val selectedType = storyType
                    // 임시저장된 거 가져옴
                    val realm = Realm.getDefaultInstance()
                    val realmQuery = realm.where(PreferenceRecord::class.java)
                    // Matches only records saved under the chosen type. For example, picking
                    // "cheering" ignores drafts saved for "therapy".
                    realmQuery.equalTo("storyType", selectedType)
                    val preferenceRecordList = realmQuery.findAll()

                    // The dialog is built on every click but shown only when matching records
                    // exist.
                    val dialog = Dialog(this@EditStoryActivity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_save_story)
                    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // "therapy" goes first to category selection, and the other two types go
                    // straight to StoryEditActivityKt. This local intent shadows Activity.intent
                    // inside this listener, so the intent used in onActivityResult is a different
                    // object.
                    val intent = when {
                        storyType.equals("therapy") -> Intent(this@EditStoryActivity, SelectCategoryActivity::class.java)
                        else -> Intent(this@EditStoryActivity, StoryEditActivityKt::class.java)
                    }

                    // Records exist, so the dialog offers two choices: load the saved values or
                    // discard them and write new.
                    if(!preferenceRecordList.isEmpty()) {
                        val titleTextView = dialog.findViewById<TextView>(R.id.title_text_view)
                        titleTextView.text = getString(R.string.import_from_temporary_storage_title)

                        val subtitleTextView = dialog.findViewById<TextView>(R.id.subtitle_text_view)
                        subtitleTextView.text = getString(R.string.import_from_temporary_storage_sub)

                        val keepTextView = dialog.findViewById<TextView>(R.id.keep_text_view)
                        // The third option is hidden, leaving only load and write-new.
                        keepTextView.visibility = View.GONE

                        val submitTextView = dialog.findViewById<TextView>(R.id.submit_text_view)
                        submitTextView.text = getString(R.string.load)
                        submitTextView.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // 임시저장 정보 가져옴
                                intent.putExtra("storyType", selectedType)

                                // Only the first record in the query results is used, because the
                                // loop breaks after one pass. Any other matching records are
                                // ignored here.
                                for(record in preferenceRecordList) {
                                    // Extras are paired with the record's accessors as written.
                                    // For example, readNickname feeds "title", readImageUrl feeds
                                    // "content", and readParentId feeds "backgroundImageId".
                                    intent.putExtra("userId", record?.readUserId())
                                    intent.putExtra("title", record?.readNickname())
                                    intent.putExtra("content", record?.readImageUrl())
                                    intent.putExtra("categoryId", record?.readCommentText())
                                    intent.putExtra("backgroundImageId", record?.readParentId())
                                    // readLiked() and readCount() are forced non-null with !!, so
                                    // a record holding null in either one throws here before
                                    // anything is launched.
                                    intent.putExtra("isAnonym", record?.readLiked()!!)
                                    intent.putExtra("isProhibitComments", record.readVisible())
                                    intent.putExtra("isProhibitCounseling", record.readEnabled())
                                    intent.putExtra("visibility", record.readCount()!!)

                                    break
                                }

                                // Request code 0 is not checked in onActivityResult; only the
                                // returned result code matters.
                                startActivityForResult(intent, 0)
                                // Dismissing triggers the listener that closes the Realm, so every
                                // record read above must finish before this call.
                                dialog.dismiss()
                            }
                        })

                        val cancelTextView = dialog.findViewById<TextView>(R.id.cancel_text_view)
                        cancelTextView.text = getString(R.string.write_new)
                        // Write new: every matching saved record is deleted before the screen is
                        // launched.
                        cancelTextView.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // 불러오지 않을때
                                realm.beginTransaction()
                                preferenceRecordList.deleteAllFromRealm()
                                realm.commitTransaction()

                                // 새롭게 글을 씀
                                intent.putExtra("storyType", selectedType)
                                startActivityForResult(intent, 0)
                                dialog.dismiss()
                            }

                        })
                        // Closes the Realm however the dialog ends, including by back press or
                        // outside tap, as well as after either button.
                        dialog.setOnDismissListener { realm.close() }
                        dialog.show()
                    } else {
                        // There are no records to read, so the Realm is closed at once.
                        realm.close()
                        // This activity stays open on this path too, so result 10 from the
                        // launched screen reaches onActivityResult and is passed on with refreshAll.
                        if(storyType.equals("therapy")) {
                            // Therapy stories pass only storyType; the category is chosen on the
                            // next screen.
                            intent.putExtra("storyType", selectedType)
                            startActivityForResult(intent, 0)   // 새롭게 글을 씀
                        } else {
                            // Non-therapy new stories start with fixed values: categoryId as the
                            // string "1", all three flags false and visibility 0.
                            intent.putExtra("storyType", selectedType)
                            intent.putExtra("categoryId", "1")
                            intent.putExtra("isAnonym", false)
                            intent.putExtra("isProhibitComments", false)
                            intent.putExtra("isProhibitCounseling", false)
                            intent.putExtra("visibility", 0)
                            startActivityForResult(intent, 0)   // 새롭게 글을 씀
                        }
                    }
                }
            }
        })
        // Routes through onBackPressed, so the on-screen back button behaves like the system back
        // key.
        findViewById<TextView>(ViewIds.back_button_text_view).setOnClickListener(object: View.OnClickListener { override fun onClick(v: View?) { onBackPressed() } })
    }
}
