/*
 * Displays one notice whose title and content arrive as the "title" and "content" string extras.
 * It uses the same enter and exit animations as the notice list, and a back button closes it.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity

class PublicNoticeDetailActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_public_notice_detail)

        // A missing intent or extra yields null here, and the TextViews then show empty text.
        val title = intent?.extras?.getString("title")
        val content = intent?.extras?.getString("content")

        val textView1 = findViewById<TextView>(ViewIds.title_text_view)
        textView1.text = title

        val textView2 = findViewById<TextView>(ViewIds.content_text_view)
        textView2.text = content

        val backButtonLayout = findViewById<RelativeLayout>(ViewIds.back_button_layout)
        backButtonLayout.setOnClickListener() {
            finish()
        }
    }

    public override fun finish() {
        // The exit animation follows super.finish so it applies to every close, including the back
        // button.
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }
}
