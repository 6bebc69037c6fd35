/*
 * Fetches a profile through a strict MeRequest on the shared Volley queue and, on the UI thread,
 * passes it to a ProfilePresenter or shows the response's first error as a toast. Each load call
 * queues a new request with its own listeners. Network failures go only to the base
 * ApiErrorListener handling, so the presenter hears nothing then.
 */
package synorio.mindcafe.ui.view.screen.tab.myspace.loader;

import android.content.Context;
import android.widget.Toast;

import synorio.mindcafe.ui.view.myspace.presenter.ProfilePresenter;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.MeRequest;
import synorio.mindcafe.volley.response.AuthStatusResponse;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class ItemLoader {
    Context context;
    ProfilePresenter view;
    private com.android.volley.RequestQueue requestQueue;

    public ItemLoader(Context context, ProfilePresenter view) {
        this.context = context;
        this.view = view;
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
    }


    public void load() {
        MeRequest.MeParams params = new MeRequest.MeParams();
        params.setStrict(true);
        Request<AuthStatusResponse> request = MeRequest.create(context, params, new ItemSuccessListener(), new ItemErrorListener());
        // The custom retry policy replaces Volley's default timeout and retry settings for this
        // request.
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    private class ItemErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    class ItemSuccessListener extends AbstractCustomSuccessListener<AuthStatusResponse> {
        private ItemSuccessListener() {
        }

        @Override
        protected void handleResponse(AuthStatusResponse response) {
            if (context != null) {
                // The context must be a MainActivity; the cast is what lets the result move onto
                // the UI thread.
                MainActivity activity = (MainActivity) context;
                ItemLoader.ItemSuccessListener.ItemResultPoster poster = new ItemLoader.ItemSuccessListener.ItemResultPoster();
                poster.setResponse(response);
                activity.runOnUiThread(poster);
            }
        }


        class ItemResultPoster implements Runnable {
            AuthStatusResponse response;

            /**
             * Returns this so setting the response and posting can be chained.
             */
            final Runnable setResponse(AuthStatusResponse res) {
                this.response = res;
                return this;
            }

            @Override
            public void run() {

                if (response != null) {
                    // Only the first error is shown, and a response with errors is never bound,
                    // even if it also carries a profile.
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(context, response.errors.get(0).getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {


                        if (response.me != null) {
                            view.bindProfile(response.me);
                        }

                    }
                }
            }
        }
    }

}
