/*
 * Lets a user ask for a password reset by entering an e-mail address. A text watcher styles the
 * next button as the field fills or empties, and a click on it checks the trimmed text and calls
 * sendPasswordResetRequest. That method shows a progress bar, encrypts the e-mail with
 * AesStringCipher and queues a FindPasswordRequest with two inner listeners. The success listener
 * shows either the server's error message or a confirmation dialog whose button closes the screen,
 * and both listeners hide the progress bar.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.crypto.AesStringCipher
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.policy.CustomRetryPolicy
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.FindPasswordRequest
import synorio.mindcafe.volley.response.RegisterStatusResponse
import com.android.volley.VolleyError

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Returns the activity itself, so the inner listener classes can pass it where a context is
     * needed.
     */
    val activity: ForgotPasswordActivity
        get() = this.thisActivity

    private val thisActivity: ForgotPasswordActivity = this@ForgotPasswordActivity

    enum class NextButtonState {
        ENABLED,
        DISABLED
    }

    /**
     * Every way out of this screen ends here, so the back button and the confirmation dialog both
     * get the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the enter animation for the transition into this screen.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_forgot_password)

        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Switches the next button between its enabled and disabled look as the e-mail field fills or empties
        findViewById<EditText>(ViewIds.email_edit_text).addTextChangedListener(object : TextWatcher {

            // Lets the watcher restyle the button only when it changes state, not on every
            // keystroke; it starts DISABLED, so the first character typed enables it.
            private var buttonState: NextButtonState = NextButtonState.DISABLED

            override fun afterTextChanged(s: Editable) {
                // Disables only on the step from text to an empty field and enables only on the
                // step from empty to some text, so typing "a" then "ab" restyles just once.
                if (this.buttonState != NextButtonState.DISABLED && s.length == 0) {
                    findViewById<RelativeLayout>(ViewIds.next_layout).setClickable(false)
                    findViewById<RelativeLayout>(ViewIds.next_layout)!!.setBackgroundResource(R.drawable.login_radius_button_black)
                    findViewById<TextView>(ViewIds.next_text_view)!!.setTypeface(findViewById<TextView>(ViewIds.next_text_view)!!.getTypeface(), Typeface.NORMAL)
                    findViewById<TextView>(ViewIds.next_text_view)!!.setTextColor(Color.parseColor("#bbbbbb"))
                    buttonState = NextButtonState.DISABLED

                } else if (this.buttonState != NextButtonState.ENABLED && s.length > 0) {

                    findViewById<RelativeLayout>(ViewIds.next_layout).setClickable(true)
                    findViewById<RelativeLayout>(ViewIds.next_layout)!!.setBackgroundResource(R.drawable.login_radius_button_mint)
                    findViewById<TextView>(ViewIds.next_text_view)!!.setTypeface(findViewById<TextView>(ViewIds.next_text_view)!!.getTypeface(), Typeface.BOLD)
                    findViewById<TextView>(ViewIds.next_text_view)!!.setTextColor(Color.parseColor("#ffffff"))
                    buttonState = NextButtonState.ENABLED
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })

        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val email = findViewById<EditText>(ViewIds.email_edit_text).getText().toString()
                // The watcher enables the button for any length above zero, so spaces alone make
                // it clickable; "  " has length 2 but trims to "", which gives this toast instead
                // of a request.
                if (email.trim().length > 0) {
                    sendPasswordResetRequest()
                } else {
                    Toast.makeText(this@ForgotPasswordActivity, R.string.join_email_alert, Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
    }

    private fun sendPasswordResetRequest() {

        // Shown here and hidden again by whichever listener Volley calls back.
        val loadingBar = findViewById<ProgressBar>(ViewIds.loading_bar)
        loadingBar.setVisibility(View.VISIBLE)

        // The trimmed address is encrypted before it is sent; if encrypt throws, the trace is
        // printed and email stays null when the request is built.
        var email: String? = null
        try {
            val cipher = AesStringCipher()
            email = cipher.encrypt(findViewById<EditText>(ViewIds.email_edit_text).text.toString().trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Success goes to PasswordResetListener and failure to ResetErrorListener.
        val request = FindPasswordRequest(this, email,
                PasswordResetListener(), ResetErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        // Returns the holder for this context, and the request joins its Volley queue.
        val myRequestQueue = RequestQueueHolder.getInstance(thisActivity)
        myRequestQueue.requestQueue.add(request)
    }

    private inner class PasswordResetListener internal constructor() : AbstractCustomSuccessListener<RegisterStatusResponse>() {
        override fun handleResponse(response: RegisterStatusResponse?) {
            // Runs on the UI thread because it touches views, toasts and a dialog.
            activity.runOnUiThread(Runnable {
                if (response != null) {
                    // An errYn of "y" or "Y" means the server refused, and its errMsg is shown as
                    // a toast.
                    if (response.errYn.equals("y", ignoreCase = true)) {
                        val toast = Toast.makeText(activity, response.errMsg, Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        // Otherwise a one-button dialog confirms the reset mail; pressing it
                        // dismisses the dialog and closes this screen.
                        val alertDialog = TitleDialog(activity)
                        alertDialog!!.findViewById<TextView>(ViewIds.message_text_view).setText(getResources().getString(R.string.forgot_email_sent2))
                        alertDialog.findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog!!.dismiss()

                                finish()
                            }
                        })
                        // The negative button is hidden so the dialog offers only one choice.
                        val tv = alertDialog.findViewById<TextView>(ViewIds.negative_text_view)
                        tv.setVisibility(View.GONE)
                        alertDialog!!.show()

                    }
                }
                // Runs after either branch and also on a null response, so the progress bar never
                // stays visible after a reply.
                val loadingBar = findViewById<ProgressBar>(ViewIds.loading_bar)
                loadingBar.setVisibility(View.GONE)
            })
        }
    }

    private inner class ResetErrorListener internal constructor() : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            // Calls the base error handling first, then hides the progress bar and shows a generic
            // connection error.
            super.onErrorResponse(volleyError)
            val loadingBar = findViewById<ProgressBar>(ViewIds.loading_bar)
            loadingBar.setVisibility(View.GONE)
            Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show()
        }
    }
}
