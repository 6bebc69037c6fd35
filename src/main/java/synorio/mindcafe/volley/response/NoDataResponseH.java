package synorio.mindcafe.volley.response;

/**
 * Adds nothing, so the inherited BaseResponse fields are all it holds.
 */
public class NoDataResponseH extends BaseResponse {

}
