/*
 * Logs a user in and keeps the login session. sendLoginReqToServer posts the credentials through
 * HttpPostData with this object as the callback, so the server reply comes back through
 * parseJsonResponse. On success the session fields are written to LoginPreference, the shared
 * VLogin singleton is rebuilt from them, and control passes to MainActivity while the Login screen
 * is finished. getLoginInfo and isSessionActive read that stored state later, and setLogOutSession
 * ends it. The context must be the Login activity when a successful reply is processed, and
 * userName is only set by sendLoginReqToServer, so that call has to come first.
 */
package com.solrania.tusker.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.model.response.LoginResponse;
import com.solrania.tusker.model.view.VLogin;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.OnClearFromRecentService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.Login;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.wshandler.HttpPostData;
import com.solrania.tusker.wshandler.IPostResponse;

import java.util.Date;

import org.json.JSONObject;

public class LoginHandler implements IPostResponse {
    private Context ctx;
    private String userName;
    private VLogin vLogin;
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getName();

    public LoginHandler(Context ctx){
        try {
            this.ctx=ctx;
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Empties the static singleton, so the next getLoginInfo call reloads every field from
     * LoginPreference.
     */
    public static void clearLogin(){
        VLogin.clearVLogin();
    }


    /**
     * Returns the process-wide VLogin, filling it from preferences only while its token is null or
     * empty; once a token is held, later preference changes are not seen until clearLogin runs. If
     * a read throws, the error is logged and the partly filled singleton is still returned.
     */
    public VLogin getLoginInfo(){
        vLogin=VLogin.getInstance();
        try {
            if(vLogin.getToken() == null || vLogin.getToken().equalsIgnoreCase("")){
                LoginPreference loginPreference = LoginPreference.getInstance(ctx);
                vLogin.setToken(loginPreference.getStringValue("token"));
                vLogin.setExpTime(loginPreference.getStringValue("expTime"));
                vLogin.setOwnerId(loginPreference.getStringValue("ownerId"));
                vLogin.setTranspotrId(loginPreference.getStringValue("transPotrId"));
                vLogin.setUserType(loginPreference.getStringValue("userType"));
                vLogin.setUserId(loginPreference.getStringValue("id"));
                vLogin.setName(loginPreference.getStringValue("firstName")+" "+loginPreference.getStringValue("lastName"));
                vLogin.setFranchiseeId(loginPreference.getStringValue("franchiseeId"));
                vLogin.setDepotView(loginPreference.getBoolValue("depotView"));
            }
        } catch (Exception e) {
            if(ctx!=null){
                Logger.getInstance().error(TAG,e);
            }
        }
        return vLogin;
    }

    /**
     * The user name is held in a field because saveLogin stores it under "user" only once the
     * asynchronous reply arrives.
     */
    public void sendLoginReqToServer(String dataSend,String userName){
        this.userName=userName;
        new HttpPostData("https://login.example/service/orch/auth",dataSend,0,ctx,null,this).execute();
    }

    /**
     * The current time and the stored expiry are compared as plain longs, so both must use the
     * same unit. For example, expTime "5000" with a current time of 5000 counts as active, because
     * the test is <=, and 5001 does not. An empty value returns false, and any exception, such as
     * an expiry that is not a number, also returns false.
     */
    public boolean isSessionActive(){
        try {
            Long currTime = DateTimeUtil.getTime(ctx);
            String expTime= LoginPreference.getInstance(ctx).getStringValue("expTime");
            if(expTime.equalsIgnoreCase(""))
                return false;
            Long expTimeLong=Long.parseLong(expTime);
            if(currTime<= expTimeLong)
                return true;
            else
                return false;
        } catch (Exception e) {
            if(ctx!=null){
                Logger.getInstance().error(TAG,e);
            }
            return false;
        }
    }
    @Override
    public void parseJsonResponse(String response) {
        try {
            JSONObject result;
            if (!response.equalsIgnoreCase("responseError")) {
                result = new JSONObject(response);
                LoginResponse loginResponse = new Gson().fromJson(result.toString(), LoginResponse.class);
                processLoginResponse(loginResponse);
            }else {//incorrect credential handle
                showAlertDialog(ctx.getString(R.string.login_sts),ctx.getString(R.string.login_wrong_credential));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,"Login exception: "+e.toString());
        }
    }
    private void showAlertDialog(String header, String message){
        DisplayUtil.showAlert(header, message, false, ctx);
    }

    /**
     * Clears the stored expiry that isSessionActive reads, and resets "lastDwTime". The token and
     * profile fields stay in preferences.
     */
    public void setLogOutSession(){
        LoginPreference.getInstance(ctx).saveStringValue("expTime", null);
        ConfigPreference.getInstance().saveLongValue(ctx, "lastDwTime", 1L);
    }

    /**
     * Only writes device and app details to the log. A failure, such as the package lookup
     * throwing, is logged and does not stop the login.
     */
    private void addMetaInfoOfDeviceApp() {
        try {
            Logger.getInstance().info(TAG, "deviceTime:" + new Date());
            Logger.getInstance().info(TAG, "serverTime:" + new Date());
            String appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            int appVersionNo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            String release = Build.VERSION.RELEASE;
            int sdkVersion = Build.VERSION.SDK_INT;
            String modalNo = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            String deviceName = Build.DEVICE;
            String brandName = Build.BRAND;
            String hardware = Build.HARDWARE;
            Logger.getInstance().info(TAG, "DeviceInfo start ");
            Logger.getInstance().info(TAG, "release:" + release);
            Logger.getInstance().info(TAG, "sdkVersion:" + sdkVersion);
            Logger.getInstance().info(TAG, "modalNo:" + modalNo);
            Logger.getInstance().info(TAG, "manufacturer:" + manufacturer);
            Logger.getInstance().info(TAG, "deviceName:" + deviceName);
            Logger.getInstance().info(TAG, "brandName:" + brandName);
            Logger.getInstance().info(TAG, "hardware:" + hardware);
            Logger.getInstance().info(TAG, "deviceName:" + deviceName);
            Logger.getInstance().info(TAG, "DeviceInfo End ");
            Logger.getInstance().info(TAG, "APPInfo start ");
            Logger.getInstance().info(TAG, "versionName:" + appVersionName);
            Logger.getInstance().info(TAG, "versionCode:" + appVersionNo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Reads the id and "user" that saveLogin has just stored, so it has to run after that save to
     * tag crash reports with the new user.
     */
    private void logUserToCrashAnalytic() {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            String uId = LoginPreference.getInstance(ctx).getStringValue("id");
            crashlytics.setUserId(uId);
            String uName = LoginPreference.getInstance(ctx).getStringValue("user");
            crashlytics.setCustomKey("user_name", uName);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
    /**
     * Nothing after saveLogin runs when it rejects the reply, so a refused login leaves the
     * session, the flags and the screen as they were.
     */
    private void processLoginResponse(LoginResponse response){
        if (!saveLogin(response))
            return;
        // The shared singleton may still hold an earlier session, so it is always cleared and
        // reloaded.
        VLogin.clearVLogin();
        vLogin = getLoginInfo();
        ConfigPreference.getInstance().saveBoolValue(ctx, "dw_setup_complete", true);
        // The sync request runs only while the CommonUtil flag is unset, and setting the flag
        // afterwards keeps a later login in the same process from repeating it.
        if(!CommonUtil.getInstance().isToken()){
            Log.e(TAG,"isToken");
            SyncUtils.SyncReq(13);
            CommonUtil.getInstance().setIsToken(true);
        }
        ConfigPreference.getInstance().saveBoolValue(ctx, "fstLog",true);
        // Copies the backup FCM token into the active key, so the active key takes the backup's
        // value, empty or not.
        String tempToken= FcmPreference.getInstance(ctx).getStringValue("backupFcmToken");
        FcmPreference.getInstance(ctx).saveStringValue("fcmToken",tempToken);
        addMetaInfoOfDeviceApp();
        logUserToCrashAnalytic();
        FireBaseAnalyticsUtil.getInstance().setFireBaseAnalytics();
        // Casts the context to Login. Any other context throws here, and parseJsonResponse catches
        // and logs it, so MainActivity is never started.
        ctx.startService(new Intent(((Login)ctx).getBaseContext(), OnClearFromRecentService.class));
        startMainActivity();
        ((Login)ctx).finish();
    }

    /**
     * Reads pl and pl.profile without null checks, so a reply missing either one throws into
     * parseJsonResponse's catch. Every field starts as "" so that absent sections are stored as
     * empty strings rather than null.
     */
    private boolean saveLogin(LoginResponse response){
        String token,expiryTime,transporterId,ownerId, franchiseeId,userId,userType,locId,
                firstName,lastName,primaryMobileNo,altMobileNo;

        LoginPreference loginPreference=LoginPreference.getInstance(ctx);

        token=response.pl.token;
        expiryTime=response.pl.expiryTime;

        LoginResponse.Transporter tptr=response.pl.profile.tptr;
        LoginResponse.Franchisee frnc=response.pl.profile.frnc;
        LoginResponse.Depot deo=response.pl.profile.depot;
        userType=response.pl.profile.userType;


        ownerId=transporterId=franchiseeId="";
        userId=firstName=lastName=primaryMobileNo=altMobileNo="";
        locId="";

        if(tptr!=null){
            transporterId=tptr.id;
            ownerId=tptr.ownr.id;
        }
        // When a reply has both a transporter and a franchisee, the franchisee's owner id replaces
        // the transporter's.
        if(frnc!=null){
            franchiseeId=frnc.id; ownerId=frnc.ownr.id;
        }
        if(deo!=null&&deo.loc!=null){
            locId=deo.loc.id;
        }

        if(response.pl.profile.user!=null){
            userId=response.pl.profile.user.id;
            if(response.pl.profile.user.cntct!=null){
                firstName= response.pl.profile.user.cntct.firstName;
                lastName= response.pl.profile.user.cntct.lastName;
                primaryMobileNo=response.pl.profile.user.cntct.primaryMobileNo;
                altMobileNo=response.pl.profile.user.cntct.altMobileNo;
            }

        }

        // Login Type for login with different user
        String checkUsrLoggedIn= loginPreference.getStringValue("id");
        // The reply is refused only when a user id is already stored and the new one differs,
        // ignoring case. For example, a stored "u1" with a reply for "U2" shows the warning and
        // returns false before anything is written, while "U1" or an empty store goes on to save.
        if(!checkUsrLoggedIn.equalsIgnoreCase("")){
            if(!checkUsrLoggedIn.equalsIgnoreCase(userId)){
                String headerMessage= ctx.getString(R.string.login_sts);
                String contentMessage= ctx.getString(R.string.login_different_user_warning);
                showAlertDialog(headerMessage,contentMessage);
                return false;
            }
        }

        loginPreference.saveStringValue("token", token);
        loginPreference.saveStringValue("expTime", expiryTime);
        loginPreference.saveStringValue("id", userId);
        loginPreference.saveStringValue("userType", userType);

        loginPreference.saveStringValue("transPotrId", transporterId);
        loginPreference.saveStringValue("franchiseeId", franchiseeId);
        loginPreference.saveStringValue("user", userName);

        loginPreference.saveStringValue("firstName", firstName);
        loginPreference.saveStringValue("lastName", lastName);
        loginPreference.saveStringValue("primaryMobile", primaryMobileNo);
        loginPreference.saveStringValue("secMobile", altMobileNo);

        loginPreference.saveStringValue("locId",locId);

        loginPreference.saveBoolValue("booleankey", true);
        // With no transporter or franchisee owner, the user's own id is stored as the owner.
        if(ownerId.equalsIgnoreCase(""))
            loginPreference.saveStringValue("ownerId", userId);
        else
            loginPreference.saveStringValue("ownerId", ownerId);

        // Sets depotView only for a franchisee user who has no transporter. This code never writes
        // false, so a true value saved by an earlier login stays in preferences.
        if(!franchiseeId.equalsIgnoreCase("") && transporterId.equalsIgnoreCase("")){
            loginPreference.saveBoolValue("depotView", true);
        }

        Logger.getInstance().info(TAG,"userName:"+ userName);
        return true;
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity. The "login"
     * extra tells MainActivity it was opened right after a login.
     */
    private void startMainActivity(){
        Intent mainActivity = new Intent(ctx, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivity.putExtra("login",true);
        ctx.startActivity(mainActivity);
    }


}
