/*
 * Contract for a counselor list screen: the presenter toggles its loading state and clears, reads
 * or replaces its items.
 */
package synorio.mindcafe.ui.view.counselor.contract;

import synorio.mindcafe.volley.counseling.CounselorProfile;

import java.util.List;

public interface CounselorListView {
    void setLoading(Boolean loading);
    void clearItems();
    List<CounselorProfile> getItems();

    void setItems(List<CounselorProfile> counselors);
}
