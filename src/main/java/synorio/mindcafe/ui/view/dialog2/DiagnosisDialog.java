/*
 * A two-button confirmation dialog with a bracketed title. Submit sets confirmed and closes it,
 * while cancel only closes it. Callers check isConfirmed after dismissal. The flag starts false,
 * so closing the dialog any other way leaves it false.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import synorio.mindcafe.R;
import synorio.mindcafe.util.DebouncedClickListener;

public class DiagnosisDialog extends Dialog {
    private TextView titleTextView;
    private TextView cancelButton;
    private TextView submitButton;
    private boolean confirmed = false;

    public DiagnosisDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diagnosis);

        titleTextView = findViewById(R.id.title_text_view);
        cancelButton = findViewById(R.id.cancel_button);
        submitButton = findViewById(R.id.submit_button);

        titleTextView.setText("[" + context.getString(R.string.find_me) + "]");

        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that an on-dismiss listener reading isConfirmed sees true.
                setConfirmed(true);
                dismiss();
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
