package synorio.mindcafe.volley.response;

/**
 * Declares nothing, so deserializing fills only the inherited BaseResponse fields.
 */
public class NoDataResponseD extends BaseResponse {

}
