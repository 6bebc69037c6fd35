/*
 * A response with no fields beyond the inherited errors list.
 */
package synorio.mindcafe.volley.response;

public class EmptyListResponse extends BaseResponse {
}
