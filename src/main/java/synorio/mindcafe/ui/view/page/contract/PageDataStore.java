/*
 * Holds the post-it list and its lookup maps, which PageController fills from PagePresenter on
 * every refresh. clearState empties it on a reload, and the map from getTagMap is edited in place
 * as items are marked or unmarked.
 */
package synorio.mindcafe.ui.view.page.contract;

import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.EventPeriod;
import synorio.mindcafe.volley.counseling.PostItNote;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.util.List;
import java.util.Map;

public interface PageDataStore {

    Map<String, EmptyStub> getTagMap();

    void setSortMap(Map<String, UserProfile> userIdMap);

    void setItems(List<PostItNote> items);

    void clearState();

    void setOptionMap(Map<String, EventPeriod> postitThemeIdMap);

    void setTagMap(Map<String, EmptyStub> postitIdEmpathyMap);

    List<PostItNote> getItems();

}
