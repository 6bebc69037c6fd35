/*
 * Records whether voice or text chat counselling vouchers are held, along with a discount price.
 * It is Serializable, and its boxed fields read as null when their keys are absent.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoucherPrice implements Serializable {
    @SerializedName("has_voice_counselling_voucher")
    public Boolean hasVoiceCounsellingVoucher;
    @SerializedName("has_text_chat_counselling_voucher")
    public Boolean hasTextChatCounsellingVoucher;
    @SerializedName("discount_price")
    public Double discountPrice;
}
