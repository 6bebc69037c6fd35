package synorio.mindcafe.volley.response;

/**
 * Adds no fields, so Gson fills only what BaseResponse declares.
 */
public class NoDataResponseE extends BaseResponse {

}
