/*
 * Lets the user pick a reason for reporting a comment and sends it to the server as a
 * CommentDislikeRequest. Checking any radio option enables the confirm button. The free-text
 * option also enables its edit text and raises the keyboard, while the other options clear and
 * disable it. Confirming turns the checked option into a reason string and queues the request, and
 * the success listener shows a toast and closes the dialog. The dismiss listener hides the
 * keyboard whenever the dialog closes.
 */
package synorio.mindcafe.ui.view.refactoring.comment.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.CommentDislikeRequest
import synorio.mindcafe.volley.response.ResultResponse
import synorio.mindcafe.volley.policy.CustomRetryPolicy

import com.android.volley.RequestQueue
import com.android.volley.VolleyError

/**
 * commentId is captured by the confirm click listener and sent with every report request; the
 * dialog keeps no other copy of it.
 */
class AiDeclareDialog(context: Context, commentId: String): Dialog(context) {

    lateinit var requestQueue: RequestQueue
    var reason: String = ""

    init {
        // The title feature has to be requested before setContentView, or Android throws because
        // the content is already set. The transparent background and full-width layout let the
        // layout's own shape fill the screen width.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_ai_declare)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val requestQueueHolder = RequestQueueHolder.getInstance(context)
        requestQueue = requestQueueHolder.requestQueue

        val opinionRadioGroup = findViewById<RadioGroup>(ViewIds.opinion_radio_group)
        // Fires on every option change, so the confirm button is enabled as soon as a reason is
        // chosen; nothing in this listener disables it again.
        opinionRadioGroup.setOnCheckedChangeListener { _, checkedId ->

            findViewById<TextView>(ViewIds.positive_text_view).isEnabled = true
            findViewById<TextView>(ViewIds.positive_text_view).setTextColor(Color.parseColor("#3c9892"))

            // Only the free-text option needs the edit text. It is focused before showSoftInput so
            // the keyboard has a field to type into.
            if (checkedId == R.id.etc_radio_button) {

                findViewById<EditText>(ViewIds.etc_edit_text).isEnabled = true
                findViewById<EditText>(ViewIds.etc_edit_text).requestFocus()

                // 키보드 보이게 하는 부분
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(findViewById(ViewIds.etc_edit_text), 0)

            }
            else {

                // Clearing the text means switching back to the free-text option starts from an
                // empty field.
                findViewById<EditText>(ViewIds.etc_edit_text).isEnabled = false
                findViewById<EditText>(ViewIds.etc_edit_text).text.clear()

                //  키보드 내려가게 하는 부분
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etc_edit_text).windowToken, 0)

            }
        }

        findViewById<TextView>(ViewIds.negative_text_view).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(ViewIds.positive_text_view).setOnClickListener {

            // 키보드 내려가게 하는 부분
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etc_edit_text).windowToken, 0)

            // Maps the checked button to the text sent to the server. The fixed options send their
            // visible label, the free-text option sends whatever was typed, which may be empty,
            // and with nothing checked the reason is null. This local value shadows the reason
            // property.
            val reason = when(opinionRadioGroup.checkedRadioButtonId) {
                R.id.slang_radio_button -> findViewById<RadioButton>(ViewIds.slang_radio_button).text.toString()
                R.id.grammar_radio_button -> findViewById<RadioButton>(ViewIds.grammar_radio_button).text.toString()
                R.id.irrelevant_radio_button -> findViewById<RadioButton>(ViewIds.irrelevant_radio_button).text.toString()
                R.id.etc_radio_button -> findViewById<EditText>(ViewIds.etc_edit_text).text.toString()
                else -> null
            }
            // The request goes to the holder's queue with CustomRetryPolicy, and the dialog stays
            // open until the success listener dismisses it.
            val declareRequest = CommentDislikeRequest(context, commentId, reason, DeclareSuccessListener(), DeclareErrorListener(), null)
            declareRequest.setRetryPolicy(CustomRetryPolicy())
            requestQueue.add(declareRequest)
        }

        // Every way of closing, including the cancel button and a successful report, runs here, so
        // a keyboard opened for the free-text option does not stay on screen.
        setOnDismissListener {
            dismissAndHideKeyboard()
        }
    }

    fun dismissAndHideKeyboard() {

        // 키보드 내려가게 하는 부분
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etc_edit_text).windowToken, 0)

        dismiss()
    }


    private inner class DeclareSuccessListener: AbstractCustomSuccessListener<ResultResponse>() {

        /**
         * A result of "false" means the server refused the report, so its first error message is
         * shown; any other result shows the success string. Either way the result is stored in
         * reason and the dialog closes. A null response leaves the dialog open.
         */
        override fun handleResponse(response: ResultResponse?) {
            response?.let {
                if (it.result == "false") Toast.makeText(context, it.errors[0].message, Toast.LENGTH_SHORT).show()
                else Toast.makeText(context, context.getString(R.string.ai_like_message), Toast.LENGTH_SHORT).show()
                reason = it.result
                dismiss()
            }
        }

    }

    private inner class DeclareErrorListener: ApiErrorListener() {

        /**
         * This only delegates to ApiErrorListener, so after a network or server error the dialog
         * stays open and the user can confirm again.
         */
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }

    }
}
