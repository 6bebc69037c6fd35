package synorio.mindcafe.ui.view.counselor.callback;

import synorio.mindcafe.volley.response.StoryFeedResponse;

import java.util.Map;

/**
 * The setters take boxed values, so null can arrive and must be checked before unboxing.
 */
public interface CounselorProfileView {
    void bindItem(StoryFeedResponse storyFeedResponse);

    String getId();

    String getName();

    int getPosition();

    String getRegistererId();

    void onCancel();

    void hideLoading();

    void setCount(Integer num);

    void setFavorite(Boolean bool);

    void setIndex(Integer num);

    void setLimit(Integer num);

    void setRating(Integer num);

    void showParams(Map<String, String> map, String[] strArr);
}
