/*
 * Volley error listener that decodes the HTTP error body with the charset from its headers, parses
 * it as ServerErrorDetail JSON and passes the errors to handleErrors. Any failure along the way,
 * including a BreakException, is only printed.
 */
package synorio.mindcafe.volley;

import synorio.mindcafe.volley.response.ServerErrorDetail;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class ApiErrorListener extends BaseApiHandler implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
        Gson gson = new Gson();
        ServerErrorDetail res;
        try {
            // When there is no network response, as on a connection failure, this throws and the
            // generic catch below only prints it.
            String json = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
            res = gson.fromJson(json, ServerErrorDetail.class);
            // A BreakException from handleErrors ends up in the generic catch, so a subclass
            // override resumes after the super call.
            handleErrors(new ArrayList<>(res.errors));
        } catch (UnsupportedEncodingException e) {
            // ignore..
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
