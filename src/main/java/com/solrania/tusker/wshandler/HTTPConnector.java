/*
 * Sends JSON requests through one Volley queue shared by a process-wide singleton. The queue is
 * backed by OkHttpStack and is built on first use. jsonRequest wraps a URLRequest's method, URL,
 * body and headers in a JsonObjectRequestUTF8. Success goes to the handler's success method.
 * Failures go to its error method with the status code and any parsed error body. The context is
 * held statically, and only the first one passed is kept.
 */
package com.solrania.tusker.wshandler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPConnector {
    public static final int REQUEST_TIMEOUT = 60000;
    private static final String TAG = "HTTPConnector";

    private static final int NUM_RETRIES = 1;
    private static final float BACKOFF_MULTIPLIER = 1f;
    private static HTTPConnector mInstance;
    private static Context mContext;
    private RequestQueue mRequestQueue = null;

    private HTTPConnector(Context context) {
        mContext = context;
    }

    /**
     * Later contexts are ignored once the instance exists; the queue is built from the application
     * context of the first one.
     */
    public static synchronized HTTPConnector getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HTTPConnector(context);
        }
        return mInstance;
    }

    public void jsonRequest(URLRequest request, final IResponseHandler respHandler, boolean shouldCache) throws JSONException {
        JsonObjectRequestUTF8 jsObjRequest;
        JSONObject inputObj;
        if (request.getData() == null) {
            inputObj = null;
        } else {
            inputObj = request.getData();
        }

        jsObjRequest = new JsonObjectRequestUTF8(request.getMethod(), request.getUrl(), inputObj, request.getHeaders(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Exceptions thrown by the handler, including ResponseHandlingException, are
                    // only logged; error is not called for them.
                    respHandler.success(response);

                } catch (Exception e) {
                    Log.e(TAG, e.getClass().getName() + ": " + e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // With no network response, as after a timeout or with no connection, the code
                // passed on is -1.
                respHandler.error(e.networkResponse != null ? e.networkResponse.statusCode : -1, e.getMessage(), parseError(e));
                Log.e(TAG, e.getClass().getName() + ": " + e.getMessage());
            }

        }
        );

        jsObjRequest.setShouldCache(shouldCache);
        jsObjRequest.setRetryPolicy(getRetryPolicy());
        // The constructor is private and only getInstance creates an instance, so mInstance is
        // this object.
        mInstance.addToRequestQueue(jsObjRequest);
    }


    /**
     * Expects a JSON error body with "msg" and "code"; for example, {"code":"E1","msg":"bad"}
     * gives {code=E1, message=bad}. A null network response, a non-JSON body or a missing key all
     * end in the catch and return null, as do two empty strings.
     */
    public static Map<String, String> parseError(VolleyError error) {
        try {

            String responseBody = new String(error.networkResponse.data, "utf-8");
            JSONObject data = new JSONObject(responseBody);
            String message = data.getString("msg");
            String code = data.getString("code");
            Map<String, String> errMsg = new HashMap<String, String>();
            errMsg.put("code", code);
            errMsg.put("message", message);
            if (TextUtils.isEmpty(code) && TextUtils.isEmpty(message))
                return null;
            else return errMsg;
        } catch (Exception e) {
            return null;
        }

    }


    private RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {
            // Built lazily, so the queue and its worker threads start only when the first request
            // is added.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), new OkHttpStack());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // Limit request call time to 60 seconds using retry policy
    private RetryPolicy getRetryPolicy() {
        // DefaultRetryPolicy adds timeout times multiplier on each retry, so the first attempt
        // waits 60000 ms and the single retry waits 120000 ms.
        return new DefaultRetryPolicy(REQUEST_TIMEOUT, NUM_RETRIES, BACKOFF_MULTIPLIER);
    }

}
