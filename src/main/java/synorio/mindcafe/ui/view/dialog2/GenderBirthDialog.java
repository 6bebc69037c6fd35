/*
 * Collects a birth year and a gender in a dialog, checks them when the user submits, and posts
 * them to the member birth/sex endpoint. The submit handler checks in a fixed order: empty year,
 * then a non-numeric year, then the year range, then gender. On the first failure it shows a toast
 * and the dialog stays open. Only a fully valid pair reaches sendBirthSex, which queues the
 * request. The success listener sets confirmed and dismisses only when the server reports no
 * error, so after dismissal a caller can use getConfirmed to tell a saved result from a cancel.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.EmptyPostRequest;
import synorio.mindcafe.volley.response.SaveStatusResponse;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.Calendar;

public class GenderBirthDialog extends Dialog {

    private TextView titleTextView;
    private EditText birthEditText;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private TextView submitButton;

    /**
     * Stays false unless a save succeeds; nothing in this class sets it back to false.
     */
    private boolean confirmed = false;

    public GenderBirthDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_gender_birth);

        submitButton = findViewById(R.id.submit_button);
        titleTextView = findViewById(R.id.title_text_view);
        birthEditText = findViewById(R.id.birth_edit_text);
        maleRadioButton = findViewById(R.id.male_radio_button);
        femaleRadioButton = findViewById(R.id.female_radio_button);

        // Html.fromHtml turns the br tag into a line break and the font tags into coloured spans,
        // so the two key phrases stand out in the title.
        titleTextView.setText(Html.fromHtml("보다 나은 검사 결과를 위해<br>" +
                "<font color='#65c8ca'>태어난 해</font>와 <font color='#65c8ca'>성별</font>을 입력해 주세요."));
        submitButton.setText(R.string.confirm);

        // The two buttons are handled as separate views, so these listeners make them exclusive:
        // checking one unchecks the other. Unchecking fires the other listener with isChecked
        // false, which does nothing, so the calls do not loop.
        maleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                    femaleRadioButton.setChecked(false);
            }
        });

        femaleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                    maleRadioButton.setChecked(false);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the year field is tested for emptiness here. A gender is required after
                // the year range check.
                if(birthEditText.getText().toString().trim().length() < 1)
                {
                    Toast.makeText(context, context.getResources().getString(R.string.input_birth_and_gender),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 나이 확인
                    int birthYear;
                    try {
                        // Trimmed text that is not a plain integer, such as "19a0", lands in the
                        // catch and shows the same alert as an out-of-range year.
                        birthYear = Integer.parseInt(birthEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, R.string.age_popup_birth_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The year is read at click time, so the upper bound moves with the device
                    // clock.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                    // Accepts 1900 up to five years before the current year, both ends included. A
                    // year exactly five below the current one passes; a year four below is
                    // rejected.
                    if(birthYear < 1900 || (currentYear - 5) < birthYear)
                    {
                        Toast.makeText(context, R.string.age_popup_birth_alert, Toast.LENGTH_SHORT).show();
                    }
                    else if (!maleRadioButton.isChecked() && !femaleRadioButton.isChecked())
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.input_birth_and_gender),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // 서버 전송
                        String year = String.valueOf(birthYear);
                        // One button is known to be checked here, so reading the male button is
                        // enough.
                        String sex = (maleRadioButton.isChecked()) ? "M" : "F";
                        sendBirthSex(year, sex);
                    }
                }

            }
        });

    }

    /**
     * Sends both values as query parameters on an otherwise empty POST. For example, year "1980"
     * and sex "F" append "?birthday_year=1980&sex=F" to the birth_sex path under the API base URL.
     */
    private void sendBirthSex(String year, String sex)
    {
        String url = AppConfig.getApiUrl() + "/v1/members/birth_sex";
        String request_url = String.format(url + "?birthday_year=%1$s&sex=%2$s", year, sex );

        Request<SaveStatusResponse> successErrorListener = new EmptyPostRequest(getContext(), request_url,
                new GenderBirthSuccessListener(), new GenderBirthErrorListener());

        successErrorListener.setRetryPolicy(new CustomRetryPolicy());
        // The request runs asynchronously on the shared queue, and the dialog stays open until one
        // of the listeners acts.
        RequestQueueHolder.getInstance(getContext()).getRequestQueue().add(successErrorListener);
    }

    // 통신 - 응답
    private class GenderBirthSuccessListener extends AbstractCustomSuccessListener<SaveStatusResponse> {

        @Override
        public void handleResponse(SaveStatusResponse response) {
            // A null response is ignored and the dialog stays open.
            if(response != null)
            {
                // An errYn of "y" in any case means the server refused the data: its message is
                // shown and confirmed stays false.
                if(response.errYn.equalsIgnoreCase("y"))
                    Toast.makeText(getContext(), response.errMsg, Toast.LENGTH_SHORT).show();
                else
                {
                    setConfirmed(true);
                    dismiss();
                }
            }
        }
    }

    /**
     * Adds nothing to ApiErrorListener, so on a network or HTTP failure the dialog stays open and
     * confirmed stays false.
     */
    private class GenderBirthErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }


    public boolean getConfirmed()
    {
        return this.confirmed;
    }

    public void setConfirmed(boolean confirmed)
    {
        this.confirmed = confirmed;
    }
}
