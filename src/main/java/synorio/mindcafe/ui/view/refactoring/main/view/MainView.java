/*
 * Declares the callbacks a main screen implements to show progress, self-diagnosis,
 * translated-name lists, a single document, and message or error text.
 */
package synorio.mindcafe.ui.view.refactoring.main.view;

import synorio.mindcafe.volley.counseling.DocumentInfo;
import synorio.mindcafe.volley.counseling.TranslatedName;

import java.util.List;

public interface MainView {
    void setProgressVisible(boolean isVisible);

    void showSelfDiagnosis();

    void showItems(List<TranslatedName> results);

    void showItem(DocumentInfo result);

    void showMessage(String message);

    void showError(String error);
}
