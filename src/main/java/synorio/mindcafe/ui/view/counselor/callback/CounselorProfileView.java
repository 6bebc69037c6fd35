/*
 * Contract for a story detail screen: it binds a StoryFeedResponse, reports the current user,
 * registerer and nickname, and receives counts, the comment list, the commented state and
 * parameter updates.
 */
package synorio.mindcafe.ui.view.counselor.callback;

import synorio.mindcafe.volley.response.StoryFeedResponse;

import java.util.Map;

public interface CounselorProfileView {
    void bindItem(StoryFeedResponse storyFeedResponse);

    String getDisplayNickname();

    String getCurrentUserId();

    int getRegistererLevel();

    String getRegistererId();

    void clearCommentInput();

    void hideLoading();

    void showCommentList(Integer num);

    void setCommented(Boolean bool);

    void showRecommendCount(Integer num);

    void showEmpathyCount(Integer num);

    void showCommentCount(Integer num);

    void showParams(Map<String, String> map, String[] strArr);
}
