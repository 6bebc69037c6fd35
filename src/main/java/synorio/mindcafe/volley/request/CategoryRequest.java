/*
 * Builds a GET request for the category list, with replies parsed as CategoryListResponse.
 * CategoryQuery carries no fields, so toMap always returns an empty map. The URL is therefore the
 * categories endpoint plus whatever toQueryString produces for an empty map.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CategoryListResponse;

import java.util.HashMap;
import java.util.Map;

public class CategoryRequest extends GetRequest<CategoryListResponse> {

    /**
     * Private, so newCategoryRequest is the only way to create one, and it passes a null parent.
     */
    private CategoryRequest(Context context, String url,
                            Response.Listener<CategoryListResponse> listener, ErrorListener errorListener,
                            ApiRequest<?> parent) {

        super(context, url, listener, errorListener, parent);
    }

    @Override
    protected Class<CategoryListResponse> getResponseClass() {
        return CategoryListResponse.class;
    }

    public static String getCategoriesUrl() {
        return 	AppConfig.getApiUrl() + "/api/categories";
    }

    public static CategoryRequest newCategoryRequest(Context context,
                                                     CategoryQuery params, Response.Listener<CategoryListResponse> listener,
                                                     ErrorListener errorListener) {

        if (params == null) {
            params = new CategoryQuery();
        }

        String query = toQueryString(params.toMap());
        return new CategoryRequest(context, getCategoriesUrl() + query,
                listener, errorListener, null);
    }


    public static class CategoryQuery extends BaseParams {

        /**
         * Returns a new map on each call, so a caller that adds entries to the result does not
         * change later calls.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            return map;
        }
    }
}
