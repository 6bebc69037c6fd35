/*
 * Tracks a four-digit PIN entry and a second four-digit confirmation entry, compares them with the
 * PIN stored through AppConfig, and reports each outcome through PinPresenter. The mode flags,
 * checked in the order unlock, change, setup, decide what a completed first entry does; with none
 * set, the first entry is simply accepted. The verified flag splits the flow: while false the
 * presenter routes digits and backspaces to the first entry, once true to the confirmation. A
 * confirmation equal to the first entry is saved and the lock enabled, with result code "2" in
 * change mode and "1" otherwise.
 */
package synorio.mindcafe.ui.view.screen.pin.model;

import android.content.Context;

import synorio.mindcafe.ui.view.screen.pin.presenter.PinPresenter;
import synorio.mindcafe.util2.AppConfig;

public class PinInputModel {
    private boolean setupMode = false;
    private boolean changeMode = false;
    private boolean unlockMode = false;

    private String pinInput = "";
    private String confirmInput = "";
    private String resultCode;
    /**
     * Once true, the presenter sends digits to the confirmation entry; the model itself only ever
     * sets it to true, so the first entry keeps its last value.
     */
    private Boolean verified;
    /**
     * Used only in change mode: true after the stored PIN was entered correctly, so the next four
     * digits are taken as the new PIN.
     */
    private Boolean confirmed;
    private PinPresenter presenter;
    private Context context;

    public PinInputModel(Context context, PinPresenter presenter, boolean setupMode, boolean changeMode, boolean unlockMode) {
        this.resultCode = "";
        this.pinInput = "";
        this.confirmInput = "";
        this.confirmed = false;
        this.verified = false;

        this.context = context;
        this.presenter = presenter;
        this.setupMode = setupMode;
        this.changeMode = changeMode;
        this.unlockMode = unlockMode;
    }

    /**
     * Removing the stored PIN also turns the lock screen off, keeping both settings consistent.
     */
    private void clearStoredPin() {
        AppConfig.setSavedPassword(context, null);
        AppConfig.setAppLockScreenEnabled(context,false);
    }

    private String loadStoredPin() {
        return AppConfig.getSavedPassword(context);
    }

    /**
     * Saves the confirmation entry, which isPinMatching has just shown equal to the first entry,
     * and turns the lock on.
     */
    private void saveStoredPin() {
        AppConfig.setSavedPassword(context, getConfirmInput());
        AppConfig.setAppLockScreenEnabled(context,true);
    }

    public void backspace() {
        if (pinInput != null) {
            if (pinInput.length() > 0) {
                pinInput = pinInput.substring(0, pinInput.length() - 1);
            } else if (pinInput.length() == 1) {
                pinInput = "";
            }
        }
        presenter.updateLength();
    }

    public void backspaceConfirm() {
        if (confirmInput != null) {
            if (confirmInput.length() > 0) {
                confirmInput = confirmInput.substring(0, confirmInput.length() - 1);
            } else if (confirmInput.length() == 1) {
                confirmInput = "";
            }
        }
        presenter.updateLength();
    }

    public Boolean getVerified() {
        return verified;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    public String getPinInput() {
        return pinInput;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getConfirmInput() {
        return confirmInput;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Digits past four are ignored, but the completion check below runs on every call once the
     * entry holds four characters.
     */
    public void appendDigit(String digit) {
        if (pinInput.length() < 4) {
            pinInput = getPinInput();
            pinInput += digit;
            presenter.updateLength();
        }
        if (pinInput.length() == 4) {
            if (unlockMode) {

                // A failed match locks input, empties the entry and shows message "3", so the user
                // starts the four digits again.
                if (pinInput.equalsIgnoreCase(loadStoredPin())) {
                    presenter.notifySuccess();
                } else {
                    presenter.lock();
                    pinInput = "";
                    presenter.showMessage("3");
                }

            } else if (changeMode) {
                // Change mode takes two first entries: with stored 1234, typing 1234 sets
                // confirmed and clears the entry; the next four digits, say 5678, set verified, so
                // the confirmation must repeat 5678.
                if (!getConfirmed()) {
                    if (pinInput.equalsIgnoreCase(loadStoredPin())) {
                        presenter.lock();
                        presenter.showMessage("4");
                        pinInput = "";
                        setConfirmed(true);

                    } else {
                        presenter.lock();
                        pinInput = "";
                        presenter.showMessage("3");
                    }
                } else {
                    presenter.lock();
                    presenter.showMessage("2");
                    setVerified(true);
                }
            } else if (setupMode) {
                // In setup mode, entering the stored PIN removes it and disables the lock,
                // reporting result code "3".
                if (pinInput.equalsIgnoreCase(loadStoredPin())) {
                    clearStoredPin();
                    setResultCode("3");
                    presenter.showResultCode();
                    presenter.notifySuccess();
                } else {
                    presenter.lock();
                    pinInput = "";
                    presenter.showMessage("3");
                }
            } else {
                // With no mode set, any four digits are accepted as the new PIN and the
                // confirmation entry begins.
                setVerified(true);
                presenter.lock();
                presenter.showMessage("2");
            }
        }
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void appendConfirmDigit(String digit) {
        if (confirmInput.length() < 4) {
            confirmInput = getConfirmInput();
            confirmInput += digit;
            presenter.updateLength();
        }
        // Matching is checked only at four characters; a mismatch clears just the confirmation, so
        // the first entry stays the target.
        if (confirmInput.length() == 4) {
            if (isPinMatching()) {
                saveStoredPin();
                if (changeMode) {
                    setResultCode("2");
                } else {
                    setResultCode("1");
                }
                presenter.showResultCode();
                presenter.notifySuccess();
            } else {
                presenter.lock();
                confirmInput = "";
                presenter.showMessage("3");
            }
        }
    }

    public boolean isPinMatching() {
        return getPinInput().equalsIgnoreCase(getConfirmInput());
    }
}
