package synorio.mindcafe.volley.response;

/**
 * An empty subclass; only BaseResponse members are read from JSON.
 */
public class NoDataResponseF extends BaseResponse {

}
