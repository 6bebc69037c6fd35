package synorio.mindcafe.volley.policy;

import com.android.volley.DefaultRetryPolicy;

/**
 * The retry policy that the app's requests are given: a ten-second timeout, no retry.
 */
public class CustomRetryPolicy extends DefaultRetryPolicy {
    public CustomRetryPolicy() {
        super(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
