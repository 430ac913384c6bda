/*
 * A Volley request whose reply is decoded into a JSONObject and handed to its one success
 * listener. Decoding failures go to Volley's error path instead.
 */
package jp.co.evbelio.sdk.ateamid;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends getParams() as a form-encoded body (Request's own getBody) and reads the answer as a
 * JSON object.
 */
public class JsonObjectWithParamRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;

    public JsonObjectWithParamRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response headers, and cache entries are built from the
            // same headers, so Volley may cache the parsed object.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both an unsupported charset and malformed JSON become a ParseError, which Volley
            // sends to the error listener rather than the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
