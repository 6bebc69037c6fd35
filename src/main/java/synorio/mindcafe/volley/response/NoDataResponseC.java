package synorio.mindcafe.volley.response;

/**
 * An empty subclass, so only BaseResponse fields receive JSON values.
 */
public class NoDataResponseC extends BaseResponse {

}
