/*
 * Contract a screen implements so a controller can clear it, push consultants, schedules,
 * categories and articles to display, and read or replace two held collections: a String-keyed map
 * of EmptyStub entries and a list of CounselorComment items.
 */
package synorio.mindcafe.ui.view.counselor.callback;

import synorio.mindcafe.volley.counseling.ArticleContent;
import synorio.mindcafe.volley.counseling.CounselorComment;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.UserProfile;
import synorio.mindcafe.volley.response.EducationListResponse;

import java.util.List;
import java.util.Map;

public interface CounselorListView {
    Map<String, EmptyStub> getCounselorMap();

    void clearData();

    void showConsultants(Map<String, CounselorProfile> map);

    void showSchedules(Map<String, UserProfile> map);

    void showCategories(List<EducationListResponse.Education> list);

    void showCounselorList(List<ArticleContent> list);

    List<CounselorComment> getCounselorList();

    void setCounselorMap(Map<String, EmptyStub> map);

    void setCounselorList(List<CounselorComment> list);
}
