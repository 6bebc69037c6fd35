/*
 * Wraps one sale template id read from the JSON key sale_template_id.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class SaleTemplate {
    @SerializedName("sale_template_id")
    public String saleTemplateId;
}
