/*
 * Sets up the instant-start screen with enter and exit slide animations. In onCreate it inflates
 * the layout, gets the Volley request queue and looks up the input, button and progress views by
 * R.id. No listeners or requests are attached to them here.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.R
import synorio.mindcafe.volley.queue.RequestQueueHolder

class InstantStartActivity : AppCompatActivity() {

    /**
     * Adds the exit animation whenever this screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instant_start)
        // The holder is fetched for this activity, and its queue is kept in a local.
        val myRequestQueue = RequestQueueHolder.getInstance(this@InstantStartActivity)
        val queue = myRequestQueue.requestQueue

        // These are local lookups only, so the views are not kept after onCreate returns.
        val backLayout = findViewById<RelativeLayout>(R.id.backLayout)
        val inputLayout = findViewById<RelativeLayout>(R.id.input_layout)
        val loadingBar = findViewById<ProgressBar>(R.id.loadingBar)
        val overlapNicknameButton = findViewById<TextView>(R.id.overlap_nickname_bt)
        val confirmButton = findViewById<TextView>(R.id.confirmBt)
        val maleLayout = findViewById<RelativeLayout>(R.id.male)
        val femaleLayout = findViewById<RelativeLayout>(R.id.female)
        val birthEditText = findViewById<EditText>(R.id.birthEt)
        val nicknameEditText = findViewById<EditText>(R.id.nicknameEt)
        val male = findViewById<TextView>(R.id.male_text_view)
        val female = findViewById<TextView>(R.id.female_text_view)
    }
}
