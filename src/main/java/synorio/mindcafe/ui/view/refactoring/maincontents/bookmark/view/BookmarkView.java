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
 * Receives the data the presenter loaded. The controller writes into the maps from getEditedItems
 * and getItemDetails directly, so both must return mutable, non-null maps once items are shown.
 */
public interface BookmarkView {
    Map<String, EmptyStub> getEditedItems();
    Map<String, CounselingPost> getItemDetails();

    void setItems(List<StoryReference> items);
    void clearItems();
    void setFolders(Map<String, CounselorProfile> folders);
    void setGroups(Map<String, UserProfile> groups);
    void setTags(Map<String, TranslatedName> tags);

    List<StoryReference> getItems();

    void setEditedItems(Map<String, EmptyStub> editedItems);
    void setItemDetails(Map<String, CounselingPost> itemDetails);

    /**
     * index is a position in the list returned by getItems.
     */
    void removeItem(int index);
    void setCollections(Map<String, EmptyMarker> collections);
}
