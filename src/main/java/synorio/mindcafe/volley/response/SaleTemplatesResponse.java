/*
 * Parses seller sale template associations as SaleTemplate entries, plus two maps keyed by string
 * ids: one to VoucherPrice and one to ProductQuantity. A lookup in either map needs the exact key
 * string the server sent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.ProductQuantity;
import synorio.mindcafe.volley.counseling.SaleTemplate;
import synorio.mindcafe.volley.counseling.VoucherPrice;

import java.util.List;
import java.util.Map;

public class SaleTemplatesResponse  extends BaseResponse {

    @SerializedName("seller_sale_template_associations")
    public List<SaleTemplate> sellerSaleTemplateAssociations;

    @SerializedName("sale_template_id_map")
    public Map<String, VoucherPrice> saleTemplateIdMap;

    @SerializedName("sale_template_product_association_id_map")
    public Map<String, ProductQuantity> saleTemplateProductAssociationIdMap;

}
