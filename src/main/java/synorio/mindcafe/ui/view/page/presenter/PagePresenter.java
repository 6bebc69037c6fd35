/*
 * Fetches the open post-it theme, then pages of post-its filtered by it, and sends per-item
 * commands whose replies add or remove an item's tag entry, reporting every result to a
 * PageController. loadSummary requests the themes; its ReloadListener stores the first theme's id
 * in categories and calls reload. The PageListener started by reload then replaces items and the
 * three maps, advances the paging cursor (pageToken, pageId) and asks the view to refresh. Each
 * success listener casts context to Activity and applies its result on the UI thread, while the
 * error listeners clear loading directly.
 */
package synorio.mindcafe.ui.view.page.presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.page.view.PageController;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.PostitThemesRequest;
import synorio.mindcafe.volley.request.PostitsRequest;
import synorio.mindcafe.volley.request.RoomAgreeBoardRequest;
import synorio.mindcafe.volley.response.AgreeRateResponse;
import synorio.mindcafe.volley.response.PostitListResponse;
import synorio.mindcafe.volley.response.PostitThemesResponse;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.EventPeriod;
import synorio.mindcafe.volley.counseling.PostItNote;
import synorio.mindcafe.volley.counseling.UserProfile;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagePresenter {
    /**
     * Holds the last page returned; each successful page response replaces it wholesale rather
     * than appending to it.
     */
    List<PostItNote> items = new ArrayList<>();
    Context context;
    PageController view;
    /**
     * Tag ids sent with page requests. This stays null until a theme response supplies the first
     * open theme's id, and reload sends nothing while both this and category are null.
     */
    String[] categories;
    /**
     * optionMap, tagMap and sortMap are each replaced only when the matching response field is
     * non-null, so a field missing from a response keeps the previous map.
     */
    Map<String, EventPeriod> optionMap = new HashMap<>();
    Map<String, EmptyStub> tagMap = new HashMap<>();
    Map<String, UserProfile> sortMap = new HashMap<>();
    /**
     * Paging cursor, sent as page and rating time. Both values are cleared for a fresh load and
     * are set from nextPage and nextRt only when those are non-null.
     */
    private String pageToken;
    private Long pageId;
    /**
     * Set by reload or loadSummary. A page response, an error, or a theme reply with errors or no
     * themes clears it.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    private RequestQueue requestQueue;
    /**
     * Applied to page and theme requests; sendCommand does not set it on its request.
     */
    private CustomRetryPolicy headerFactory;
    /**
     * Most recent page request, kept so that the next reload can cancel it while it is still
     * loading.
     */
    private Request<PostitListResponse> pageRequest;
    /**
     * Optional user id filter from the three-argument constructor; it stays null with the
     * two-argument one.
     */
    private String category = null;

    public PagePresenter(Context context, PageController view) {
        this.context = context;
        this.view = view;
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
        this.headerFactory = new CustomRetryPolicy();
    }

    public PagePresenter(Context context, PageController view, String category) {
        this.context = context;
        this.view = view;
        this.category = category;
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
        this.headerFactory = new CustomRetryPolicy();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getPageToken() {
        return pageToken;
    }

    public Map<String, EmptyStub> getTagMap() {
        return tagMap;
    }

    public List<PostItNote> getItems() {
        return items;
    }

    public Map<String, EventPeriod> getOptionMap() {
        return optionMap;
    }

    public Long getPageId() {
        return pageId;
    }

    public Map<String, UserProfile> getSortMap() {
        return sortMap;
    }

    /**
     * Sends the command for one item and does not touch loading. The reply reaches the view
     * through ActionListener, and a failure goes only to the base error handling.
     */
    public void sendCommand(final String id, final String action) {
        final String agree = "20";
        RoomAgreeBoardRequest login = new RoomAgreeBoardRequest(context, agree,
                id, action,
                new ActionListener(id, action),
                new ActionErrorListener(), null);
        requestQueue.add(login);
    }

    /**
     * Keeps the item id (name) and the action (channel) so the reply is applied to the same item.
     */
    class ActionListener extends AbstractCustomSuccessListener<AgreeRateResponse> {
        String name;
        String channel;

        private ActionListener(String name, String channel) {
            this.name = name;
            this.channel = channel;
        }

        @Override
        protected void handleResponse(final AgreeRateResponse response) throws BreakException {

            if (context != null) {
                // context must be an Activity; any other Context makes this cast throw
                // ClassCastException.
                Activity activity = (Activity) context;
                ActionResponseRunnable input = new ActionResponseRunnable();
                input.withResponse(response);
                activity.runOnUiThread(input);

            }
        }

        class ActionResponseRunnable implements Runnable {
            AgreeRateResponse response;

            final Runnable withResponse(AgreeRateResponse response) {
                this.response = response;
                return this;
            }

            public void run() {
                if (response != null) {
                    // An errYn of y, in either case, marks a failed command: errMsg is shown and
                    // the view is not updated.
                    if (response.errYn != null
                            && response.errYn.equalsIgnoreCase("y")) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();
                    } else {

                        // An action of y adds the item's tag entry and any other action removes
                        // it. agreeNum must parse as a decimal int, for example "12" becomes 12,
                        // otherwise parseInt throws NumberFormatException.
                        if (channel.equalsIgnoreCase("y")) {
                            view.addItem(name, Integer.parseInt(response.agreeNum));
                        } else {
                            view.removeItem(name, Integer.parseInt(response.agreeNum));
                        }
                    }
                }

            }
        }
    }

    /**
     * With reload true the fetch restarts from the first page; with false it continues from the
     * stored cursor.
     */
    public void reload(boolean reload) {
        if (reload) {
            setPageToken(null);
            setPageId(null);
        }

        // Only a request still marked as loading is cancelled, so a finished request is left
        // alone.
        if (pageRequest != null && isLoading()) {
            pageRequest.cancel();
        }
        setLoading(true);
        PostitsRequest.PostitsParams params = new PostitsRequest.PostitsParams();

        if (category != null) {
            params.setUserIds(new String[] { category });
        }

        // Page size is fixed at 20. The cursor is passed as it stands, and null for both values
        // asks for the first page.
        params.setTagIds(categories);
        params.setCount(20);
        params.setPage(getPageToken());
        params.setRatingTime(getPageId());

        Request<PostitListResponse> request = PostitsRequest.createPostitsRequest(context, params, new PageListener(),
                new PageErrorListener());
        request.setRetryPolicy(headerFactory);

        // The request is queued if a theme id is known, or if only a user id is set. For example,
        // category "u1" with categories null sends a user-only page request. With both null,
        // nothing is sent: loading is cleared and the view refreshes with the data already held.
        if (category != null && categories == null) {
            requestQueue.add(request);
            pageRequest = request;
        } else if (categories != null) {
            requestQueue.add(request);
            pageRequest = request;
        } else {
            setLoading(false);
            view.refresh();
        }
    }

    /**
     * Clears the cursor whatever reload is, so the page fetched after the theme reply starts from
     * the first page either way. The reload flag is only handed on to reload().
     */
    public void loadSummary(boolean reload) {
        setPageToken(null);
        setPageId(null);
        setLoading(true);
        PostitThemesRequest.PostitThemesParams params = new PostitThemesRequest.PostitThemesParams();
        // Asks only for open themes.
        params.setOpen(true);
        Request<PostitThemesResponse> request =
                PostitThemesRequest.createPostitThemesRequest(context, params, new ReloadListener(reload),
                        new SummaryErrorListener());
        request.setRetryPolicy(headerFactory);
        requestQueue.add(request);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    /**
     * Carries the reload flag from loadSummary to the page request that the theme reply starts.
     */
    class ReloadListener extends AbstractCustomSuccessListener<PostitThemesResponse> {

        boolean reload;

        private ReloadListener(boolean reload) {
            this.reload = reload;
        }

        @Override
        protected void handleResponse(final PostitThemesResponse response) throws BreakException {

            if (context != null) {
                Activity activity = (Activity) context;
                OptionResponseRunnable input = new OptionResponseRunnable();
                input.withResponse(response);
                activity.runOnUiThread(input);

            }
        }

        class OptionResponseRunnable implements Runnable {
            PostitThemesResponse response;

            final Runnable withResponse(PostitThemesResponse response) {
                this.response = response;
                return this;
            }

            public void run() {
                // A null response changes nothing, and loading stays set.
                if (response != null) {
                    if (response.errors != null
                            && !response.errors.isEmpty()) {
                        // Errors end the load here because no page request follows.
                        setLoading(false);
                        Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.postitThemes != null && !response.postitThemes.isEmpty()) {
                            // Only the first theme is shown and used as the tag filter. loading
                            // stays true because reload goes on to start the page request.
                            view.showOption(response.postitThemes.get(0));

                            categories = new String[] { response.postitThemes.get(0).id };

                            reload(reload);
                        } else {
                            // With no open theme, the view is given null and no page request is
                            // made.
                            setLoading(false);
                            view.showOption(null);
                        }
                    }
                }

            }
        }
    }

    class PageListener extends AbstractCustomSuccessListener<PostitListResponse> {

        private PageListener() {
        }

        @Override
        protected void handleResponse(final PostitListResponse response) throws BreakException {

            if (context != null) {
                Activity activity = (Activity) context;
                PageResponseRunnable input = new PageResponseRunnable();
                input.withResponse(response);
                activity.runOnUiThread(input);

            }
        }

        class PageResponseRunnable implements Runnable {
            PostitListResponse response;

            final Runnable withResponse(PostitListResponse response) {
                this.response = response;
                return this;
            }

            public void run() {
                if (response != null) {
                    // An error response shows only its first message and keeps the current items,
                    // maps and cursor.
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    } else {

                        if (response.postits != null) {
                            items = response.postits;
                        }

                        if (response.postitIdEmpathyMap != null) {
                            tagMap = response.postitIdEmpathyMap;
                        }

                        if (response.postitThemeIdMap != null) {
                            optionMap = response.postitThemeIdMap;
                        }

                        if (response.userIdMap != null) {
                            sortMap = response.userIdMap;
                        }

                        // A null nextPage or nextRt leaves the previous cursor value in place.
                        if (response.nextPage != null) {
                            setPageToken(response.nextPage);
                        }

                        if (response.nextRt != null) {
                            setPageId(response.nextRt);
                        }

                        // refresh copies the new data into the store and updates the screen.
                        view.refresh();
                    }
                }

                // Cleared on every path, including null and error responses, so a later reload
                // does not cancel a request that has already finished.
                loading = false;
            }

        }
    }

    /**
     * Page and theme failures clear loading after the base error handling runs.
     */
    private class PageErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            setLoading(false);
        }
    }

    private class SummaryErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            setLoading(false);
        }
    }

    /**
     * A command failure needs no state reset because sendCommand never sets loading.
     */
    private class ActionErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }
}
