/*
 * Fetches a page of rooms with a GET to the rooms endpoint and parses the reply as a
 * DiagnosisStatsResponse; the class is marked deprecated. create takes RoomListParams, or an empty
 * set when given null, converts toMap's output through ApiRequest.toQueryString and appends it to
 * buildUrl, attaching no parent request. The constructor is protected, so code outside this
 * package that is not a subclass must go through create.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.DiagnosisStatsResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RoomListRequest extends GetRequest<DiagnosisStatsResponse> {
    protected RoomListRequest(Context context,
                              String url,
                              Response.Listener<DiagnosisStatsResponse> listener,
                              Response.ErrorListener errorListener,
                              ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<DiagnosisStatsResponse> getResponseClass() {
        return DiagnosisStatsResponse.class;
    }

    public static RoomListRequest create(Context context,
                                               RoomListParams params,
                                               Response.Listener<DiagnosisStatsResponse> listener,
                                               Response.ErrorListener errorListener) {
        if (params == null) {
            params = new RoomListParams();
        }

        String queryString = ApiRequest.toQueryString(params.toMap());
        return new RoomListRequest(context, buildUrl() + queryString, listener, errorListener, null);
    }

    public static String buildUrl() {
        return AppConfig.getApiUrl() + "/v1/rooms";
    }

    /**
     * All four filters are strings, including page and displayNum, so they are sent exactly as the
     * caller wrote them. Setters can be called in any order before create, since toMap reads the
     * fields only when create runs.
     */
    public static class RoomListParams extends ApiRequest.BaseParams {
        private String room;
        private String wMemberId;
        private String page;
        private String displayNum;

        @Override
        public Map<String, Object> toMap() {
            // Each non-null field becomes one entry, with wMemberId sent as w_member_id and
            // displayNum as display_num. For example, room "a" with page "1" yields a map of room
            // and page only.
            Map<String, Object> map = new HashMap<>();
            if (getRoom() != null) {
                map.put("room", getRoom());
            }
            if (getPage() != null) {
                map.put("page", getPage());
            }
            if (getDisplayNum() != null) {
                map.put("display_num", getDisplayNum());
            }
            if (getWMemberId() != null) {
                map.put("w_member_id", getWMemberId());
            }
            return map;
        }

        public String getDisplayNum() {
            return displayNum;
        }

        public String getPage() {
            return page;
        }

        public String getRoom() {
            return room;
        }

        public String getWMemberId() {
            return wMemberId;
        }

        public void setDisplayNum(String displayNum) {
            this.displayNum = displayNum;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public void setWMemberId(String wMemberId) {
            this.wMemberId = wMemberId;
        }
    }

}
