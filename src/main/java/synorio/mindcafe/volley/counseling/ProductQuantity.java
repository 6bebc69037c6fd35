/*
 * Wraps a single product quantity read from JSON as a boxed Integer.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class ProductQuantity {
    @SerializedName("product_quantity")
    public Integer productQuantity;
}
