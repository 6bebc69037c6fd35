/*
 * Gson model for a page of counselor_reviews read as MeritsInfo items, with two maps from JSON
 * keys to VoucherPrice and ProductQuantity, plus the next_p and next_rt values.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.MeritsInfo;
import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.VoucherPrice;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class CounselorReviewResponse extends BaseResponse {
	@SerializedName("counselor_reviews")
	public List<MeritsInfo> counselorReviews;

	@SerializedName("payment_sale_association_id_sale_template_map")
	public Map<String, VoucherPrice> paymentSaleAssociationIdSaleTemplateMap;

	/**
	 * This key spells associations while the one above spells association; each annotation must
	 * match the server key exactly, or its map stays null.
	 */
	@SerializedName("payment_sale_associations_id_sale_template_product_map")
	public Map<String, ProductQuantity> paymentSaleAssociationsIdSaleTemplateProductMap;

	@SerializedName("next_p")
	public String nextP;

	@SerializedName("next_rt")
	public Long nextRt;
}
