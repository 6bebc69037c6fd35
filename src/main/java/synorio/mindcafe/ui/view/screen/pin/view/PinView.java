/*
 * Screen callbacks the PIN presenter drives with outcomes, lengths and messages.
 */
package synorio.mindcafe.ui.view.screen.pin.view;

public interface PinView {
    void onSuccess();
    void onLocked();

    void showPinValue(String value);
    void updatePinLength(int value);
    void showMessage(String value);
}
