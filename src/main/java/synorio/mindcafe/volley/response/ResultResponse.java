/*
 * Holds a single result string beside the inherited errors list.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ResultResponse extends BaseResponse {

    @SerializedName("result")
    public String result;
}
