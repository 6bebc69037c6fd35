package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.MeritsInfo;
import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.VoucherPrice;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class CounselorReviewResponse extends BaseResponse {
	@SerializedName("counselor_reviews")
	public List<MeritsInfo> b;

	/**
	 * The map keys differ, association_id versus associations_id; each annotation must match the
	 * server exactly.
	 */
	@SerializedName("payment_sale_association_id_sale_template_map")
	public Map<String, VoucherPrice> c;

	@SerializedName("payment_sale_associations_id_sale_template_product_map")
	public Map<String, ProductQuantity> d;

	@SerializedName("next_p")
	public String e;

	@SerializedName("next_rt")
	public Long f;
}
