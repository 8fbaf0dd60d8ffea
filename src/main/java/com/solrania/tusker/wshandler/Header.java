/*
 * Builds the header sets that outgoing requests carry. The header content comes from the stored
 * login token, the app's version and the device clock. The JSON form adds a level value and an
 * optional content type. The map form adds a request id instead. validHeaderCheck brings a
 * request's token header in line with the stored token. Any failure is logged and whatever headers
 * were built so far are returned.
 */
package com.solrania.tusker.wshandler;

import android.content.Context;
import android.util.Log;

import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Header {

    private static final String HEADER_APP = "/app";
    private static final String TAG = "Header";
    private static Header header;

    public static Header getInstance() {

        // The check is not synchronized, but the object holds no state, so a duplicate created in
        // a race behaves the same.
        if (header == null)
            header = new Header();

        return header;
    }

    public JSONObject addHeader(Context context, boolean contentType) {

        JSONObject headers = new JSONObject();
        // If the package lookup or a put throws, the headers added so far are returned without the
        // later keys.
        try {
            headers.put("LM.LVL", String.valueOf(4));
            if (contentType) {
                headers.put("Content-type", "application/json");
            }
            headers.put("LM_TOKEN", LoginPreference.getInstance(context).getStringValue("token"));
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // The agent is the system http.agent value followed by /app, the version name, an
            // underscore and the version code; version 2.1 with code 45 appends "/app2.1_45".
            headers.put("User-Agent", System.getProperty("http.agent") + HEADER_APP + versionName + "_" + verCode);
            // Device time in epoch milliseconds at the moment the headers are built.
            headers.put("LM_DVC_OUT", String.valueOf(new Date().getTime()));
            headers.put("RC_APP", "PARTNER_APP");
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return headers;
    }


    public Map<String, String> addHeader(Context context, String requestID) {

        Map<String, String> headers = new HashMap<String, String>();
        try {

            headers.put("LM_TOKEN", LoginPreference.getInstance(context).getStringValue("token"));
            headers.put("LM_REQ_ID", requestID);
            headers.put("LM_DVC_OUT", String.valueOf(new Date().getTime()));
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            headers.put("User-Agent", System.getProperty("http.agent") + HEADER_APP + versionName + "_" + verCode);
            headers.put("RC_APP", "PARTNER_APP");
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return headers;
    }

    public void validHeaderCheck(Context context, URLRequest urlRequest) {
        try {
            String pref_token = LoginPreference.getInstance(context).getStringValue("token");
            String header_token = urlRequest.getHeaders().get("LM_TOKEN");

            // A request with no token header is left alone; only a token that differs, compared
            // case-insensitively, is overwritten with the stored one.
            if ((header_token != null) && !(header_token.equalsIgnoreCase(pref_token))) {
                Logger.getInstance().info(TAG, "tokenMismatch");
                Log.e(TAG, "tokenMismatch");
                urlRequest.getHeaders().put("LM_TOKEN", pref_token);
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            Log.e(TAG, e.toString());
        }

    }

}
