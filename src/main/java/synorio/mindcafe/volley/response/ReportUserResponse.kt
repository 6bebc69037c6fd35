/*
 * Reply type for user reports, adding nothing to BaseResponse.
 */
package synorio.mindcafe.volley.response

class ReportUserResponse : BaseResponse()
