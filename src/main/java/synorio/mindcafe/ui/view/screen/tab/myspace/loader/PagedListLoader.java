/*
 * Loads one page of up to 20 comments for an optional category and hands the result to
 * SpacePresenter through refresh. Paging state comes from each response: nextP is sent back as the
 * page and nextRt as the range type on the next load, and load(true) clears both to start over.
 * Every successful response replaces the items list and both maps rather than appending, so the
 * getters return the latest page only. hasMore is true from load until a response or error
 * arrives, which is how a later load knows to cancel the pending request.
 */
package synorio.mindcafe.ui.view.screen.tab.myspace.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.myspace.presenter.SpacePresenter;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.counseling.CounselorComment;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.UserProfile;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.StoryCommentListRequest;
import synorio.mindcafe.volley.response.StoryCommentFeedResponse;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagedListLoader {
    private Request<StoryCommentFeedResponse> request;
    List<CounselorComment> items = new ArrayList<>();
    Map<String, EmptyStub> attachments = new HashMap<>();
    Map<String, UserProfile> extras = new HashMap<>();
    Context context;
    SpacePresenter view;
    /**
     * Null before the first load; set true by load and false by either listener.
     */
    private Boolean hasMore;
    private String category;
	private String keyword;
	private Long cursor;
    private com.android.volley.RequestQueue requestQueue;

    public PagedListLoader(Context context, SpacePresenter view, String category) {
        this.context = context;
        this.view = view;
        this.category = category;
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
    }

    public Map<String, EmptyStub> getAttachments() {
        return attachments;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public String getKeyword() {
        return keyword;
    }

    public Map<String, UserProfile> getExtras() {
        return extras;
    }

    public Long getCursor() {
        return cursor;
    }

    public List<CounselorComment> getItems() {
        return items;
    }

    /**
     * Callers read results through the getters after refresh, since each response swaps in new
     * collections and earlier references go stale.
     */
    public void load(boolean defer) {

        // Passing true discards the stored page tokens so the query asks for the first page.
        if (defer) {
            setKeyword(null);
            setCursor(null);
        }

        // Request is non-null only after a load, which also sets hasMore. The unboxing here
        // therefore never sees null. A still-pending earlier request is cancelled before it is
        // replaced.
        if (request != null && getHasMore()) {
            request.cancel();
        }
        StoryCommentListRequest.StoryCommentListQuery query = new StoryCommentListRequest.StoryCommentListQuery();
        query.setSize(20);
        query.setPage(getKeyword());
        query.setRangeType(getCursor());

        // A non-null category is sent as a one-element user ID array; null leaves that filter off
        // the query.
        if (category != null) {
            query.setRecommendUserIds(new String[]{category});
        }

        StoryCommentListRequest feedRequest = StoryCommentListRequest.newStoryCommentListRequest(context, query, new PagedSuccessListener(), new PagedErrorListener());
        requestQueue.add(feedRequest);

        // Kept so the next load can cancel it while hasMore is still true.
        request = feedRequest;
        setHasMore(true);
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCursor(Long cursor) {
        this.cursor = cursor;
    }

    private class PagedErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Clearing hasMore on failure stops the next load from cancelling a finished request.
            setHasMore(false);
        }
    }

    class PagedSuccessListener extends AbstractCustomSuccessListener<StoryCommentFeedResponse> {
        private PagedSuccessListener() {
        }

        @Override
        protected void handleResponse(StoryCommentFeedResponse response) throws BreakException {
            if (context != null) {
                // The context must be an Activity to post onto its UI thread.
                Activity activity = (Activity) context;
                PagedResultPoster poster = new PagedResultPoster();
                poster.setResponse(response);
                activity.runOnUiThread(poster);
            }
        }

        class PagedResultPoster implements Runnable {
            StoryCommentFeedResponse response;

            final Runnable setResponse(StoryCommentFeedResponse res) {
                this.response = res;
                return this;
            }

            @Override
            public void run() {

                if (response != null) {
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(context, response.errors.get(0).getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        if (response.storyCommentList != null) {
                            // A null list keeps the previous page; a present one becomes the
                            // items, each marked visible.
                            items = response.storyCommentList;
                            for(CounselorComment comment : items) {
                                comment.setVisible(true);
                            }
                        }

                        if (response.commentIdEmpathyMap != null) {
                            attachments = response.commentIdEmpathyMap;
                        }

                        if (response.userIdMap != null) {
                            extras = response.userIdMap;
                        }
                        // Tokens are stored even when null, e.g. a response with no nextP makes
                        // the next load send a null page, as load(true) would.
                        setKeyword(response.nextP);
                        setCursor(response.nextRt);

                        view.refresh();
                    }
                }
                // Runs for null, error and success responses alike, so hasMore always ends false
                // once a reply is handled.
                setHasMore(false);
            }
        }
    }
}
