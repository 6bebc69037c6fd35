package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.util.List;
import java.util.Map;

/**
 * Receives the data the presenter loaded. The controller writes into the maps from getLikes
 * and getStories directly, so both must return mutable, non-null maps once items are shown.
 */
public interface BookmarkView {
    Map<String, EmptyStub> getLikes();
    Map<String, CounselingPost> getStories();

    void setItems(List<StoryReference> items);
    void clearItems();
    void setCounselings(Map<String, CounselorProfile> counselings);
    void setUsers(Map<String, UserProfile> users);
    void setCategories(Map<String, TranslatedName> categories);

    List<StoryReference> getItems();

    void setLikes(Map<String, EmptyStub> likes);
    void setStories(Map<String, CounselingPost> stories);

    /**
     * index is a position in the list returned by getItems.
     */
    void removeItem(int index);
    void setCommentInfos(Map<String, EmptyMarker> commentInfos);
}
