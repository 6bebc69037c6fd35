/*
 * Asks for the user's gender in a sign-up flow and passes it on to BirthActivity. The account data
 * received in the intent is kept in fields and forwarded unchanged along with the chosen gender.
 * Clicks on a row or its radio image set gender to 0, 1 or 2 and call selectGender, which redraws
 * the radios and enables the next button. The next button starts unclickable in onCreate and
 * becomes clickable once any gender is picked.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds

class GenderActivity : AppCompatActivity() {


    /**
     * These values are read from the starting intent in onCreate and only passed on to
     * BirthActivity.
     */
    var type: Int? = null
        private set
    var email: String? = null
        private set
    var password: String? = null
        private set
    var nickname: String? = null
        private set
    /**
     * Holds 0 for female, 1 for male or 2 for others; it stays null until a choice is made and has
     * a public setter, unlike its neighbours.
     */
    var gender: Int? = null
    var fbAuthSessionId: String? = null
        private set
    /**
     * Becomes true on the first pick and is never reset, so the next button stays enabled after
     * that.
     */
    private var nextEnabled = false
    private val thisActivity : GenderActivity = this

    val activity: GenderActivity
        get() = thisActivity

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)

        // Defaults to 0 when the intent has no "type" extra, so type is never null after this
        // point.
        type = intent.getIntExtra("type", 0)
        email = intent.getStringExtra("email")
        password = intent.getStringExtra("password")
        nickname = intent.getStringExtra("nickname")
        fbAuthSessionId = intent.getStringExtra("fb_auth_session_id")

        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Each row forwards its click to its radio image, so the gender logic exists only once, in
        // the image listeners.
        findViewById<RelativeLayout>(ViewIds.female_layout).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                findViewById<ImageView>(ViewIds.female_image_view).performClick()
            }
        })

        findViewById<RelativeLayout>(ViewIds.male_layout).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                findViewById<ImageView>(ViewIds.male_image_view).performClick()
            }
        })

        findViewById<RelativeLayout>(ViewIds.others_layout).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                findViewById<ImageView>(ViewIds.others_image_view).performClick()
            }
        })

        // Stores the code for the next screen and redraws the radios to match it.
        findViewById<ImageView>(ViewIds.female_image_view).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                gender = 0
                selectGender(0)
            }
        })

        findViewById<ImageView>(ViewIds.male_image_view).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                gender = 1
                selectGender(1)
            }
        })

        findViewById<ImageView>(ViewIds.others_image_view).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                gender = 2
                selectGender(2)
            }
        })

        // Extend each radio button's touch area over its whole row
        findViewById<RelativeLayout>(ViewIds.female_layout).post(object : Runnable {
            override fun run() {
                // Posted to the view so it runs after layout; before that the hit rect would still
                // be empty. The row's rect grows by 400 pixels on every side, so a rect of (0,
                // 100, 1080, 250) becomes (-400, -300, 1480, 650), and touches inside it are sent
                // to the female radio image.
                val hitRect = Rect()
                findViewById<RelativeLayout>(ViewIds.female_layout).getHitRect(hitRect)
                hitRect.top -= 400
                hitRect.left -= 400
                hitRect.bottom += 400
                hitRect.right += 400
                findViewById<RelativeLayout>(ViewIds.female_layout).setTouchDelegate(TouchDelegate(hitRect,
                        findViewById<ImageView>(ViewIds.female_image_view)))
            }
        })

        findViewById<RelativeLayout>(ViewIds.male_layout).post(object : Runnable {
            override fun run() {
                // Widens the male row's rect by 400 pixels on each side and sends touches there to
                // the male radio image.
                val hitRect = Rect()
                findViewById<RelativeLayout>(ViewIds.male_layout).getHitRect(hitRect)
                hitRect.top -= 400
                hitRect.left -= 400
                hitRect.bottom += 400
                hitRect.right += 400
                findViewById<RelativeLayout>(ViewIds.male_layout).setTouchDelegate(TouchDelegate(hitRect,
                        findViewById<ImageView>(ViewIds.male_image_view)))
            }
        })

        findViewById<RelativeLayout>(ViewIds.others_layout).post(object : Runnable {
            override fun run() {
                // Widens the others row's rect by 400 pixels on each side and sends touches there
                // to the others radio image.
                val hitRect = Rect()
                findViewById<RelativeLayout>(ViewIds.others_layout).getHitRect(hitRect)
                hitRect.top -= 400
                hitRect.left -= 400
                hitRect.bottom += 400
                hitRect.right += 400
                findViewById<RelativeLayout>(ViewIds.others_layout).setTouchDelegate(TouchDelegate(hitRect,
                        findViewById<ImageView>(ViewIds.others_image_view)))
            }
        })

        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                // Copies every value received in onCreate, plus gender, into the intent for the
                // next step.
                val intent = Intent(activity, BirthActivity::class.java)
                intent.putExtra("type", type!!.toInt())
                intent.putExtra("email", email)
                intent.putExtra("password", password)
                intent.putExtra("nickname", nickname)
                intent.putExtra("fb_auth_session_id", fbAuthSessionId)
                intent.putExtra("gender", gender)
                // With FLAG_ACTIVITY_FORWARD_RESULT, a result set by BirthActivity goes to
                // whichever activity started this one, if it expects a result.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                startActivity(intent)

            }
        })
        // Starts unclickable; only selectGender makes it clickable.
        findViewById<RelativeLayout>(ViewIds.next_layout).setClickable(false)
    }

    /**
     * The parameter shadows the gender field; callers assign the field first and then pass the
     * same value here.
     */
    private fun selectGender(gender: Int) {

        // Restyles the button only on the first pick, giving it the mint background and bold white
        // text.
        if (!nextEnabled) {
            nextEnabled = true
            findViewById<RelativeLayout>(ViewIds.next_layout).setClickable(true)
            findViewById<RelativeLayout>(ViewIds.next_layout)!!.setBackgroundResource(R.drawable.login_radius_button_mint)
            findViewById<TextView>(ViewIds.next_text_view)!!.setTypeface(findViewById<TextView>(ViewIds.next_text_view)!!.getTypeface(), Typeface.BOLD)
            findViewById<TextView>(ViewIds.next_text_view)!!.setTextColor(Color.parseColor("#ffffff"))
        }
        // All three radios are switched off first and then only the chosen one is switched on; any
        // value other than 0, 1 or 2 leaves all three off.
        findViewById<ImageView>(ViewIds.female_image_view).setImageResource(R.drawable.ic_radio_off)
        findViewById<ImageView>(ViewIds.male_image_view).setImageResource(R.drawable.ic_radio_off)
        findViewById<ImageView>(ViewIds.others_image_view).setImageResource(R.drawable.ic_radio_off)
        when (gender) {
            0 -> findViewById<ImageView>(ViewIds.female_image_view).setImageResource(R.drawable.ic_radio_on)
            1 -> findViewById<ImageView>(ViewIds.male_image_view).setImageResource(R.drawable.ic_radio_on)
            2 -> findViewById<ImageView>(ViewIds.others_image_view).setImageResource(R.drawable.ic_radio_on)
        }
    }
}
