/*
 * Shows the email and password login screen and sends the credentials to the server through
 * AuthManager. The activity acts as the LoginRequestProvider: the getters read the trimmed
 * edit-text contents, and the onLoginSuccess and onLoginError callbacks handle the outcome. Two
 * text watchers keep the next button styled as enabled only while both fields hold text, and the
 * next button checks the input before it starts a login. A successful login saves the user data,
 * turns on auto login and replaces the whole task with MainActivity.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Context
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.LoginResultSaver
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.auth.AuthManager
import synorio.mindcafe.auth.LoginRequestProvider
import synorio.mindcafe.crypto.AesStringCipher
import synorio.mindcafe.ui.view.refactoring.main.MainActivity
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.response.AuthenticatedUserResponse
import com.android.volley.VolleyError

class EmailLoginActivity : AppCompatActivity(), LoginRequestProvider {
    /**
     * Every request from this screen reports the same fixed device id, whatever the account.
     */
    override fun getLoginDeviceId(): String {
        return "account"
    }

    override fun getPassword(): String {
        return findViewById<EditText>(ViewIds.password_edit_text).text.toString().trim()
    }

    override fun getEmail(): String {
        return findViewById<EditText>(ViewIds.email_edit_text).text.toString().trim()
    }

    private val activity = this

    private val emailPattern = ("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+").toPattern()

    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null) false else emailPattern.matcher(target).matches()
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * The branches are tried in order: a non-empty error list shows only the first error message,
     * and an explicit false isAuthenticated shows the bad-account message. The third branch is
     * reached with a non-null isAuthenticated only when it is true, because false was caught
     * above. A null isAuthenticated, or a null me, leaves the screen unchanged with no message.
     */
    override fun onLoginSuccess(u: AuthenticatedUserResponse?) {
        if (u!!.errors != null && u.errors.size > 0) {
            val e = u.errors[0]
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        } else if (u?.isAuthenticated != null && !u.isAuthenticated) {
            Toast.makeText(this, "사용자 계정 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show()
        } else if (u?.isAuthenticated != null && u.me != null) {
            // If any step in this block throws, the failure toast is shown and the user stays on
            // this screen, although steps that already ran (such as saving the login result) are
            // not undone.
            try {
                LoginResultSaver.saveLoginResult(activity, u.me)
                val cipher = AesStringCipher()
                // The login id is stored encrypted, keyed by the user id, and never as plain text.
                val email = cipher.encrypt(u.me.loginId)
                UserProperties.setEmail(activity, u.me.userId, email)
                // 자동로그인 true
                AppConfig.setAutoLoginEnabled(activity, true)

                val i = Intent(activity, MainActivity::class.java)
                // Clearing the task removes this screen and any earlier login screens, so pressing
                // back from MainActivity cannot return to the login flow.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()
            } catch (ex: Exception) {
                Toast.makeText(activity, "로그인에 실패하였습니다. 관리자에게 문의해주십시오.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onLoginError(error: VolleyError?) {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show()
    }

    override fun getNickname(): String {
        return ""
    }

    /**
     * Every close of this screen, whether by the back layout or after a successful login, plays
     * the end animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate so that it applies to this activity's
        // opening transition.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)

        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener {
            finish()
        }

        findViewById<TextView>(ViewIds.join_text_view).setOnClickListener {
            val i = Intent(activity, EmailJoinActivity::class.java)
            startActivity(i)
        }

        // This watcher and the password watcher below mirror each other, and each checks the other
        // field, so the button state is right whichever field changes last. The emptiness check
        // uses the untrimmed text, so a field holding only spaces counts as filled.
        findViewById<EditText>(ViewIds.email_edit_text).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(edit: Editable) {
                if (edit.isNotEmpty() && findViewById<EditText>(ViewIds.password_edit_text).text.isNotEmpty()) {
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_mint)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.BOLD)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#ffffff"))
                } else {
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = false
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_black)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.NORMAL)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#bbbbbb"))
                }
            }

        })

        findViewById<EditText>(ViewIds.password_edit_text).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(edit: Editable) {
                if (edit.isNotEmpty() && findViewById<EditText>(ViewIds.email_edit_text).text.isNotEmpty()) {
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_mint)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.BOLD)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#ffffff"))
                } else {
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = false
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_black)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.NORMAL)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#bbbbbb"))
                }
            }

        })

        findViewById<TextView>(ViewIds.show_password_text_view).setOnClickListener {
            // A masked field (text plus password variation) is switched to plain text with the
            // hide label, and any other input type is switched back to masked with the show label.
            if (findViewById<EditText>(ViewIds.password_edit_text).inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.hide_password)
                findViewById<EditText>(ViewIds.password_edit_text).inputType = InputType.TYPE_CLASS_TEXT
            } else {
                findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.show_password)
                findViewById<EditText>(ViewIds.password_edit_text).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // The cursor is moved to the end of the text after the input type changes, so the user
            // can keep typing from the end.
            findViewById<EditText>(ViewIds.password_edit_text).setSelection(findViewById<EditText>(ViewIds.password_edit_text).length())
        }

        // setOnClickListener itself makes the layout clickable, so the button accepts taps before
        // either watcher has run. For that reason the handler checks again, in order, for an empty
        // email, an empty password and the email format before it calls login.
        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener {
            if (findViewById<EditText>(ViewIds.email_edit_text).text.isEmpty()) {
                Toast.makeText(activity, R.string.join_email_alert, Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(ViewIds.password_edit_text).text.isEmpty()) {
                Toast.makeText(activity, R.string.join_pass_alert2, Toast.LENGTH_SHORT).show()
            } else if (!isValidEmail(findViewById<EditText>(ViewIds.email_edit_text).text)) {
                Toast.makeText(activity, R.string.join_email_alert3, Toast.LENGTH_SHORT).show()
            } else {
                // This activity is passed as the provider, so login reads the credentials from the
                // getters above, and the result comes back through the onLoginSuccess and
                // onLoginError overrides.
                AuthManager().login(this@EmailLoginActivity)
            }
        }

        findViewById<TextView>(ViewIds.forgot_password_text_view).setOnClickListener {
            val i = Intent(activity, ForgotPasswordActivity::class.java)
            startActivity(i)
        }
    }
}
