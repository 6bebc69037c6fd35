/*
 * Holds a merits text and an associated payment sale id, both read from JSON as strings.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class MeritsInfo {
    @SerializedName("merits")
    public String merits;

    @SerializedName("payment_sale_association_id")
    public String paymentSaleAssociationId;
}
