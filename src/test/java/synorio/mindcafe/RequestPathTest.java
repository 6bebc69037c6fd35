/*
 * Sends a category request through the app's shared request queue to the stub server and checks
 * that the success listener gets a non-empty category list. The listener only stores the response,
 * and the test thread polls for it with waitUntil, so the assertion runs only after the answer has
 * arrived.
 */
package synorio.mindcafe;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CategoryRequest;
import synorio.mindcafe.volley.response.CategoryListResponse;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A request goes through the app's queue to the server and back. (The start is login/StartTest;
 * the re-login on UserNotIdentifiedException is login/ReloginTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest extends AppTestBase {

    @Test
    public void aRequestReachesTheServerAndItsAnswerTheListener() throws Exception {
        // Hands the response from the listener over to the test thread; it stays null until
        // handleResponse runs, and waitUntil polls for exactly that.
        AtomicReference<CategoryListResponse> categories = new AtomicReference<>();
        RequestQueueHolder.getInstance(app).addToRequestQueue(CategoryRequest.newCategoryRequest(app, null,
                new AbstractCustomSuccessListener<CategoryListResponse>() {
                    @Override
                    protected void handleResponse(CategoryListResponse response) {
                        categories.set(response);
                    }
                }, new ApiErrorListener() {
                }));
        waitUntil(() -> categories.get() != null);
        assertFalse(categories.get().categories.isEmpty());
    }
}
