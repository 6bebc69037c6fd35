/*
 * Receives a loaded comment page with two string-keyed maps that accompany it, and returns the
 * comment list it currently displays.
 */
package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

import synorio.mindcafe.volley.counseling.CounselorComment;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.util.List;
import java.util.Map;

public interface ResultView {
    void showItems(List<CounselorComment> items);
    void showAttachments(Map<String, EmptyStub> attachments);
    void showExtras(Map<String, UserProfile> extras);
    List<CounselorComment> getItems();
}
