/*
 * Shows a four-dot PIN keypad and forwards each key press to a PinPresenter that holds the entered
 * digits and the lock logic. Three boolean intent extras choose the mode and are passed to the
 * presenter at creation. The presenter calls back with string codes for the title text and the
 * result Toast, with the current entry length for the dots, and with onSuccess to close the
 * screen.
 */
package synorio.mindcafe.ui.view.refactoring.lock.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.screen.pin.presenter.PinPresenter;
import synorio.mindcafe.ui.view.screen.pin.view.PinView;

public class SetLockPasswordActivity extends AppCompatActivity implements View.OnClickListener, PinView {

    TextView titleTextView;
    ImageView dot1, dot2, dot3, dot4;
    CardView number1Button, number2Button, number3Button, number5Button, number6Button, number7Button, number8Button, number9Button, number0Button, number4Button, eraseButton;
    PinPresenter presenter;
    /**
     * These are read in onCreate from the intent extras of the same names; lockScreen also changes
     * what the back key does.
     */
    boolean isLockOn = false, isModify = false, lockScreen = false;
    /**
     * Holds the digit of the current click only. It is reset after every click, so an erase press
     * or an unknown id sends no digit.
     */
    private String pressedDigit = "";

    /**
     * Codes "1" to "4" select the enter, re-enter, incorrect and enter-new prompts; any other code
     * leaves the title unchanged.
     */
    @Override
    public void showMessage(String message) {
        if (message.equalsIgnoreCase("1")) {
            titleTextView.setText(R.string.lock_enter_password);
        } else if (message.equalsIgnoreCase("2")) {
            titleTextView.setText(R.string.lock_re_enter_password);
        } else if (message.equalsIgnoreCase("3")) {
            titleTextView.setText(R.string.lock_incorrect_password);
        } else if (message.equalsIgnoreCase("4")) {
            titleTextView.setText(R.string.lock_enter_new_password);
        }
    }

