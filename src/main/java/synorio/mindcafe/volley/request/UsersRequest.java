/*
 * Builds GET requests for users: either one user by id on its own path, or the user list with a
 * query string from UsersParams. Either reply is decoded as UserResponse2.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.UserResponse2;

import java.util.HashMap;
import java.util.Map;

public class UsersRequest extends GetRequest<UserResponse2> {

    protected UsersRequest(Context context, String url, com.android.volley.Response.Listener<UserResponse2> listener,
                               com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    public static String getUsersUrl() {
        return AppConfig.getApiUrl() + "/api/users";
    }

    /**
     * params must not be null, because its toMap runs first on both paths. A non-null userId
     * selects the users path plus "/" and the id, with no query.
     */
    public static UsersRequest createUsersRequest(Context context, UsersParams params, String userId, com.android.volley.Response.Listener<UserResponse2> listener, com.android.volley.Response.ErrorListener errorListener) {

        String queryString = ApiRequest.toQueryString(params.toMap());
        if(userId != null) {
            String url = getUsersUrl() + "/" + userId;
            return new UsersRequest(context, url, listener, errorListener, null);
        } else {
            return new UsersRequest(context, getUsersUrl() + queryString, listener, errorListener, null);
        }
    }

    @Override
    protected Class<UserResponse2> getResponseClass() {
        return UserResponse2.class;
    }

    public static class UsersParams extends ApiRequest.BaseParams {

        @Override
        public Map<String, Object> toMap() {
            // Always empty, so the list request carries no filter keys from these params.
            return new HashMap<>();
        }
    }
}
