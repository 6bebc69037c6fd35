/*
 * Loads pages of bookmarked stories through a Volley request queue, keeps the returned model, and
 * sends like and unlike requests. refresh builds a query from the stored page cursor and range
 * type, cancels a load still in flight and enqueues the new one. The success callbacks cast
 * context to Activity and move onto its UI thread. There a feed reply replaces the model and
 * cursor and calls controller.renderItems, and a like reply calls controller.markEdited or
 * unmarkEdited. The loading flag is set when a load is sent and cleared once its reply or error is
 * handled.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.controller.BookmarkController;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.BookmarkRequest2;
import synorio.mindcafe.volley.request.RoomAgreeRequest;
import synorio.mindcafe.volley.response.AgreeCountDetailResponse;
import synorio.mindcafe.volley.response.BookmarkFeedResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class BookmarkPresenter {
    // model
    Map<String, UserProfile> users;
    Map<String, EmptyMarker> commentInfos;
    /**
     * The next-page cursor: refresh sends it as the page, and a successful response replaces it
     * with nextP.
     */
    private String nextPage;
    /**
     * Sent with the page; replaced by nextRt from each successful reply and cleared on reset.
     */
    private Long nextRangeType;
    /**
     * Replaced wholesale by each successful page, not appended to.
     */
    List<StoryReference> items;
    Map<String, TranslatedName> categories;
    Map<String, EmptyStub> likes;
    Map<String, CounselorProfile> counselings;
    Map<String, CounselingPost> stories;
    /**
     * The last feed request enqueued, kept so a later refresh can cancel it while it is still
     * loading.
     */
    private Request<BookmarkFeedResponse> pendingRequest = null;
    Context context;
    Boolean loading = false;
    /**
     * Only stored here for the controller to read and set; the like error paths clear it.
     */
    private boolean editing = false;
    BookmarkController controller;
    private RequestQueue requestQueue;

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
    /**
     * context must be an Activity, because both success listeners cast it to one to reach the UI
     * thread.
     */
    public BookmarkPresenter(Context context, BookmarkController controller) {
        this.context = context;
        this.controller = controller;
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public synchronized void setUsers(Map<String, UserProfile> users) {
        this.users = users;
    }

    public void setNextRangeType(Long nextRangeType) {
        this.nextRangeType = nextRangeType;
    }
    public synchronized void setStories(Map<String, CounselingPost> stories) {
        this.stories = stories;
    }

    public void setCommentInfos(Map<String, EmptyMarker> commentInfos) {
        this.commentInfos = commentInfos;
    }

    public synchronized void setLikes(Map<String, EmptyStub> likes) {
        this.likes = likes;
    }

    public synchronized List<StoryReference> getItems() {
        return items;
    }

    public synchronized Map<String, TranslatedName> getCategories() {
        return categories;
    }

    public Map<String, CounselorProfile> getCounselings() {
        return counselings;
    }

    public Boolean isLoading() {
        return loading;
    }


    public boolean isEditing() {
        return editing;
    }


    public String getNextPage() {
        return nextPage;
    }

    public synchronized Map<String, UserProfile> getUsers() {
        return users;
    }

    public Long getNextRangeType() {
        return nextRangeType;
    }

    public synchronized Map<String, CounselingPost> getStories() {
        return stories;
    }

    public synchronized Map<String, EmptyMarker> getCommentInfos() {
        return commentInfos;
    }

    public synchronized Map<String, EmptyStub> getLikes() {
        return likes;
    }
    /**
     * With reset, the model, page cursor and range type are cleared, so the query asks for the
     * first page. counselings is not cleared and stays until a reply brings a new map. Without
     * reset, the stored cursor fetches the next page.
     */
    public void refresh(boolean reset) {
        if (reset) {
            setItems(null);
            setStories(null);
            setCategories(null);
            setUsers(null);
            setLikes(null);
            setCommentInfos(null);
            setNextPage(null);
            setNextRangeType(null);
        }
        // A request is cancelled only while loading is still true; once its reply or error has
        // cleared the flag, the old reference is left alone.
        if (loading && pendingRequest != null) {
            pendingRequest.cancel();
        }
        loading = true;

        BookmarkRequest2.BookmarkQuery query = new BookmarkRequest2.BookmarkQuery();

        query.setPage(getNextPage());
        query.setRangeType(getNextRangeType());
        query.setCount(15);
        query.setContentInfo(true);

        Request<BookmarkFeedResponse> request = BookmarkRequest2.newBookmarkRequest(context, query, new RefreshSuccessListener(), new RefreshErrorListener());
        request.setRetryPolicy(new CustomRetryPolicy());
        // Stored before enqueueing so a refresh issued right after can cancel it.
        pendingRequest = request;
        requestQueue.add(request);
    }

    public void sendLike(String id, String flag) {
        // The flag goes both to the request and to the success listener, which later picks mark or
        // unmark from it; failures go to RequestErrorListener.
        RoomAgreeRequest roomAgreeRequest = new RoomAgreeRequest(context, "10", id, flag, new ActionSuccessListener(id, flag), new RequestErrorListener(), null);
        requestQueue.add(roomAgreeRequest);
    }

    public synchronized void setItems(List<StoryReference> items) {
        this.items = items;
    }

    public synchronized void setCategories(Map<String, TranslatedName> categories) {
        this.categories = categories;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    class RefreshSuccessListener extends AbstractCustomSuccessListener<BookmarkFeedResponse> {


        /**
         * The reply is handed to a runnable posted to the Activity's UI thread, where the model
         * fields are written.
         */
        @Override
        protected void handleResponse(BookmarkFeedResponse response)  {
            Activity activity = (Activity) context;
            RefreshSuccessRunnable runnable = new RefreshSuccessRunnable();
            activity.runOnUiThread(runnable.withResponse(response));
        }

        class RefreshSuccessRunnable implements Runnable {
            BookmarkFeedResponse response;
            /**
             * Stores the reply and returns the same runnable so it can be passed straight to
             * runOnUiThread.
             */
            final Runnable withResponse(BookmarkFeedResponse response) {
                this.response = response;
                return this;
            }
            @Override
            public void run() {
                if (response != null) {
                    // On server errors only the first message is shown; model and cursor stay as
                    // they were and nothing is rendered.
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Each part is replaced only when the reply carries it, so a missing map
                        // keeps the previous page's data.
                        if (response.bookmarks != null) {
                            items = response.bookmarks;
                        }
                        if (response.storyIdMap != null) {
                            stories = response.storyIdMap;
                        }
                        if (response.counselorIdMap != null) {
                            counselings = response.counselorIdMap;
                        }
                        if (response.categoryIdMap != null) {
                            categories = response.categoryIdMap;
                        }
                        if (response.userIdMap != null) {
                            users = response.userIdMap;
                        }
                        if (response.storyIdCommentMap != null) {
                            commentInfos = response.storyIdCommentMap;
                        }
                        if (response.storyIdEmpathyMap != null) {
                            likes = response.storyIdEmpathyMap;
                        }
                        // The cursor moves only when nextP is present; if a reply omits it, the
                        // next refresh asks for the same page again.
                        if (response.nextP != null) {
                            setNextPage(response.nextP);
                        }
                        if (response.nextRt != null) {
                            setNextRangeType(response.nextRt);
                        }
                        // Rendering runs before loading is cleared below, so isLoading still
                        // reports true during renderItems.
                        controller.renderItems();
                    }
                }
                // which means set loading to false
                loading = false;
            }
        }
    }

    /**
     * Clears loading after the shared error handling, leaving model and cursor unchanged so the
     * same page can be retried.
     */
    private class RefreshErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            loading = false;
        }
    }

    /**
     * Used for like requests: after the shared handling it ends the edit the like began.
     */
    private class RequestErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            setEditing(false);
        }

    }




    /**
     * Carries the story id and flag of one like request so the reply is applied to the right
     * story.
     */
    class ActionSuccessListener extends AbstractCustomSuccessListener<AgreeCountDetailResponse> {
        String id;
        String flag;

        @Override
        protected void handleResponse(AgreeCountDetailResponse response) throws AbstractCustomSuccessListener.BreakException {
            // Without a context there is no Activity to post to, so the reply is dropped.
            if (context != null) {
                Activity activity = (Activity) context;
                ActionSuccessRunnable runnable = new ActionSuccessRunnable();
                activity.runOnUiThread(runnable.withResponse(response));
            }
        }

        class ActionSuccessRunnable implements Runnable {

            AgreeCountDetailResponse response;

            final Runnable withResponse(AgreeCountDetailResponse response) {
                this.response = response;
                return this;
            }

            @Override
            public void run() {
                if (response != null) {
                    // A server error flag of "y", in any case, shows errMsg and ends editing
                    // without touching likes or counts.
                    if (response.errYn != null && response.errYn.equalsIgnoreCase("y")) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();
                        setEditing(false);
                    } else if (flag.equalsIgnoreCase("y")) {
                        controller.markEdited(id, this.response.agreeNum);
                    } else {
                        controller.unmarkEdited(id, this.response.agreeNum);
                    }
                }
            }
        }

        /**
         * Private, so only sendLike creates these.
         */
        private ActionSuccessListener(String id, String flag) {

            this.id = id;
            this.flag = flag;
        }
    }
}
