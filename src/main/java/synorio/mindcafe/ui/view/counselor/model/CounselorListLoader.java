/*
 * Fetches counselor pages from the server with Volley and hands each result to the presenter. load
 * builds a request from the filter flags plus a set of paging cursor fields, queues it, and keeps
 * it so a later load can cancel it. The success listener moves to the UI thread, stores the
 * returned page and any new cursor values, then calls presenter.publishResult. Request failures,
 * server errors and null responses end in presenter.finishLoading instead. The loading flag is set
 * to true when a load starts and back to false when either listener finishes.
 */
package synorio.mindcafe.ui.view.counselor.model;

import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.counselor.presenter.CounselorPresenter;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CounselorsRequest;
import synorio.mindcafe.volley.response.CounselorListResponse;
import synorio.mindcafe.volley.counseling.CounselorProfile;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class CounselorListLoader {
    /**
     * Holds only the latest page. A successful response replaces this list rather than appending
     * to it, and a refreshing load empties it first.
     */
    List<CounselorProfile> counselors = new ArrayList<>();
    Context context;
    private RequestQueue requestQueue;
    /**
     * The cursor fields from here down to category are filled from the last response's next values
     * and sent back on the next load. A refresh clears them all so that the first page is
     * requested.
     */
    private Long maxId;

    private String keyword;
    private Long sinceId;
    private Long fromId;
    private String nextPageKey;
    private String area;
    private Long userId;
    private String tag;

    /**
     * Null until the first load, so isLoading can return null. Any caller that unboxes it must
     * know a load has already started.
     */
    private Boolean loading;
    private Integer category;

    public void setMaxId(Long maxId) {
        this.maxId = maxId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSinceId(Long sinceId) {
        this.sinceId = sinceId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public void setNextPageKey(String nextPageKey) {
        this.nextPageKey = nextPageKey;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    CounselorPresenter presenter;
    final void setLoading(Boolean loading){
        this.loading = loading;
    }

    /**
     * The last queued request, kept so the next load can cancel it while it is still in flight.
     */
    private Request<CounselorListResponse> request;


    /**
     * When a response arrives, context is cast to MainActivity, so it must be that activity.
     */
    public CounselorListLoader(Context context, CounselorPresenter presenter) {
        this.context = context;
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();

        this.presenter = presenter;
    }

    public synchronized List<CounselorProfile> getCounselors() {
        return counselors;
    }

    public Boolean isLoading() {
        return loading;
    }

    public Long getMaxId() {
        return maxId;
    }

    public String getKeyword() {
        return keyword;
    }


    public Long getSinceId() {
        return sinceId;
    }

    public Long getFromId() {
        return fromId;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public String getArea() {
        return area;
    }

    public Long getUserId() {
        return userId;
    }

    public String getTag() {
        return tag;
    }

    public Integer getCategory() {
        return category;
    }


    /**
     * With refreshing true, the cursors and the list are cleared before the request. The three
     * filter flags must not be null, because they are negated and so unboxed.
     */
    public void load(boolean refreshing, String queryUrl, Boolean isGroup, Boolean verifiedCounselor, Boolean topLevelCounselor, Boolean teamCounselor, List<String> allAvailableGroupIds){
        if (refreshing) {
            setNextPageKey(null);
            setUserId(null);
            setFromId(null);
            setKeyword(null);
            setSinceId(null);
            setMaxId(null);
            setCategory(null);
            setArea(null);
            setTag(null);
            counselors.clear();
        }

        // request is checked first, so isLoading, which is still null before the first load, is
        // never unboxed then. Cancelling keeps an older in-flight response from being applied
        // after the new one.
        if (request != null && isLoading()) {
            request.cancel();
        }

        setLoading(true);

        CounselorsRequest.CounselorsParams params = new CounselorsRequest.CounselorsParams();
        params.setQuery(queryUrl);

        // only send the filters when they are switched on
        Boolean verified = !verifiedCounselor ? null : verifiedCounselor;
        // Example: teamCounselor false gives team null, and teamCounselor true gives team true.
        Boolean team = !teamCounselor ? null : teamCounselor;
        Boolean topLevel = !topLevelCounselor ? null : topLevelCounselor;

        params.setVerifiedCounselor(verified);
        params.setTeamCounselor(team);
        params.setTopLevelCounselor(topLevel);
        // counselorOr, recommended and isPro are sent as true on every load, whatever the
        // arguments.
        params.setCounselorOr(true);

        params.setGroup(isGroup);
        // Each cursor getter feeds the request parameter it is paired with here. After a refresh
        // all are null; otherwise they carry the values saved from the last successful response.
        params.setPage(getNextPageKey());
        params.setResponseTime(getUserId());
        params.setLastUpdateTime(getFromId());
        params.setSortCode(getCategory());
        params.setCccaPeriod(getKeyword());
        params.setCccaRatingTime(getSinceId());
        params.setCccaLastUpdateTime(getMaxId());
        params.setRecommended(true);
        params.setReplyPolicy(getArea());
        params.setReviewValue(getTag());
        params.setIsPro(true);

        // Page size is fixed at 20 counselors per request.
        params.setLimit(20);
        Request<CounselorListResponse> request = CounselorsRequest.createCounselorsRequest(context, params,
                allAvailableGroupIds,
                new CounselorSuccessListener(refreshing),
                new CounselorErrorListener());

        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
        // The field is updated only after queueing, so the next load's cancel targets this
        // request.
        this.request = request;
    }


        /**
         * On a network failure the loading flag is cleared and the presenter hides its progress.
         * The list and cursors are untouched, so the next load asks for the same page again.
         */
        private class CounselorErrorListener extends ApiErrorListener {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                presenter.finishLoading();
            }
        }

        /**
         * refresh is captured per request, so publishResult learns whether this response belongs
         * to a refresh.
         */
        class CounselorSuccessListener extends AbstractCustomSuccessListener<CounselorListResponse> {
            boolean refresh;

            public CounselorSuccessListener(boolean refresh) {
                this.refresh = refresh;
            }

            @Override
            protected void handleResponse(CounselorListResponse response) throws BreakException {
                // List and view work is posted to the activity's UI thread. With a null context
                // the response is dropped and loading stays true; a context that is not a
                // MainActivity throws on the cast.
                if (context != null) {
                    MainActivity mainActivity = (MainActivity)context;
                    ResponseApplier applier = new ResponseApplier();
                    applier.setResponse(response);

                    mainActivity.runOnUiThread(applier);
                }
            }

            // things run only in UI thread
            class ResponseApplier implements Runnable {
                CounselorListResponse response;

                /**
                 * Returns itself so the response can be set and the runnable passed on in one
                 * expression.
                 */
                final Runnable setResponse(CounselorListResponse response) {
                    this.response = response;
                    return this;
                }

                @Override
                public void run() {
                    if (response != null) {
                        // Only the first server error is shown. The list and cursor are kept, and
                        // the presenter is told to finish loading.
                        if (response.errors != null && response.errors.size() > 0) {
                            Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                            presenter.finishLoading();
                        } else {
                            // The list reference is swapped for the response's list, so
                            // getCounselors afterwards returns this page only.
                            counselors = response.counselors;

                            // Each cursor is overwritten only when the server sends a non-null
                            // value. A missing next value keeps the previous one for the following
                            // load.
                            if (response.nextP != null) {
                                setNextPageKey(response.nextP);
                            }

                            if (response.nextRt != null) {
                                setUserId(response.nextRt);
                            }

                            if (response.nextLsut != null) {
                                setFromId(response.nextLsut);
                            }


                            if (response.nextSc != null) {
                                setCategory(response.nextSc);
                            }

                            if (response.nextCccaP != null) {
                                setKeyword(response.nextCccaP);
                            }

                            if (response.nextCccaRt != null) {
                                setSinceId(response.nextCccaRt);
                            }

                            if (response.nextCccaLsut != null) {
                                setMaxId(response.nextCccaLsut);
                            }

                            if (response.nextRp != null) {
                                setArea(response.nextRp);
                            }

                            if (response.nextRv != null) {
                                setTag(response.nextRv);
                            }

                            presenter.publishResult(refresh); //결과를 발행 -> view에 찍힘.
                        }
                    } else {
                        // A null response counts as a finished load with nothing to show.
                        presenter.finishLoading();
                    }

                    // Reached on every branch, and only after the presenter has been notified.
                    setLoading(false);
                }
           }
        }
    }
