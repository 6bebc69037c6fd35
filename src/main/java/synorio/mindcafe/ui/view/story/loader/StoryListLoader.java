/*
 * Fetches pages of notices through a shared Volley queue and uses the category string as a page
 * cursor. An empty cursor asks for the first page, any other value is sent as the page parameter,
 * and "0" means the server reported no further page. load sends the request, SuccessListener moves
 * the response onto MainActivity's UI thread, and ResponseUpdater stores the page, advances or
 * closes the cursor and notifies the presenter. The loading flag is set in load and cleared by the
 * error listener or at the end of ResponseUpdater.run.
 */
package synorio.mindcafe.ui.view.story.loader;

import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.screen.notice.presenter.ContentPresenter;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.NoticesRequest;
import synorio.mindcafe.volley.response.NoticesResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class StoryListLoader {
    /**
     * Holds only the latest page: each successful response replaces it, and it becomes null once
     * the last page has been seen.
     */
    private List<NoticesResponse.Notice> items = new ArrayList<>();
    private RequestQueue requestQueue;
    Context context;
    ContentPresenter listener;
    private boolean loading;
    private String category = "";
    private Request<NoticesResponse> request;


    public StoryListLoader(Context context, ContentPresenter listener) {
        this.context = context;
        this.listener = listener;
        // The queue comes from the holder for this context rather than being created per loader.
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
    }

    public boolean isLoading() {
        return loading;
    }

    public List<NoticesResponse.Notice> getItems() {
        return items;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Passing true resets the cursor so the first page is fetched again; with the cursor at "0" no
     * request is made and the presenter is only asked to refresh its view.
     */
    public void load(boolean reloadWhenCategoryIsEmpty) {
        if (reloadWhenCategoryIsEmpty) setCategory("");
        // "0" marks that the last page has already been loaded
        if (!getCategory().equalsIgnoreCase("0")) {
            // Only a request still marked loading is cancelled, so a finished one is left alone
            // and at most one fetch is pending.
            if ((request != null) && isLoading()) {
                request.cancel(); // Cancel the previous request if it is still loading
            }
            setLoading(true);
            NoticesRequest.NoticesParams noticesParams = new NoticesRequest.NoticesParams();
            // An empty cursor leaves page unset, which is how the first page is requested.
            if (!getCategory().equalsIgnoreCase("")) noticesParams.setPage(getCategory());
            request = NoticesRequest.create(context, noticesParams, new SuccessListener(), new ErrorListener());
            request.setRetryPolicy(new DefaultRetryPolicy());
            requestQueue.add(request);
        } else {
            listener.refreshView();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setItems(List<NoticesResponse.Notice> items) {
        this.items = items;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private class ErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The base listener handles the error first; clearing the flag afterwards lets the
            // next load run without cancelling anything.
            super.onErrorResponse(error);
            setLoading(false);
        }
    }

    class SuccessListener extends AbstractCustomSuccessListener<NoticesResponse> {

        private SuccessListener() {}

        @Override
        protected void handleResponse(NoticesResponse response) throws BreakException {
            // context must be a MainActivity, or the cast throws; when context is null nothing is
            // posted and loading stays true.
            if (context != null) {
                ((MainActivity) context).runOnUiThread(new ResponseUpdater().setResponse(response));
            }
        }

        class ResponseUpdater implements Runnable {
            NoticesResponse response;

            /**
             * Stores the response and returns this instance, so a filled-in Runnable can be passed
             * straight to runOnUiThread.
             */
            final Runnable setResponse(NoticesResponse response) {
                this.response = response;
                return this;
            }

            @Override
            public void run() {
                if (response != null) {
                    // An error flag of "y" in any case only shows errMsg in a toast; items, cursor
                    // and presenter are left untouched.
                    if ((response.errYn != null) && response.errYn.equalsIgnoreCase("y")) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.notices != null) setItems(response.notices);
                        // If the cursor is "" and the server sends nextPage "2", the cursor
                        // becomes "2"; if a later response sends "2" again, it equals the cursor,
                        // so the cursor becomes "0" and items null, and further loads stop
                        // fetching.
                        if (response.nextPage != null) {
                            if (response.nextPage.equalsIgnoreCase(getCategory())) {
                                setCategory("0");
                                setItems(null);
                            } else setCategory(response.nextPage);
                        }
                        listener.onResume();
                    }
                }
                // Runs for null and error responses too, so the flag never stays set once a
                // response has arrived here.
                setLoading(false);   // Finish loading
            }
        }
    }
}
