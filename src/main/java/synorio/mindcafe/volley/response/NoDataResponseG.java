package synorio.mindcafe.volley.response;

/**
 * Declares no fields, so only BaseResponse fields are bound.
 */
public class NoDataResponseG extends BaseResponse {

}
