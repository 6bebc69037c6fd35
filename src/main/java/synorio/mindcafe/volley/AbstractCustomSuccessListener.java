/*
 * Volley success listener that runs a fixed pipeline for every response: shared error handling,
 * then the subclass's handleResponse, then re-queuing a parent request. A BreakException from
 * either of the first two steps silently skips the remaining ones.
 */
package synorio.mindcafe.volley;

import synorio.mindcafe.volley.response.BaseResponse;

import com.android.volley.Response;

public abstract class AbstractCustomSuccessListener<T extends BaseResponse> extends BaseApiHandler
        implements Response.Listener<T> {

    @Override
    public final void onResponse(T response) {
        try {
            handleErrors(response.errors);
            handleResponse(response);
            onResponseHandled();
        } catch (AbstractCustomSuccessListener.BreakException e) {
            // finish the request.. don't do anything..
        }
    }

    /**
     * BaseApiHandler's re-login passes the original request as the login request's parent, so a
     * successful login re-sends it here.
     */
    protected void onResponseHandled() {
        if (this.getRequest() != null && this.getRequest()
                .getParent() != null) {
            this.getRequest()
                    .getParent()
                    .addToQueue();
        }
    }

    protected abstract void handleResponse(T response) throws BreakException;

    /**
     * Checked exception used only to stop onResponse's pipeline early.
     */
    public static class BreakException extends Exception {
    }
}