    /**
     * Codes "1" to "3" toast lock activated, password changed and lock disabled; any other code
     * shows nothing.
     */
    @Override
    public void showPinValue(String resultCode) {
        if (resultCode.equalsIgnoreCase("1")) {
            Toast.makeText(this, getString(R.string.lock_activated), Toast.LENGTH_SHORT).show();
        } else if (resultCode.equalsIgnoreCase("2")) {
            Toast.makeText(this, getString(R.string.change_lock_password_success), Toast.LENGTH_SHORT).show();
        } else if (resultCode.equalsIgnoreCase("3")) {
            Toast.makeText(this, getString(R.string.lock_disabled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess() {
        finish();
    }

    /**
     * Fills the first length dots and empties the rest. A length of 0 clears all four through
     * onLocked, and any value outside 0 to 4 leaves the dots as they were.
     */
    @Override
    public void updatePinLength(int length) {
        if (length == 0) {
            onLocked();
        } else if (length == 1) {
            dot1.setImageResource(R.drawable.mint_dot);
            dot2.setImageResource(R.drawable.white_dot);
            dot3.setImageResource(R.drawable.white_dot);
            dot4.setImageResource(R.drawable.white_dot);
        } else if (length == 2) {
            dot1.setImageResource(R.drawable.mint_dot);
            dot2.setImageResource(R.drawable.mint_dot);
            dot3.setImageResource(R.drawable.white_dot);
            dot4.setImageResource(R.drawable.white_dot);
        } else if (length == 3) {
            dot1.setImageResource(R.drawable.mint_dot);
            dot2.setImageResource(R.drawable.mint_dot);
            dot3.setImageResource(R.drawable.mint_dot);
            dot4.setImageResource(R.drawable.white_dot);
        } else if (length == 4) {
            dot1.setImageResource(R.drawable.mint_dot);
            dot2.setImageResource(R.drawable.mint_dot);
            dot3.setImageResource(R.drawable.mint_dot);
            dot4.setImageResource(R.drawable.mint_dot);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a lock screen also starts the home launcher, so the
        // device's home screen is brought to the front.
        if (lockScreen) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    // region Listeners

    @Override
    public void onClick(View view) {
        // Digit keys only record their digit here; the erase key calls the presenter directly and
        // leaves pressedDigit empty.
        switch (view.getId()) {
            case R.id.number1_button:
                pressedDigit = "1";
                break;
            case R.id.number2_button:
                pressedDigit = "2";
                break;
            case R.id.number3_button:
                pressedDigit = "3";
                break;
            case R.id.number4_button:
                pressedDigit = "4";
                break;
            case R.id.number5_button:
                pressedDigit = "5";
                break;
            case R.id.number6_button:
                pressedDigit = "6";
                break;
            case R.id.number7_button:
                pressedDigit = "7";
                break;
            case R.id.number8_button:
                pressedDigit = "8";
                break;
            case R.id.number9_button:
                pressedDigit = "9";
                break;
            case R.id.number0_button:
                pressedDigit = "0";
                break;
            case R.id.eraise_button:
                presenter.onBackspace();
                break;
        }

        // pressedDigit is empty only for erase or an unmatched id, so those presses never reach
        // onDigit.
        if (!pressedDigit.equalsIgnoreCase("")) {
            presenter.onDigit(pressedDigit);

        }
        // Clearing here stops the next click from resending an old digit.
        pressedDigit = "";
    }

    // region Activity methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_password);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        dot1 = (ImageView) findViewById(R.id.dot1_image_view);
        dot2 = (ImageView) findViewById(R.id.dot2_image_view);
        dot3 = (ImageView) findViewById(R.id.dot3_image_view);
        dot4 = (ImageView) findViewById(R.id.dot4_image_view);
        number1Button = (CardView) findViewById(R.id.number1_button);
        number2Button = (CardView) findViewById(R.id.number2_button);
        number3Button = (CardView) findViewById(R.id.number3_button);
        number4Button = (CardView) findViewById(R.id.number4_button);
        number5Button = (CardView) findViewById(R.id.number5_button);
        number6Button = (CardView) findViewById(R.id.number6_button);
        number7Button = (CardView) findViewById(R.id.number7_button);
        number8Button = (CardView) findViewById(R.id.number8_button);
        number9Button = (CardView) findViewById(R.id.number9_button);
        number0Button = (CardView) findViewById(R.id.number0_button);
        eraseButton = (CardView) findViewById(R.id.eraise_button);
        // All eleven keys share this activity as their listener, and onClick tells them apart by
        // view id.
        number1Button.setOnClickListener(this);
        number2Button.setOnClickListener(this);
        number3Button.setOnClickListener(this);
        number4Button.setOnClickListener(this);
        number5Button.setOnClickListener(this);
        number6Button.setOnClickListener(this);
        number7Button.setOnClickListener(this);
        number8Button.setOnClickListener(this);
        number9Button.setOnClickListener(this);
        number0Button.setOnClickListener(this);
        eraseButton.setOnClickListener(this);

        // Each extra defaults to false when absent, so a plain launch runs with all three modes
        // off.
        isLockOn = getIntent().getBooleanExtra("isLockOn", false);
        isModify = getIntent().getBooleanExtra("isModify", false);
        lockScreen = getIntent().getBooleanExtra("lockScreen", false);

        // Sets the enter prompt before the presenter exists; the presenter may later replace it
        // through showMessage.
        if (isLockOn) {
            showMessage("1");
        }

        // Created after every widget is bound, so any callback the presenter makes from initModel
        // finds the views ready.
        presenter = new PinPresenter();
        presenter.setView(this);
        presenter.initModel(this, isLockOn, isModify, lockScreen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows an empty entry by resetting all four dots; updatePinLength(0) also leads here.
     */
    @Override
    public void onLocked() {
        dot1.setImageResource(R.drawable.white_dot);
        dot2.setImageResource(R.drawable.white_dot);
        dot3.setImageResource(R.drawable.white_dot);
        dot4.setImageResource(R.drawable.white_dot);
    }

}
