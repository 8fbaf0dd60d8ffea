/*
 * Builds a Volley JSON request that sends the caller's header map in place of the default headers.
 * It decodes the reply body as UTF-8 and parses it into a JSONObject. It adds the response headers
 * under "header" and returns it with cache headers. Encoding or JSON failures become a ParseError.
 * The 60-second retry policy applies only when setRetryPolicy() is called.
 */
package com.solrania.tusker.wshandler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that decodes the response as UTF-8 and adds the response headers under "header"
 */
public class JsonObjectRequestUTF8 extends JsonObjectRequest {
	private static final String TAG = "JsonObjReqUT8";
	private static final float BACKOFF_MULT = 1;
	private static final int MAX_RETRIES = 3;
	private Map<String, String> headers;

	public JsonObjectRequestUTF8(int method, String url, JSONObject jsonRequest,
			Map<String, String> headers, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.headers = headers;
	}

	/**
	 * Set retry policy
	 */
	@SuppressWarnings("unused")
	public void setRetryPolicy() {
		// Volley grows the timeout by timeout × multiplier per retry, so a multiplier of 1 doubles
		// it: 60 s, 120 s, 240 s, 480 s over four attempts.
		setRetryPolicy(new DefaultRetryPolicy(60000, MAX_RETRIES, BACKOFF_MULT));
	}

	/**
	 * Decodes the response as UTF-8
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			Map<String, String> resHeaders;
			resHeaders = response.headers;
			JSONObject responseJson = new JSONObject(jsonString);
			// Any "header" key already present in the body is overwritten.
			responseJson.put("header", resHeaders);
			return Response.success(responseJson, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A non-null map replaces the inherited headers wholesale; nothing is merged.
		if (headers != null) {
			return headers;
		}
		return super.getHeaders();

	}

}
