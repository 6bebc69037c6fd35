/*
 * Starts the two network loads for one counselor's profile screen and routes their results back
 * through the presenter. Both requests go onto the app's shared Volley queue with one retry policy
 * object. Each success listener posts a runnable onto the UI thread of the context, which must be
 * a CounselorProfileActivity for the cast to succeed. The rating map, count map and template list
 * are shared state: SummaryResponseRunnable replaces them from each summary response and then
 * reads them to compute its result. The error listeners add nothing to the base ApiErrorListener
 * handling.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.interactor;

import android.content.Context;

import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.presenter.CounselorProfilePresenter;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CounselorsRequest;
import synorio.mindcafe.volley.request.SaleTemplateSellersRequest;
import synorio.mindcafe.volley.response.CounselorListResponse;
import synorio.mindcafe.volley.response.SaleTemplatesResponse;
import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.SaleTemplate;
import synorio.mindcafe.volley.counseling.VoucherPrice;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounselorProfileInteractor {

    /**
     * These start empty rather than null, so the summary computation can iterate and look up even
     * when a response omits these fields. A response that omits one keeps whatever an earlier
     * response stored.
     */
    Map<String, VoucherPrice> ratingsById = new HashMap<>();
    Map<String, ProductQuantity> countsById = new HashMap<>();
    List<SaleTemplate> counselorList = new ArrayList<>();
    CounselorProfilePresenter presenter;

    Context context;

    private String counselorId;

    private RequestQueue requestQueue;

    private CustomRetryPolicy requestTag;

    /**
     * Results are delivered to the presenter passed here, but the presenter only reaches this
     * object once setInteractor is called on it separately.
     */
    public CounselorProfileInteractor(Context context, CounselorProfilePresenter presenter, String counselorId) {
        this.context = context;
        this.presenter = presenter;
        this.counselorId = counselorId;

        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
        // One policy instance is shared by every request this interactor sends.
        requestTag = new CustomRetryPolicy();

    }

    public void loadCounselorProfile() {
        Request request = CounselorsRequest.createCounselorRequest(context, counselorId, new ProfileResponseListener(), new ProfileErrorListener());
        request.setRetryPolicy(requestTag);
        requestQueue.add(request);
    }

    /**
     * Uses the argument for the sellers filter, not the id given to the constructor, so the two
     * loads may target different ids.
     */
    public void loadCounselorSummary(String counselorId) {
        SaleTemplateSellersRequest.Params params = new SaleTemplateSellersRequest.Params();
        params.setSellers(counselorId);
        Request request = SaleTemplateSellersRequest.create(context, params, new SummaryResponseListener(), new SummaryErrorListener());
        request.setRetryPolicy(requestTag);
        requestQueue.add(request);
    }

    private class SummaryErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    class SummaryResponseListener extends AbstractCustomSuccessListener<SaleTemplatesResponse> {
        /**
         * Exposes the enclosing interactor to the runnables, which live in separate classes and
         * reach its context, presenter and shared state through this field.
         */
        final CounselorProfileInteractor interactor = CounselorProfileInteractor.this;

        @Override
        protected void handleResponse(SaleTemplatesResponse response) throws BreakException {
            // A null context drops the response silently; otherwise the work moves to the main
            // thread, because the runnable ends in presenter calls that update the view or show a
            // Toast.
            if (context != null) {
                ((CounselorProfileActivity) context).runOnUiThread(new SummaryResponseRunnable(this).setResponse(response));
            }
        }
    }

    private class ProfileErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }


    class ProfileResponseListener extends AbstractCustomSuccessListener<CounselorListResponse> {
        final CounselorProfileInteractor interactor = CounselorProfileInteractor.this;

        @Override
        protected void handleResponse(CounselorListResponse response) throws BreakException {
            if (context != null) {
                ((CounselorProfileActivity) context).runOnUiThread(new ProfileResponseRunnable(this).setResponse(response));
            }
        }

    }

}
