/*
 * Collects a nickname, checks it with a network request and passes it on to GenderActivity along
 * with the type, email, password and session id received in the starting intent. onCreate reads
 * those extras and wires the views. The duplicate-check button calls requestNicknameCheck, which
 * queues a NicknameAvailabilityRequest. Its success and error listeners clear the shared
 * requesting flag and hide the progress bar. nicknameConfirmed is set only by a successful check
 * whose nickname still matches the field, is cleared on every edit, and must be true before the
 * next button starts GenderActivity.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import synorio.mindcafe.volley.policy.CustomRetryPolicy
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.NicknameAvailabilityRequest
import synorio.mindcafe.volley.response.NoDataResponseG
import com.android.volley.Request
import com.android.volley.VolleyError
import androidx.appcompat.app.AppCompatActivity

class NicknameActivity : AppCompatActivity() {
  /**
   * Filled from the starting intent in onCreate and copied into the intent for GenderActivity;
   * type is non-null after onCreate because getIntExtra falls back to 0.
   */
  var type: Int? = null
    private set
  var email: String? = null
    private set
  var password: String? = null
    private set
  var fbAuthSessionId: String? = null
    private set

  enum class ButtonState {
    ENABLED, DISABLED
  }

  /**
   * True while a check is in flight, so further clicks on the duplicate-check view are ignored;
   * both listeners set it back to false.
   */
  var requesting = false
  /**
   * Gates the next button: only the success listener sets it, and any text change clears it.
   */
  var nicknameConfirmed = false
  val context: synorio.mindcafe.ui.view.refactoring.login.NicknameActivity = this

  private fun requestNicknameCheck() {
    requesting = true

    // show wheel progress bar
    (findViewById<View>(synorio.mindcafe.ViewIds.loading_bar) as ProgressBar).visibility = View.VISIBLE
    val nicknameEditText = findViewById<View>(synorio.mindcafe.ViewIds.nickname_edit_text) as EditText
    // The predicate trims every character up to and including the space, control characters too;
    // the success listener trims the field the same way, so both sides compare alike.
    val nickname = nicknameEditText.text.toString().trim { it <= ' ' }
    val successListener = NicknameSuccessListener(nickname)
    val errorListener = NicknameErrorListener()

    // request
    val request: Request<NoDataResponseG> = NicknameAvailabilityRequest(this, nickname, successListener, errorListener, null)
    request.setRetryPolicy(CustomRetryPolicy())
    RequestQueueHolder.getInstance(context).getRequestQueue().add(request)
  }

  /**
   * Keeps the nickname that was sent so the reply can be matched against what the field holds when
   * it arrives.
   */
  private inner class NicknameSuccessListener(private val nickname: String) : synorio.mindcafe.volley.AbstractCustomSuccessListener<NoDataResponseG>() {

    override fun handleResponse(response: synorio.mindcafe.volley.response.NoDataResponseG?) {
      // Views and toasts are touched, so the work is posted to the UI thread; refresh hands the
      // response into the Runnable before it is posted.
      runOnUiThread(object : Runnable {

        private var response: synorio.mindcafe.volley.response.NoDataResponseG? = null

        override fun run() {
          // A null response skips both branches but still clears requesting and hides the progress
          // bar below.
          if (response != null) {
            // When the response carries errors, only the first message is shown, and the nickname
            // stays unconfirmed.
            if (response!!.errors != null && response!!.errors!!.isNotEmpty()) {
              Toast.makeText(context, response!!.errors!![0].message, Toast.LENGTH_SHORT).show()
            } else if (nickname == (findViewById<View>(synorio.mindcafe.ViewIds.nickname_edit_text) as EditText).text.toString().trim { it <= ' ' }) {
              // Reached only if the field is unchanged since the request: sending "cat" and then
              // typing "cats" leaves this false, since the edit already reset it.
              nicknameConfirmed = true
              Toast.makeText(context, synorio.mindcafe.R.string.join_nickname_confirm, Toast.LENGTH_SHORT).show()
            }
          }
          // Runs on every path, so a new check can be started after any reply.
          requesting = false
          (findViewById<View>(synorio.mindcafe.ViewIds.loading_bar) as ProgressBar).visibility = View.GONE
        }

        // Stores the response and returns the same object so it can be built and posted in one
        // expression.
        fun refresh(response: synorio.mindcafe.volley.response.NoDataResponseG?): Runnable {
          this.response = response
          return this
        }
      }.refresh(response))
    }

  }

  private inner class NicknameErrorListener : synorio.mindcafe.volley.ApiErrorListener() {
    override fun onErrorResponse(volleyError: VolleyError) {
      super.onErrorResponse(volleyError)
      // Clears the same state as the success path so the check can be retried after a failure.
      requesting = false
      (findViewById<View>(synorio.mindcafe.ViewIds.loading_bar) as ProgressBar).visibility = View.GONE
    }
  }

  override fun finish() {
    super.finish()
    // Applies the exit animation to the transition that finish starts.
    overridePendingTransition(synorio.mindcafe.R.anim.end_enter, synorio.mindcafe.R.anim.end_exit)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Sets the enter animation for the transition into this screen.
    overridePendingTransition(synorio.mindcafe.R.anim.start_enter, synorio.mindcafe.R.anim.start_exit)
    super.onCreate(savedInstanceState)
    setContentView(synorio.mindcafe.R.layout.activity_nickname)
    type = intent.getIntExtra("type", 0)
    email = intent.getStringExtra("email")
    password = intent.getStringExtra("password")
    fbAuthSessionId = intent.getStringExtra("fb_auth_session_id")

    findViewById<View>(synorio.mindcafe.ViewIds.back_button_layout).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        finish()
      }
    })

    findViewById<View>(synorio.mindcafe.ViewIds.check_duplicate_text_view).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        if (!this@NicknameActivity.requesting) {
          requestNicknameCheck()
        }
      }
    })

    val nicknameEditText = findViewById<View>(synorio.mindcafe.ViewIds.nickname_edit_text) as EditText
    nicknameEditText.addTextChangedListener(object : TextWatcher {

      // Tracks the next button's styling so it is restyled only when the field switches between
      // empty and non-empty; it starts DISABLED, so the first typed character enables it.
      private var buttonState: ButtonState? = ButtonState.DISABLED

      override fun beforeTextChanged(
        charSequence: CharSequence, i: Int, i2: Int,
        i3: Int
      ) {
      }

      override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

      override fun afterTextChanged(editable: Editable) {
        // Any edit, even one that restores the same text, requires a fresh check.
        nicknameConfirmed = false
        // Typing "a" into an empty field takes the second branch; deleting it again takes this
        // one; typing more while enabled changes nothing.
        if (buttonState == ButtonState.ENABLED && editable.isEmpty()) {
          findViewById<View>(synorio.mindcafe.ViewIds.next_layout).isClickable = false
          findViewById<View>(synorio.mindcafe.ViewIds.next_layout).setBackgroundResource(synorio.mindcafe.R.drawable.login_radius_button_black)
          (findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView)
            .setTypeface((findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView).typeface, Typeface.NORMAL)
          (findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView)
            .setTextColor(Color.parseColor("#bbbbbb"))
          buttonState = ButtonState.DISABLED
        } else if (buttonState == ButtonState.DISABLED && editable.length > 0) {
          findViewById<View>(synorio.mindcafe.ViewIds.next_layout).isClickable = true
          findViewById<View>(synorio.mindcafe.ViewIds.next_layout).setBackgroundResource(synorio.mindcafe.R.drawable.login_radius_button_mint)
          (findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView)
            .setTypeface(
              (findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView).typeface,
              Typeface.BOLD
            )
          (findViewById<View>(synorio.mindcafe.ViewIds.next_text_view) as TextView)
            .setTextColor(Color.parseColor("#ffffff"))
          buttonState = ButtonState.ENABLED
        }
      }
    })

    findViewById<View>(synorio.mindcafe.ViewIds.next_layout).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // Without a confirmed check a toast prompts for the duplicate check instead.
        if (nicknameConfirmed) {
          var intent = Intent(context, synorio.mindcafe.ui.view.refactoring.login.GenderActivity::class.java)
          intent.putExtra("type", type!!)
          intent.putExtra("email", email)
          intent.putExtra("password", password)
          var nicknameEditText = findViewById<View>(synorio.mindcafe.ViewIds.nickname_edit_text) as EditText
          intent.putExtra("nickname", nicknameEditText.text.toString().trim())
          intent.putExtra("fb_auth_session_id", fbAuthSessionId)
          // Hands the result GenderActivity (or a later screen) sets back to whoever started this
          // activity for a result.
          intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
          startActivity(intent)
        } else {
          Toast.makeText(context, synorio.mindcafe.R.string.check_duplicate_nickame, Toast.LENGTH_SHORT)
            .show()
        }
      }
    })
  }
}
