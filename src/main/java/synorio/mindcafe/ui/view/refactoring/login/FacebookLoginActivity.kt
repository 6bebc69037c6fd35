/*
 * Collects a password for a Facebook-based sign-up and forwards it, together with the login type,
 * email and session id received from the starting intent, to NicknameActivity. A watcher on the
 * password field turns the next button on once at least six characters are typed and off again
 * below that. It stores the button state so it restyles the button only when the length crosses
 * the threshold.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds

class FacebookLoginActivity : AppCompatActivity() {

    /**
     * These values are filled from the intent in onCreate and stay null until then. Other classes
     * can read them but cannot set them.
     */
    var loginType: Int? = null
        private set

    var email: String? = null
        private set

    var fbAuthSessionId: String? = null
        private set

    enum class NextButtonState {
        ENABLED,
        DISABLED
    }

    val activity = this

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_login)

        // A missing "type" extra becomes 0, so loginType is never null after onCreate, and that
        // lets the later non-null assertion pass.
        loginType = intent.getIntExtra("type", 0)
        email = intent.getStringExtra("email")
        fbAuthSessionId = intent.getStringExtra("fb_auth_session_id")


        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener {
            finish()
        }

        findViewById<EditText>(ViewIds.password_edit_text).addTextChangedListener(object : TextWatcher {

            // This starts as DISABLED to match the layout's clickable state, which is reset at the
            // end of onCreate.
            private var buttonState = NextButtonState.DISABLED

            override fun onTextChanged(cs: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(edit: Editable) {
                // The layout is restyled only when the length crosses the threshold. For example,
                // typing the sixth character (length 6) enables it, deleting back to 5 disables
                // it, and lengths 7, 8 and so on cause no work.
                if (buttonState == NextButtonState.ENABLED && edit.length < 6) { // 6 글자 미만
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = false
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_black)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.NORMAL)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#bbbbbb"))

                    buttonState = NextButtonState.DISABLED
                } else if(buttonState == NextButtonState.DISABLED && edit.length > 5){ // 6 글자 이상
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_mint)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.BOLD)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#ffffff"))

                    buttonState = NextButtonState.ENABLED

                }
            }

        })

        findViewById<TextView>(ViewIds.show_password_text_view).setOnClickListener {
            if (findViewById<EditText>(ViewIds.password_edit_text).inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.hide_password)
                findViewById<EditText>(ViewIds.password_edit_text).inputType = InputType.TYPE_CLASS_TEXT
            } else {
                findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.show_password)
                findViewById<EditText>(ViewIds.password_edit_text).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            findViewById<EditText>(ViewIds.password_edit_text).setSelection(findViewById<EditText>(ViewIds.password_edit_text).length())
        }

        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener {
            val i = Intent(activity, NicknameActivity::class.java)
            // The password is sent trimmed, so its sent length can be shorter than the six
            // characters that enabled the button.
            i.putExtra("type", loginType!!)
            i.putExtra("email", email)
            i.putExtra("password", findViewById<EditText>(ViewIds.password_edit_text).text.trim().toString())
            i.putExtra("fb_auth_session_id", fbAuthSessionId)
            // FLAG_ACTIVITY_FORWARD_RESULT makes any result set by NicknameActivity go to the
            // activity that started this one for a result, rather than to this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            startActivity(i)
        }
        // This must come after setOnClickListener, which makes the layout clickable. Without this
        // line the button would work before six characters are typed.
        findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = false

    }
}
