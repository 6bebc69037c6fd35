/*
 * Relays keypad input from the screen to the PIN model and the model's outcomes back to the
 * attached PinView. initModel must run before any digit, backspace or length update, and a view
 * must be attached whenever the model can call back, since neither field is null-checked.
 */
package synorio.mindcafe.ui.view.screen.pin.presenter;

import android.content.Context;

import synorio.mindcafe.ui.view.screen.pin.view.PinView;
import synorio.mindcafe.ui.view.screen.pin.model.PinInputModel;

public class PinPresenter {
    private PinInputModel model;
    private PinView view;

    public void setView(PinView view) {
        this.view = view;
    }

    public void lock() {
        view.onLocked();
    }

    public void clearView() {
        this.view = null;
    }

    public void onBackspace() {
        if (!model.getVerified()) {
            model.backspace();
        } else {
            model.backspaceConfirm();
        }
    }

    public void notifySuccess() {
        view.onSuccess();
    }

    /**
     * The fourth flag becomes the model's unlock mode.
     */
    public void initModel(Context context, boolean setupMode, boolean changeMode, boolean showSettings) {
        model = new PinInputModel(context, this, setupMode, changeMode, showSettings);
    }

    public void onDigit(String digit) {
        if (!model.getVerified()) {
            model.appendDigit(digit);
        } else {
            model.appendConfirmDigit(digit);
        }
    }

    /**
     * Reports the length of whichever entry is active, e.g. 2 after two digits of the
     * confirmation.
     */
    public void updateLength() {
        if (!model.getVerified()) {
            view.updatePinLength(model.getPinInput().length());

        } else {
            view.updatePinLength(model.getConfirmInput().length());
        }
    }

    public void showMessage(String text) {
        view.showMessage(text);
    }

    public void showResultCode() {
        view.showPinValue(model.getResultCode());
    }
}
