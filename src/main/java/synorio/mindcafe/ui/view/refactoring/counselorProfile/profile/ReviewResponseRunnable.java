/*
 * Renders one page of reviews on the UI thread. ReviewResponseListener creates it, and setResponse
 * stores the page and returns this for runOnUiThread. run appends one list item per review, writes
 * the paging values back into the fragment and decides whether the load-more button stays. Every
 * page from requestReviews is appended below the rows already shown, so repeated loads grow a
 * single list, and if no row has ever been added the review section and its tab are hidden.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.response.CounselorReviewResponse;
import synorio.mindcafe.volley.counseling.MeritsInfo;
import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.VoucherPrice;

import java.util.Map;

class ReviewResponseRunnable implements Runnable{
    final CounselorProfileFragment.ReviewResponseListener responseListener;
    ReviewResponseRunnable(CounselorProfileFragment.ReviewResponseListener responseListener) {
        this.responseListener = responseListener;
    }
    CounselorReviewResponse response;
    final Runnable setResponse(final CounselorReviewResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            if (response.errors != null && response.errors.size() > 0) {
                Toast.makeText(responseListener.fragment.getActivity(),
                        response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else {
                if (response.counselorReviews != null && !response.counselorReviews.isEmpty()) {
                    // Both maps are looked up by each review's paymentSaleAssociationId: the first
                    // gives the chat and voice voucher flags, the second the purchased session
                    // count.
                    Map<String, VoucherPrice> paymentSaleAssociationIdSaleTemplateMap =
                            response.paymentSaleAssociationIdSaleTemplateMap;
                    Map<String, ProductQuantity> paymentSaleAssociationsIdSaleTemplateProductMap =
                            response.paymentSaleAssociationsIdSaleTemplateProductMap;

                    for (MeritsInfo meritsInfo : response.counselorReviews) {
                        View inflate = View.inflate(responseListener.fragment.getActivity(), R.layout.counselor_profile_review_list_item, null);
                        LinearLayout contentLayout = inflate.findViewById(R.id.content_layout);
                        ImageView typeImageView = inflate.findViewById(R.id.type_image_view);
                        TextView titleTextView = inflate.findViewById(R.id.title_text_view);
                        TextView nicknameTextView = inflate.findViewById(R.id.nickname_text_view);
                        TextView contentTextView = inflate.findViewById(R.id.content_text_view);

                        if (meritsInfo.merits != null) {
                            contentTextView.setText(meritsInfo.merits);
                        }

                        // Without an id, or without a matching voucher entry, the row keeps the
                        // layout's default icon and title.
                        if (meritsInfo.paymentSaleAssociationId != null) {
                            VoucherPrice voucherPrice =
                                    paymentSaleAssociationIdSaleTemplateMap.get(meritsInfo.paymentSaleAssociationId);
                            if (voucherPrice != null) {
                                if (voucherPrice.hasTextChatCounsellingVoucher != null &&
                                        voucherPrice.hasTextChatCounsellingVoucher) {
                                    typeImageView.setImageResource(R.drawable.ic_text_therapy);
                                    titleTextView.setText(R.string.chat_counsel);
                                    titleTextView.setTextColor(Color.parseColor("#d3c17d"));
                                }
                                // The voice check runs after the chat check, so when both flags
                                // are true the voice icon, title and colour overwrite the chat
                                // ones.
                                if (voucherPrice.hasVoiceCounsellingVoucher != null &&
                                        voucherPrice.hasVoiceCounsellingVoucher) {
                                    typeImageView.setImageResource(R.drawable.ic_voice_therapy);
                                    titleTextView.setText(R.string.ring_counsel);
                                    titleTextView.setTextColor(Color.parseColor("#81bcb9"));
                                }
                            }
                        }

                        ProductQuantity productQuantity =
                                paymentSaleAssociationsIdSaleTemplateProductMap.get(meritsInfo.paymentSaleAssociationId);
                        if (productQuantity != null) {
                            // The count is put in front of a fixed label, so a quantity of 10
                            // shows as "10회기권 구매고객"; with no entry the layout's nickname text
                            // stays.
                            nicknameTextView.setText(productQuantity.productQuantity + "회기권 구매고객");
                        }

                        responseListener.fragment.reviewListLayout.addView(inflate);
                    }

                    // Paging values are overwritten only when present, so a missing nextP or
                    // nextRt leaves the previous page's value for the next requestReviews call.
                    if (response.nextP != null) {
                        responseListener.fragment.cursor = response.nextP;
                    }

                    if (response.nextRt != null) {
                        responseListener.fragment.timestamp = response.nextRt;
                    }

                    // A full page of 5, the limit requestReviews sends, means more may follow, so
                    // the button stays and re-requests; fewer means the end was reached. For
                    // example, 12 reviews load as 5, 5 and 2, and the button disappears after the
                    // third page.
                    if (response.counselorReviews.size() == 5) {
                        responseListener.fragment.loadMoreReviewTextView.setVisibility(View.VISIBLE);
                        responseListener.fragment.loadMoreReviewTextView.setClickable(true);
                        responseListener.fragment.loadMoreReviewTextView.setOnClickListener(view -> {
                            responseListener.fragment.requestReviews();
                        });
                    }
                    else if (response.counselorReviews.size() < 5) {
                        responseListener.fragment.loadMoreReviewTextView.setVisibility(View.GONE);
                        responseListener.fragment.loadMoreReviewTextView.setClickable(false);
                    }
                }

                // This check also runs for a null or empty page, but it only hides the section
                // when no earlier page added rows either.
                if (responseListener.fragment.reviewListLayout.getChildCount() == 0) {
                    responseListener.fragment.reviewLayout.setVisibility(View.GONE);
                    responseListener.fragment.reviewTabLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
