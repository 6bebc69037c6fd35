/*
 * First step of email sign-up: the user enters an email and a password, and the code then asks the
 * server whether that email is free before moving on to the nickname screen. Two text watchers
 * share one rule that switches the next button between an active and an inactive style. Tapping
 * next checks the fields locally, hides the keyboard and sends EmailAvailabilityRequest through
 * the shared request queue. SignupSuccessListener then either shows the server's first error
 * message or starts NicknameActivity with the trimmed email and password.
 */
package synorio.mindcafe.ui.view.refactoring.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.request.EmailAvailabilityRequest
import synorio.mindcafe.volley.response.NoDataResponseB
import synorio.mindcafe.volley.response.ServerErrorDetail
import synorio.mindcafe.volley.queue.RequestQueueHolder
import java.util.regex.Pattern

/**
 * [이메일 가입] 첫번쨰 스탭 액티비티
 *
 */
class EmailJoinActivity: AppCompatActivity() {

    /**
     * Keeps a reference to the activity so the anonymous listeners and inner classes below can
     * pass it as a Context without qualifying this.
     */
    private val activity: EmailJoinActivity = this

    private val emailPattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                ")+"
    )

    /**
     * Plays the closing animation after super.finish(), which pairs with the opening animation set
     * in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate so this screen enters with the start animations.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_join)

        // 뒤로가기
        findViewById<RelativeLayout>(ViewIds.back_button_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        //  텍스트 와쳐로 다음 버튼 활성화 / 비활성화
        // 이메일
        findViewById<EditText>(ViewIds.email_edit_text).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is active only when the email is non-empty and the password has at
                // least 6 characters; for example, email "a" with password "12345" stays inactive,
                // and typing a sixth character turns it active.
                if (s!!.length > 0 && 6 <= findViewById<EditText>(ViewIds.password_edit_text).text.length) {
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

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 비밀번호
        findViewById<EditText>(ViewIds.password_edit_text).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same rule as the email watcher, checked from the password side, so editing
                // either field re-evaluates the button.
                if (6 <= s!!.length && findViewById<EditText>(ViewIds.email_edit_text).text.length > 0) {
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

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 비밀번호 보기 버튼 (보이는 상태 -> 패스워드 입력형태로 바꿔줌)
        findViewById<TextView>(ViewIds.show_password_text_view).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Switches the password field between input types 129 and 1 and changes the label
                // text to match.
                if(findViewById<EditText>(ViewIds.password_edit_text).inputType==129) {
                    findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.hide_password)
                    findViewById<EditText>(ViewIds.password_edit_text).inputType = 1
                }else{
                    findViewById<TextView>(ViewIds.show_password_text_view).text = getString(R.string.show_password)
                    findViewById<EditText>(ViewIds.password_edit_text).inputType = 129
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                findViewById<EditText>(ViewIds.password_edit_text).setSelection(findViewById<EditText>(ViewIds.password_edit_text).length())
            }
        })

        // 다음버튼(닉네임화면으로 넘어가기)
        findViewById<RelativeLayout>(ViewIds.next_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks repeat part of the watcher rule because setOnClickListener makes the
                // layout clickable, so it can be tapped before either watcher has run.
                if(findViewById<EditText>(ViewIds.email_edit_text).text.length==0){
                    Toast.makeText(activity, R.string.join_email_alert, Toast.LENGTH_SHORT).show()
                }else if(findViewById<EditText>(ViewIds.password_edit_text).text.length==0) {
                    Toast.makeText(activity, R.string.join_pass_alert2, Toast.LENGTH_SHORT).show()
                }else if(!isValidEmail(findViewById<EditText>(ViewIds.email_edit_text).text)) {
                    Toast.makeText(activity, R.string.join_email_alert3, Toast.LENGTH_SHORT).show()
                }else {
                    // 키보드 닫아주기
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
                    // Uses the tapped view's window token; if v is null, the token passed is null
                    // as well.
                    imm.hideSoftInputFromWindow(v?.windowToken, 0);

                    // Reached only when both fields are non-empty and the email matches
                    // emailPattern.
                    requestEmailCheck()
                }
            }
        })
    }

    /**
     * Returns false for null; otherwise the whole text must match the pattern, not just part of
     * it.
     */
    private fun isValidEmail(email: CharSequence?): Boolean {
        return email != null && emailPattern.matcher(email).matches()
    }

    /**
     * 이메일 중복 확인
     */
    private fun requestEmailCheck() {
        // The email is trimmed here and again in the intent, so the address checked by the server
        // is the same one passed to NicknameActivity.
        val request = EmailAvailabilityRequest(
            activity,
            findViewById<EditText>(ViewIds.email_edit_text).text.toString().trim(),
            SignupSuccessListener(),
            DefaultErrorListener(),
            null
        )

        // Access the RequestQueue through your singleton class.
        RequestQueueHolder.getInstance(activity).getRequestQueue().add(request)
    }

    // 결과값 처리
    private inner class SignupSuccessListener: AbstractCustomSuccessListener<NoDataResponseB>() {
        /**
         * The work is posted to the UI thread because it shows toasts, reads the EditTexts and
         * starts an activity.
         */
        override fun handleResponse(response: NoDataResponseB?) {
            runOnUiThread(object: Runnable {
                override fun run() {

                    // A null response ends the flow silently, so the user stays on this screen.
                    if (response == null) return

                    // 이메일 중복 값 검사
                    if (response?.errors != null && response!!.errors!!.isNotEmpty()) {
                        Toast.makeText(activity, (response!!.errors!![0] as ServerErrorDetail).message, Toast.LENGTH_SHORT).show()
                        return;
                    }

                    // 닉네임으로 넘어가주기
                    val nicknameActivityIntent = Intent(activity, NicknameActivity::class.java)
                    // Type 1 is passed as an extra for NicknameActivity to read along with the
                    // credentials.
                    nicknameActivityIntent.putExtra("type", 1)
                    nicknameActivityIntent.putExtra("email", findViewById<EditText>(ViewIds.email_edit_text).text.toString().trim()) // 이메일 넘겨주기
                    nicknameActivityIntent.putExtra("password", findViewById<EditText>(ViewIds.password_edit_text).text.toString().trim()) // 비밀번호 넘겨주기
                    startActivity(nicknameActivityIntent)

                }
            })
        }
    }

    /**
     * Adds no behaviour of its own; error handling comes entirely from ApiErrorListener.
     */
    private inner class DefaultErrorListener: ApiErrorListener() {}
}
