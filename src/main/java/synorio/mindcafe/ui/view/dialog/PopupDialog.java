/*
 * Shows a title, a message, an optional sub-message and two buttons, and records which button was
 * pressed before it dismisses itself. Callers read getResult() from a dismiss listener, as
 * WithdrawalActivity does, or after calling super.onClick in a subclass, as ReconfirmDialog does.
 */
package synorio.mindcafe.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import synorio.mindcafe.R;

/**
 * A two-button confirmation dialog. After it is dismissed, getResult() tells which button closed
 * it: BUTTON_POSITIVE (-1) for the right button, BUTTON_NEGATIVE (-2) for the left one, and 0
 * when it was cancelled otherwise.
 */
public class PopupDialog extends Dialog implements View.OnClickListener {

    private final String title;
    private final String message;
    private final String leftButtonText;
    private final String rightButtonText;
    private final String subMessage;
    /**
     * Stays 0 unless a button is clicked, so a dialog closed by cancelling reads as neither
     * button.
     */
    private int result = 0;

    public PopupDialog(Context context, int type, String title, String message, String leftButtonText,
                       String rightButtonText, String subMessage) {
        super(context);
        this.title = title;
        this.message = message;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.subMessage = subMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup);

        ((TextView) findViewById(R.id.popup_title_text_view)).setText(title);
        ((TextView) findViewById(R.id.popup_message_text_view)).setText(message);
        TextView subMessageView = findViewById(R.id.popup_sub_message_text_view);
        subMessageView.setText(subMessage);
        // TextUtils.isEmpty hides the line for both null and empty text, so callers may pass
        // either.
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);

        TextView leftButton = findViewById(R.id.popup_left_button);
        leftButton.setText(leftButtonText);
        leftButton.setOnClickListener(this);
        TextView rightButton = findViewById(R.id.popup_right_button);
        rightButton.setText(rightButtonText);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the right button counts as negative; the result is set before
        // dismiss() so dismiss listeners already see it.
        result = v.getId() == R.id.popup_right_button ? BUTTON_POSITIVE : BUTTON_NEGATIVE;
        dismiss();
    }

    public int getResult() {
        return result;
    }
}
