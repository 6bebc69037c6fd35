/*
 * Turns a sale template summary response into the lowest per-template average and the quantity
 * behind it, then hands both to the presenter on the UI thread. It first copies any non-null maps
 * and list from the response into the interactor's shared fields. It then walks the template list,
 * dividing each template's discount price by its product quantity wherever both entries exist. If
 * the response reports errors, only a Toast of the first message is shown instead.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.interactor;

import android.widget.Toast;

import synorio.mindcafe.util.NumberFormatter;
import synorio.mindcafe.volley.response.SaleTemplatesResponse;
import synorio.mindcafe.volley.response.ServerErrorDetail;
import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.SaleTemplate;
import synorio.mindcafe.volley.counseling.VoucherPrice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class SummaryResponseRunnable implements Runnable {
    final CounselorProfileInteractor.SummaryResponseListener listener;
    SaleTemplatesResponse response;

    SummaryResponseRunnable(CounselorProfileInteractor.SummaryResponseListener listener) {
        this.listener = listener;

    }

    final Runnable setResponse(SaleTemplatesResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            List<ServerErrorDetail> errors = response.errors;
            if (errors != null && !errors.isEmpty()) {
                Toast.makeText(listener.interactor.context, errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            } else {

                // Stays 0 when no template yields an average, so the presenter then receives "0"
                // and 0.
                int numberOfRatings = 0;
                String lowestAverageRating;

                Map<String, ProductQuantity> countsMap = response.saleTemplateProductAssociationIdMap;
                if (countsMap != null) {
                    listener.interactor.countsById = countsMap;
                }

                List<SaleTemplate> sellerSaleTemplateAssociations = response.sellerSaleTemplateAssociations;
                if (sellerSaleTemplateAssociations != null) {
                    listener.interactor.counselorList = sellerSaleTemplateAssociations;
                }

                Map<String, VoucherPrice> priceMap = response.saleTemplateIdMap;
                if (priceMap != null) {
                    listener.interactor.ratingsById = priceMap;
                }

                List<Double> averageRatingPerSaleTemplate = new ArrayList<>();
                List<String> averagedSaleTemplateIds = new ArrayList<>();

                if (!listener.interactor.counselorList.isEmpty()) {
                    for (SaleTemplate saleTemplate : listener.interactor.counselorList) {
                        String saleTemplateId = saleTemplate.saleTemplateId;

                        VoucherPrice voucherPrice = listener.interactor.ratingsById.get(saleTemplateId);
                        ProductQuantity productQuantity = listener.interactor.countsById.get(saleTemplateId);

                        if (voucherPrice != null && productQuantity != null && voucherPrice.discountPrice != null && productQuantity.productQuantity != null) {

                            // This is floating-point division: a discount price of 9 over a
                            // quantity of 2 gives 4.5, and a zero quantity yields an infinite or
                            // NaN value instead of throwing.
                            double average = voucherPrice.discountPrice / (double) productQuantity.productQuantity.intValue();

                            averageRatingPerSaleTemplate.add(average);
                            averagedSaleTemplateIds.add(saleTemplateId);
                        }
                    }

                    // Finds the first position whose average equals the minimum, keeping index
                    // aligned with averagedSaleTemplateIds. For averages 4.5, 3.0, 3.0 it stops at
                    // index 1 and reports the second template's quantity.
                    int index = 0;
                    for (Double average : averageRatingPerSaleTemplate) {
                        if (!average.equals(Collections.min(averageRatingPerSaleTemplate))) {
                            index++;
                        } else {
                            // This entry passed the non-null checks when its average was added, so
                            // its quantity can be unboxed here.
                            ProductQuantity productQuantity = listener.interactor.countsById.get(averagedSaleTemplateIds.get(index));
                            if (productQuantity != null) {
                                numberOfRatings = productQuantity.productQuantity;
                            }
                            break;
                        }
                    }
                    // The list is empty when there were templates but none had both a price and a
                    // quantity.
                    if (averageRatingPerSaleTemplate.isEmpty()) {
                        lowestAverageRating = "0";
                    } else {
                        Double min = Collections.min(averageRatingPerSaleTemplate);
                        lowestAverageRating = NumberFormatter.formatNumber(min);
                    }
                } else {
                    lowestAverageRating = "0";
                }
                // Called in the empty cases too, so the view gets a value after every error-free
                // response.
                listener.interactor.presenter.showAverage(lowestAverageRating, numberOfRatings);
            }
        }
    }
}
