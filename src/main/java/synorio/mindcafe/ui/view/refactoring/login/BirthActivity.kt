/*
 * Collects the birth year on the final sign-up step and registers the account with the data passed
 * in by the previous screen. The intent extras supply the email, password, nickname, gender code,
 * Facebook session id and sign-up type. The year is chosen from a dialog list covering the last
 * 100 years, and picking one makes the next button active. The next button sends either the
 * standard registration request or the Facebook one, depending on the sign-up type, through the
 * holder's request queue with a CustomRetryPolicy. The success listeners save the login result,
 * turn on auto-login and open MainActivity, and all four listeners hide the loading bar before
 * they return.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView

import synorio.mindcafe.LoginResultSaver
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.crypto.AesStringCipher
import synorio.mindcafe.ui.view.refactoring.main.MainActivity
import synorio.mindcafe.util.DebouncedClickListener
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.RegisterFacebookUserRequest
import synorio.mindcafe.volley.request.RegisterUserRequest
import synorio.mindcafe.volley.response.LoginStatusResponse
import synorio.mindcafe.volley.response.UserResponse
import synorio.mindcafe.volley.policy.CustomRetryPolicy

import com.android.volley.RequestQueue
import com.android.volley.VolleyError

import java.util.Calendar

class BirthActivity: AppCompatActivity() {

    private var requestQueue: RequestQueue? = null
    private var retryPolicy: CustomRetryPolicy? = null

    var signupType: Int? = null
    var email: String? = null
    var password: String? = null
    private var nickname: String? = null
    var birthYear: Int? = null
    private var male: Boolean? = null
    private var gender: Int? = null
    private var fbAuthSessionId: String? = null
    /**
     * Gives the listeners and inner classes a named reference to the activity, since a bare this
     * inside them would mean the listener object.
     */
    val activity: BirthActivity = this

    override fun finish() {
        super.finish()
        // The exit animation runs on every finish, including the ones after a successful
        // registration.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // This is called before setContentView so the enter animation applies to this activity's
        // opening transition.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth)

        val requestQueueHolder = RequestQueueHolder.getInstance(activity)
        requestQueue = requestQueueHolder.requestQueue
        retryPolicy = CustomRetryPolicy()

        // 이전 액티비티에서 사용된 정보들
        signupType = intent.getIntExtra("type", 0)
        email = intent.getStringExtra("email")
        password = intent.getStringExtra("password")
        nickname = intent.getStringExtra("nickname")
        fbAuthSessionId = intent.getStringExtra("fb_auth_session_id")
        // Gender arrives as a code. 0 maps male to false, 1 to true, and 2 to null; 2 is also the
        // default when the extra is missing. Any other code leaves male at its initial null.
        gender = intent.getIntExtra("gender", 2)
        when (gender) {
            0 -> male = false
            1 -> male = true
            2 -> male = null
        }

        // 뒤로가기 버튼 클릭시
        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener {
            finish()
        }

        // 다음 버튼 클릭시
        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener(object: DebouncedClickListener() {
            override fun onClick(view: View) {
                // 연속 클릭 방지
                if (SystemClock.elapsedRealtime() - getLastClickTime() < getIntervalMillis()) {
                    return
                }
                recordClickTime()

                // Type 0, which is also the default when no type was passed, registers with source
                // device, 1 registers with account, and 2 goes through Facebook; any other type
                // does nothing. Without a chosen year, only a toast is shown.
                if (birthYear != null) {
                    when (signupType) {
                        0 -> registerWithSource("device")
                        1 -> registerWithSource("account")
                        2 -> registerWithFacebook()
                    }
                }
                else {
                    Toast.makeText(activity, "\ud0dc\uc5b4\ub09c \uc5f0\ub3c4\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // The picker dialog is built once here but is shown only when the year row is tapped.
        showYearPicker()
    }

    private fun showYearPicker() {

        val yearDialog = Dialog(activity)
        yearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        yearDialog.setContentView(R.layout.dialog_birth)
        yearDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The list runs upward from 99 years before the current year to the current year, giving
        // 100 rows in ascending order. startYear is increased after each row is added.
        var startYear = Calendar.getInstance().get(Calendar.YEAR) - 99
        for (year in 0 until 100) {
            val radioButtonItemView = yearDialog.layoutInflater.inflate(R.layout.radio_button_item, yearDialog.findViewById<LinearLayout>(ViewIds.year_list_layout), false)
            radioButtonItemView.findViewById<TextView>(ViewIds.radio_button_text_view).text = startYear.toString()
            radioButtonItemView.setOnClickListener {
                // The year is read back from the row's own label, so birthYear always matches the
                // text the row displays.
                val yearStr = radioButtonItemView.findViewById<TextView>(ViewIds.radio_button_text_view).text.toString()
                findViewById<TextView>(ViewIds.year_text_view).text = yearStr
                birthYear = yearStr.toInt()

                // Resets every row's indicator before marking the tapped one. This relies on each
                // row being a RelativeLayout whose second child is the ImageView; a different row
                // layout would throw a ClassCastException.
                for (year in 0 until yearDialog.findViewById<LinearLayout>(ViewIds.year_list_layout).childCount) {
                    ((yearDialog.findViewById<LinearLayout>(ViewIds.year_list_layout).getChildAt(year) as RelativeLayout).getChildAt(1) as ImageView).setImageResource(R.drawable.ic_radio_off)
                }
                radioButtonItemView.findViewById<ImageView>(ViewIds.radio_button_image_view).setImageResource(R.drawable.ic_radio_on)

                // birthYear was just assigned, so this block always runs, and it styles the next
                // button as active after the first pick.
                if (birthYear != null) {
                    findViewById<RelativeLayout>(ViewIds.next_layout).isClickable = true
                    findViewById<RelativeLayout>(ViewIds.next_layout).setBackgroundResource(R.drawable.login_radius_button_mint)
                    findViewById<TextView>(ViewIds.next_text_view).setTypeface(findViewById<TextView>(ViewIds.next_text_view).typeface, Typeface.BOLD)
                    findViewById<TextView>(ViewIds.next_text_view).setTextColor(Color.parseColor("#ffffff"))
                }
                yearDialog.dismiss()
            }
            yearDialog.findViewById<LinearLayout>(ViewIds.year_list_layout).addView(radioButtonItemView)

            startYear++
        }
        findViewById<RelativeLayout>(ViewIds.year_layout).setOnClickListener {
            yearDialog.show()
        }
        // The scroll is posted so it runs later rather than before the list has been laid out.
        // Child 80 holds the year 19 before the current one, because child 0 holds the current
        // year minus 99.
        yearDialog.findViewById<NestedScrollView>(ViewIds.nested_scroll_view).post {
            yearDialog.findViewById<NestedScrollView>(ViewIds.nested_scroll_view).scrollTo(0, yearDialog.findViewById<LinearLayout>(ViewIds.year_list_layout).getChildAt(80).top)
        }
    }

    private fun registerWithSource(source:String) {
        // A visible loading bar marks a request already in flight, so a second call while waiting
        // returns without sending anything.
        if (findViewById<ProgressBar>(ViewIds.loading_bar).visibility != View.VISIBLE) {
            findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.VISIBLE

            Log.d("registerTest", "register start, $source")
            // birthYear comes from the picker and male from the gender code; male can be null when
            // the code was 2.
            val registerRequest = RegisterUserRequest(activity, email, password, nickname, birthYear, male, source, false, true, RegisterSuccessListener(), RegisterErrorListener(), null)
            registerRequest.setRetryPolicy(retryPolicy)
            requestQueue?.add(registerRequest)
        }
    }

    private inner class RegisterSuccessListener: AbstractCustomSuccessListener<UserResponse>() {
        override fun handleResponse(response: UserResponse?) {
            response?.let {
                // A non-empty errors list takes priority over any user in the response. Only the
                // first message is shown, and the screen stays open for another attempt.
                if (it.errors != null && !it.errors!!.isEmpty()) {
                    Toast.makeText(activity, it.errors!![0].message, Toast.LENGTH_SHORT).show()
                    Log.d("registerTest", "register failed")
                }
                else {
                    // Success needs a user object. A response with neither errors nor a user only
                    // hides the loading bar.
                    it.user?.let {
                        Log.d("registerTest", "register success")

                        LoginResultSaver.saveLoginResult(activity, it)

                        // 자동 로그인 true
                        AppConfig.setAutoLoginEnabled(activity, true)

                        // Credentials are stored only when both arrived from the previous screen.
                        // The email goes through encrypt and the password through encryptLegacy.
                        // If either call throws, the stack trace is printed and both stored values
                        // stay null.
                        if (email != null && password != null) {
                            var encodedEmail: String? = null
                            var encodedPassword: String? = null

                            try {
                                val aesStringCipher = AesStringCipher()
                                encodedEmail = aesStringCipher.encrypt(email)
                                encodedPassword = aesStringCipher.encryptLegacy(password)
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }

                            UserProperties.setEmail(activity, it.userId, encodedEmail)
                            UserProperties.setPassword(activity, encodedPassword)
                        }

                        val mainActivityIntent = Intent(activity, MainActivity::class.java)
                        // Clearing the task removes the sign-up screens from the back stack, so
                        // pressing back in MainActivity does not return here.
                        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(mainActivityIntent)
                        finish()
                    }
                }
            }
            // This runs whether or not registration succeeded, including after finish has been
            // called.
            findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
        }
    }

    private inner class RegisterErrorListener: ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            // The base class handles the error itself. This line only hides the loading bar, so
            // registerWithSource will accept another attempt.
            findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
        }
    }

    // region Facebook Sign Up

    private fun registerWithFacebook() {
        findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.VISIBLE

        Log.d("registerTest", "register start, facebook")
        // Sends the Facebook session id from the intent along with the same profile fields as the
        // standard request.
        val registerFacebookRequest = RegisterFacebookUserRequest(activity, fbAuthSessionId,
                email, password, nickname, birthYear, male, false, true, FacebookRegisterSuccessListener(), FacebookRegisterErrorListener(), null)
        registerFacebookRequest.setRetryPolicy(retryPolicy)
        requestQueue?.add(registerFacebookRequest)
    }

    private inner class FacebookRegisterSuccessListener: AbstractCustomSuccessListener<LoginStatusResponse>() {
        override fun handleResponse(response: LoginStatusResponse?) {

            response?.let { loginStatusResponse ->
                loginStatusResponse.errors?.let {
                    if (!it.isEmpty()) {
                        Toast.makeText(activity, it[0].message, Toast.LENGTH_SHORT).show()
                        findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
                        return
                    }
                }
                try {
                    // The email saved here comes from the server's user object rather than from
                    // the intent, and the stored password is set to null.
                    loginStatusResponse.user?.let {
                        // 유저 정보 저장
                        LoginResultSaver.saveLoginResult(activity, it)
                        val email = AesStringCipher().encrypt(it.email)
                        UserProperties.setEmail(activity, it.userId, email)
                        UserProperties.setPassword(activity, null)
                    }
                    AppConfig.setAutoLoginEnabled(activity, true)

                    // Unlike the standard path, MainActivity is started without clearing the task,
                    // and result code 1 is passed back to an activity that started this one for a
                    // result.
                    setResult(1)
                    val mainActivityIntent = Intent(activity, MainActivity::class.java)
                    startActivity(mainActivityIntent)

                    finish()
                }
                catch (e: Exception) {
                    Toast.makeText(activity, resources.getString(R.string.login_fail_exception), Toast.LENGTH_SHORT).show()
                }
            }
            findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
        }
    }

    private inner class FacebookRegisterErrorListener: ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            // As in RegisterErrorListener, the base class handles the error and this only hides
            // the loading bar.
            findViewById<ProgressBar>(ViewIds.loading_bar).visibility = View.GONE
        }
    }

    // endregion
}
