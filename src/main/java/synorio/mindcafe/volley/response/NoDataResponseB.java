package synorio.mindcafe.volley.response;

/**
 * Adds no fields of its own; only BaseResponse members are bound.
 */
public class NoDataResponseB extends BaseResponse {

}
