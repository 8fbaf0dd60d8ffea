/*
 * Sends a JSON string over HttpURLConnection on a background thread and gives the response text to
 * an IPostResponse callback on the main thread. scrReqId sets the mode. Mode 0 sends a POST behind
 * a progress dialog, with no token header. Mode 1 sends a token-bearing POST and then resets
 * MainActivity's updating state. Any other id sends a PATCH. The result is the body on a 2xx code,
 * "responseError" on other codes or a failed read, and null when the request throws.
 */
package com.solrania.tusker.wshandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.R;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class HttpPostData extends AsyncTask<String, Void, String> {
    private static final String TAG = "HttpPostData";
    private String _url;
    private ProgressDialog _dialog;
    private String _jsonstring;
    private int scrReqId;
    private Context ctx;

    private String lwDwLoadTime = "";
    private String methodTpye;
    private Object object;
    private Fragment currFragement;

    public HttpPostData(String url, String jsonstring, int scrReqId, final Context ctx, Fragment fragment,
                        Object callback) {
        _url = url;
        _jsonstring = jsonstring;
        this.scrReqId = scrReqId;
        this.object = callback;

        // Only mode 0 creates the dialog, so onPreExecute and onPostExecute touch it only under
        // the same id check.
        if (this.scrReqId == 0) {
            this.ctx = ctx;
            methodTpye = "POST";
            _dialog = new ProgressDialog(this.ctx, R.style.CustomDialog);
        } else if (this.scrReqId == 1) {
            this.ctx = ctx;
            this.currFragement = fragment;
            methodTpye = "POST";
        } else {
            this.ctx = ctx;
            methodTpye = "PATCH";
        }

    }

    // Send the request with the configured method
    private String postMethod() {
        return sendJsonReq(_url, _jsonstring, methodTpye);
    }

    @Override
    protected String doInBackground(String... params) {
        return postMethod();
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // The casts sit inside the try, so a context that is not a MainActivity in mode 1, or
            // a callback of another type, is logged instead of thrown, and the callback is not
            // called.
            super.onPostExecute(result);
            if (scrReqId == 0) {
                _dialog.dismiss();
                ((IPostResponse) object).parseJsonResponse(result);
            } else if (scrReqId == 1) {
                ((MainActivity) ctx).resetUpdating();
                ((IPostResponse) object).parseJsonResponse(result);
            } else if (scrReqId == 2) {
                ((IPostResponse) object).parseJsonResponse(result);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (scrReqId == 0) {
            _dialog.setMessage("Please wait...");
            _dialog.show();
        }
    }

    private boolean isSuccessResponse(int resCode) {
        // Integer division picks the status class: 204/100 is 2, so every code from 200 to 299
        // counts as success; a 401 also clears the stored expiry.
        if (resCode / 100 == 2)
            return true;

        if (resCode == 401) {
            sendMsgToRedirectLogin();
        }
        return false;
    }

    // send the json string as request body and read the response
    private String sendJsonReq(String url, String jsondata, String method) {

        HttpURLConnection con = null;
        try {
            lwDwLoadTime = "";
            URL u = new URL(OkHttpStack.route(url));
            con = (HttpURLConnection) u.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            int verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            con.setRequestProperty("User-Agent", System.getProperty("http.agent") + "/app" + versionName + "_" + verCode);
            // Only modes other than 0 send the stored token, under the LM.TOKEN name.
            if (scrReqId != 0)
                con.setRequestProperty("LM.TOKEN", LoginPreference.getInstance(ctx).getStringValue("token"));

            con.connect();
            OutputStream os = con.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsondata.getBytes());
            os.flush();
            os.close();
            Log.e("DEBUG", "Connection response code = " + con.getResponseCode());

            // HttpURLConnection caches the response code, so reading it again sends no second
            // request.
            if (isSuccessResponse(con.getResponseCode())) {
                // The LM.SVC_IN header is null if the server omits it; whatever it holds is kept
                // and passed to NwTimeSync.
                lwDwLoadTime = con.getHeaderField("LM.SVC_IN");
                new NwTimeSync(ctx).saveSyncTimeFromLogin(lwDwLoadTime);
                return getResponse(con);
            } else {
                Logger.getInstance().error(TAG, "Error : Response code from server:" + con.getResponseCode());
                return "responseError";
            }

        } catch (MalformedURLException e) {
            Logger.getInstance().error(TAG, e);
            return null;
        } catch (IOException e) {
            Logger.getInstance().error(TAG, e);
            return null;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            return null;
        } finally {
            // Disconnect runs on every path, and on success only after getResponse has read the
            // whole stream.
            if (con != null)
                con.disconnect();
        }
    }

    // get response
    private String getResponse(HttpURLConnection con) {

        try {
            InputStream iStream;
            iStream = con.getInputStream();
            if (iStream != null) {
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                int c;
                // Reads byte by byte into memory; toString decodes with the default charset.
                while ((c = iStream.read()) != -1) {
                    oStream.write(c);
                }
                iStream.close();
                return oStream.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            // This is the same marker a non-2xx code returns, so a caller cannot tell the two
            // cases apart.
            return "responseError";
        }
    }


    /**
     * Reset to an empty string at the start of every send; it holds the server time header only
     * after a successful response.
     */
    public String getLwDwLoadTime() {
        return lwDwLoadTime;
    }

    private void saveLwDwLoadTime() {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences("config_setting", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("lastDwTime", new Date().getTime()).apply();
        }
    }

    private void sendMsgToRedirectLogin() {
        try {
            SharedPreferences preferences = ctx.getSharedPreferences("login", 0);
            // Putting null for a key removes it from the preferences.
            preferences.edit().putString("expTime", null).apply();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

}
