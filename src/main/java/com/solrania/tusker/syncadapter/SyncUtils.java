/*
 * Sets up and drives the app's background synchronization. It creates the sync account and queues
 * one-off and periodic sync requests; their extras carry a header and a type that SyncAdapter
 * dispatches on. It also schedules AlarmManager alarms that deliver the same header and type to
 * AlarmReceiver, and it manages the content observers that watch local tables. The shared static
 * state is the Handler given to setHandler and the three observers built on it, so setHandler must
 * run before any observer registration takes effect. Periodic syncs and alarms are identified by
 * their extras and type, so the removal methods rebuild exactly the same bundles or
 * PendingIntents.
 */
package com.solrania.tusker.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solrania.tusker.accounts.GenericAccountService;
import com.solrania.tusker.database.Observer;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.geoLocation.LocationScheduler;
import com.solrania.tusker.messaging.TokenRegister;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.receiver.AlarmReceiver;
import com.solrania.tusker.receiver.BootReceiver;
import com.solrania.tusker.util.Logger;

import java.util.Calendar;

/**
 * Static helper methods for triggering and managing request from user interaction.
 */
public class SyncUtils {
    /**
     * Interval in seconds for the ACCOUNT_TRPTR_DW_ID periodic sync and alarm: 300 s is five
     * minutes, or 300,000 ms once start multiplies it by 1000.
     */
    private static final int ACCOUNT_LEDGER_DW_INT = 300;
    /**
     * Repeat interval of the clean-job alarm in seconds. 86400 s is one day, passed to
     * AlarmManager as 86,400,000 ms; the arithmetic is long because the constant is long.
     */
    private static final long CLEAN_JOB_INT = 86400;
    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    /**
     * Header values stored under SYNC_HEADER, which SyncAdapter switches on. 0 is also what getInt
     * returns when the key is absent, so a bundle with no header is handled as an immediate
     * request.
     */
    public static final int IMMIDIATE_HEADER = 0;
    public static final int DW_HEADER = 1;
    public static final int UPLOAD_HEADER = 2;
    public static final int READ_PRICE = 16;
    public static final int DW_ORDER_REF = 10;

    /**
     * The ID constants go under SYNC_TYPE. The matching *_INT constants are periods in seconds:
     * addPeriodicSync uses them directly, and start multiplies them by 1000 for the alarms.
     */
    public static final int USER_DW_ID = 2;
    public static final int PRICE_OVERRIDE_DW_ID = 7;
    private static final int PRICE_OVERRIDE_DW_INT = 7800;
    public static final int ORDER_DW_ID = 8;
    private static final int ORDER_DW_INT = 1800;
    public static final int TASK_DW_ID = 5;
    private static final int TASK_DW_INT = 900;
    public static final int AUC_DW_ID = 20;
    private static final int AUC_DW_INT = 1200;
    public static final int APP_INFO_ID = 15;
    private static final int APP_INFO_INT = 86400;
    public static final int SYNC_PERIODIC_UPLOAD = 6;
    private static final int SYNC_PERIODIC_UPLOAD_INT = 2100;
    public static final int LOCATION_DW_ID = 1;
    private static final long LOCATION_DW_INT = 1200;
    private static final long USER_DW_INT = 1500;
    public static final int CREATE_ORDER_ID = 9;
    public static final int TIME_SYNC_DW_ID = 22;
    public static final int TEST_PERIODIC_SYNC = 50;
    /**
     * Period of the TEST_PERIODIC_SYNC registration, 30 seconds. removePeriodicSync removes that
     * one registration.
     */
    private static final int PERIODIC_DW_TEST_INT = 30;
    public static final int CONFIG_DW_ID = 3;
    private static final int CONFIG_DW_INT = 7200;
    public static final int DISTANCE_DW_ID = 4;
    private static final int DISTANCE_DW_INT = 86400;
    public static final int TRACKING_SYNC_DW_ID = 23;
    public static final int CLEAN_JOB_ID = 23;
    public static final int DEVICE_REGIS = 18;
    public static final int FCM_TOKEN = 17;
    public static final int PERMISSION_DW_ID = 21;
    private static final int PERMISSION_DW_INT = 172800;
    public static final int DW_ALL_FSTTIME = 14;
    public static final int UPLOAD_RETRY_FAILED = 13;
    public static final int DW_RETRY_FAILED = 12;
    private static final int TRPTR_TASK_DW_INT = 3600;
    public static final int TRPTR_TASK_DW_ID = 28;
    public static final int SYNC_DB_UP_ID = 1;
    public static final int PULL_REQ = 1;
    public static final int PUSH_REQ = 2;
    public static final int ACCOUNT_LEDGER_DW_ID = 25;
    public static final int ACCOUNT_TRPTR_DW_ID = 30;
    public static final int ACCOUNT_PROVISIONAL_DW_ID = 26;
    public static final int ACCOUNT_SEARCH_DW_ID = 24;
    public static final int ACCOUNT_FRANCHISEE_DW_ID = 27;
    public static final int TRPTR_TASKS_DW_ID = 29;
    public static final int DOWNLOAD_MEDIA = 31;
    public static final int DOWNLOAD_DEPOT_TRANSPORTER = 32;
    public static final int DOWNLOAD_ROUTE_CONFIRMATION = 33;

    /**
     * Authority of the content provider the sync account is bound to. Every requestSync,
     * addPeriodicSync and setIsSyncable call here uses it, and removeAccount also passes it as the
     * token type to invalidateAuthToken.
     */
    public static final String CONTENT_AUTHORITY = "com.solrania.tusker.provider";
    private static final String TAG = "SyncUtils";

    /**
     * Bundle keys read back by SyncAdapter.onPerformSync. REQ_TYPE is written only by the
     * two-argument SyncReq.
     */
    public static final String SYNC_HEADER = "header";
    public static final String SYNC_TYPE = "type";
    public static final String REQ_TYPE="reqType";
    public static final String SYNC_DATA = "data";

    /**
     * The observers are created lazily on the shared handler and are kept after unregistering, so
     * a later registration reuses the same instance.
     */
    static Observer syncObserver;
    static Observer dwObserver;
    static Observer pushObserver;

    /**
     * Handler that the observers are built on. While it is null, every register method returns
     * without doing anything.
     */
    public static Handler handler;

    /*Create the sync account if it does not exist yet, register the periodic syncs once the
    * download setup is flagged, and register the push token with the server.
    * */
    public static void CreateSyncAccount(Context context) {
        try {
            boolean newAccount = false;
            // Read before anything is written, so the later check can tell a first run from a
            // completed one.
            boolean setupComplete = PreferenceManager.getDefaultSharedPreferences( context )
                    .getBoolean( PREF_SETUP_COMPLETE, false );

            Account account = GenericAccountService.GetAccount();

            AccountManager accountManager =
                    (AccountManager) context.getSystemService( Context.ACCOUNT_SERVICE );
            // addAccountExplicitly returns false when the account already exists. The syncable and
            // automatic-sync flags are therefore set only when the account is first added.
            if( accountManager.addAccountExplicitly( account, null, null ) ) {
                ContentResolver.setIsSyncable( account, CONTENT_AUTHORITY, 1 );
                ContentResolver.setSyncAutomatically( account, CONTENT_AUTHORITY, true );
                newAccount = true;
            }
            // dw_setup_complete acts as a one-shot trigger: the periodic syncs are registered,
            // then the flag is cleared. Later calls skip registration until the flag is set to
            // true again.
            if( ConfigPreference.getInstance().getBoolValue( context, "dw_setup_complete" ) ) {
                setDownloadConfig( account, context );
                ConfigPreference.getInstance().saveBoolValue( context, "dw_setup_complete", false );
            }

            // The preference is written only for a new account or when it is not yet true, so
            // later calls make no redundant write.
            if( newAccount || !setupComplete ) {
                // set SharedPreference
                PreferenceManager.getDefaultSharedPreferences( context )
                        .edit()
                        .putBoolean( PREF_SETUP_COMPLETE, true )
                        .apply();
            }

            // Token registration runs on every call, whether or not the account was just created.
            // Any exception here or above is logged and swallowed.
            TokenRegister registerToken = new TokenRegister( context );
            registerToken.registerTokenToServer();
        } catch( Exception e ) {
            Logger.getInstance().error( TAG, e );
        }
    }

    /**
     * Must be called before the register methods. Observers already created keep the handler they
     * were built with.
     */
    public static void setHandler(Handler handler1) {
        handler = handler1;
    }


    /*
   * Remove the account when user logout from the app.
   * It invalidates the auth token and removes the sync account.
   * */
    public static void removeAccount(Context context) {
        try {
            Account account = GenericAccountService.GetAccount();
            AccountManager accountManager =
                    (AccountManager) context.getSystemService( Context.ACCOUNT_SERVICE );
            // The token is invalidated even when the account is null; only the removal is skipped
            // in that case. removeAccount is started with no callback, so this method returns
            // without waiting for the removal to finish.
            accountManager.invalidateAuthToken( CONTENT_AUTHORITY, null );
            if( account != null ) {
                accountManager.removeAccount( account, null, null );
            }
        } catch( Exception e ) {
            Logger.getInstance().error( TAG, e );
        }
    }

    /**
     * Requests an immediate upload sync of the local data.
     */
    public static void TriggerRefresh() {

        try {
            // Header 2 with type SYNC_DB_UP_ID (1) makes SyncAdapter call
            // DataSyncHandler.startSync with type 1.
            Bundle b = getPeriodicSyncBundle( SyncUtils.UPLOAD_HEADER, SyncUtils.SYNC_DB_UP_ID );

            // The manual and expedited flags ask the framework to run this request now rather than
            // wait for its normal scheduling.
            b.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
            b.putBoolean( ContentResolver.SYNC_EXTRAS_EXPEDITED, true );


            ContentResolver.requestSync( GenericAccountService.GetAccount(), // Sync account
                    CONTENT_AUTHORITY,  // Provider
                    b );

        } catch( Exception e ) {
            Logger.getInstance().error( TAG, e );
        }
    }

    /**
     * Requests an immediate, expedited sync of the given type.
     */
    public static void SyncReq( int Msync ) {

        // Header 0 selects the immediate branch of SyncAdapter. For example,
        // SyncReq(TIME_SYNC_DW_ID) leads to a device time sync, while a type with no branch of its
        // own is downloaded with its number as text.
        Bundle b = getPeriodicSyncBundle( SyncUtils.IMMIDIATE_HEADER, Msync );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_EXPEDITED, true );
        ContentResolver.requestSync( GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY,  // Provider
                b );
    }

    public static void SyncReq( int Msync, int reqType ){
        Bundle b = getPeriodicSyncBundle( SyncUtils.IMMIDIATE_HEADER, Msync );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_EXPEDITED, true );
        // The request type travels in the same bundle as the header and type, under REQ_TYPE.
        b.putInt( REQ_TYPE, reqType );
        ContentResolver.requestSync( GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY,  // Provider
                b );
    }

    /**
     * Registers the sync observer on the sync table, replacing an earlier registration.
     */
    public static void registerSyncObserver( Context context ) {
        if( handler == null ) {
            return;
        }
        // Unregistering the existing observer before registering it again stops it from holding
        // two registrations on the sync URI after repeated calls.
        if( syncObserver != null ) {
            context.getContentResolver().unregisterContentObserver( syncObserver );
        } else {
            syncObserver = new Observer( handler );
        }

        // notifyForDescendants is true, so changes to any URI below the sync table URI also reach
        // the observer.
        context.getContentResolver().registerContentObserver(
                Schema.Sync.CONTENT_URI,
                true,
                syncObserver );
    }

    public static void registerObserver( Context context, Uri objURI ) {
        if( handler == null ) {
            return;
        }
        // One dwObserver instance is shared by every URI passed here. Each call adds another URI
        // to the same observer and leaves the earlier ones registered.
        if( dwObserver == null ) {
            dwObserver = new Observer( handler );
        }
        context.getContentResolver().registerContentObserver(
                objURI,
                true,
                dwObserver );
    }

    public static void registerPushObserver( Context context, Uri objURI ) {
        if( handler == null ) {
            return;
        }
        if( pushObserver == null ) {
            pushObserver = new Observer( handler );
        }
        // Same pattern as registerObserver, with its own observer, so push URIs can be
        // unregistered apart from download URIs.
        context.getContentResolver().registerContentObserver( objURI, true, pushObserver );
    }

    public static void unregisterPushObserver( Context context ){
        // The field is not cleared here, so a later registerPushObserver call reuses the same
        // observer.
        if( pushObserver != null ){
            context.getContentResolver().unregisterContentObserver( pushObserver );
        }

    }

    public static void unRegisterSyncObserver( Context context ) {
        // Removes dwObserver, the observer behind registerObserver, from the URIs it watches;
        // syncObserver stays registered.
        if( dwObserver != null ) {
            context.getContentResolver().unregisterContentObserver( dwObserver );
        }
    }


    /**
     * Builds the sync extras holding the given header and type.
     */
    private static Bundle getPeriodicSyncBundle( int header, int m ) {
        // Periodic syncs are matched by account, authority and these extras. removePeriodicSync,
        // and any re-registration, must therefore build an identical bundle.
        Bundle b = new Bundle();
        b.putInt( SYNC_HEADER, header );
        b.putInt( SYNC_TYPE, m );
        return b;
    }

    private static void setDownloadConfig( Account account, Context context ) {
        ConfigPreference.getInstance().saveBoolValue( context, "def_dw_act", true );
        // Type 14 is queued as an immediate request. It has no dedicated branch in SyncAdapter, so
        // it is downloaded with "14" as its data.
        SyncReq( DW_ALL_FSTTIME ); // Download configuration first time

        /*Register Periodic Syncs*/
        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, TEST_PERIODIC_SYNC ),
                PERIODIC_DW_TEST_INT );

        ContentResolver.addPeriodicSync( //Configuration Download
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, CONFIG_DW_ID ),
                CONFIG_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, LOCATION_DW_ID ),
                LOCATION_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, USER_DW_ID ),
                USER_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, DISTANCE_DW_ID ),
                DISTANCE_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, TASK_DW_ID ),
                TASK_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, PRICE_OVERRIDE_DW_ID ),
                PRICE_OVERRIDE_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, ORDER_DW_ID ),
                ORDER_DW_INT );

        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, APP_INFO_ID ),
                APP_INFO_INT );

        // In SyncAdapter this pair runs an upload, a device time sync and the GPS alarm check,
        // every 2100 s (35 minutes).
        ContentResolver.addPeriodicSync(
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, UPLOAD_RETRY_FAILED ),//periodic synchronization;
                SYNC_PERIODIC_UPLOAD_INT );

        ContentResolver.addPeriodicSync( //Configuration Download
                account,
                CONTENT_AUTHORITY,
                getPeriodicSyncBundle( DW_HEADER, CONFIG_DW_ID ),
                CONFIG_DW_INT );

        // The two account downloads are scheduled only when the depotView login flag is false.
        if(!LoginPreference.getInstance( context ).getBoolValue( "depotView" )){
            ContentResolver.addPeriodicSync( //accounts data
                    account,
                    CONTENT_AUTHORITY,
                    getPeriodicSyncBundle( DW_HEADER, AUC_DW_ID ),
                    AUC_DW_INT );

            // This type does not download directly. SyncAdapter first processes pending ledger
            // transactions and downloads ACCOUNT_LEDGER_DW_ID only when that step returns data.
            ContentResolver.addPeriodicSync( //accounts data
                    account,
                    CONTENT_AUTHORITY,
                    getPeriodicSyncBundle( DW_HEADER, ACCOUNT_TRPTR_DW_ID ),
                    ACCOUNT_LEDGER_DW_INT );
        }
    }

    public static void removePeriodicSync() {
        // Rebuilds the same DW_HEADER and TEST_PERIODIC_SYNC bundle that setDownloadConfig
        // registered, since removal needs an exact extras match.
        ContentResolver.removePeriodicSync( GenericAccountService.GetAccount(), CONTENT_AUTHORITY, getPeriodicSyncBundle( DW_HEADER, TEST_PERIODIC_SYNC ) );
    }

    /**
     * The header picks the alarm set. DW_HEADER schedules the periodic download alarms;
     * IMMIDIATE_HEADER schedules the GPS alarm every nxtAlarm seconds plus the daily clean job;
     * any other header only enables the boot receiver. nxtAlarm * 1000 is int arithmetic, so it
     * holds only up to 2,147,483 seconds.
     */
    public static void start( Context context, int header, int nxtAlarm ) {
        AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        if( header == DW_HEADER ) {
            // Each alarm fires first at the current elapsed time, then about once per interval,
            // converted from seconds to ms. For example, CONFIG_DW_INT of 7200 becomes 7,200,000
            // ms, two hours. setInexactRepeating lets the system batch deliveries, so the times
            // are approximate.
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), CONFIG_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, CONFIG_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), LOCATION_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, LOCATION_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), USER_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, USER_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TASK_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, TASK_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), ORDER_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, ORDER_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DISTANCE_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, DISTANCE_DW_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), APP_INFO_INT * 1000, setPeriodicAlarm( context, DW_HEADER, APP_INFO_ID ) );
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), SYNC_PERIODIC_UPLOAD_INT * 1000, setPeriodicAlarm( context, DW_HEADER, UPLOAD_RETRY_FAILED ) );//periodic synchronization
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERMISSION_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, PERMISSION_DW_ID ) );

            // As with the periodic syncs, the account alarms are set only when depotView is false.
            if(!LoginPreference.getInstance( context ).getBoolValue( "depotView" )){
                am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AUC_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, AUC_DW_ID ) );
                am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), ACCOUNT_LEDGER_DW_INT * 1000, setPeriodicAlarm( context, DW_HEADER, ACCOUNT_TRPTR_DW_ID ) );
            }
        } else if( header == IMMIDIATE_HEADER ) {
            // 101 is the GPS tracking alarm checked in isGpsAlarmEnable
            am.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), nxtAlarm * 1000, setPeriodicAlarm( context, DW_HEADER, 101 ) );
            // Adds the daily clean-job alarm, anchored to 01:00 local time, on the same
            // AlarmManager.
            cleanJobRegister( am, context );
        }

        // Enable the boot receiver
        ComponentName receiver = new ComponentName( context, BootReceiver.class );
        // The boot receiver is enabled whatever the header. DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting( receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP );
    }

    /**
     * The request code is the type, so each type owns one PendingIntent. Building it again with
     * the same type returns a matching intent that cancel and FLAG_NO_CREATE lookups can use.
     * Setting a new alarm with it replaces the earlier alarm for that type.
     */
    private static PendingIntent setPeriodicAlarm( Context context, int header, int type ) {
        //The intent that will be fired when the alarm expires, handled by AlarmReceiver.
        Intent intent = new Intent( context, AlarmReceiver.class );
        intent.putExtras( getPeriodicSyncBundle( header, type ) );
        return PendingIntent.getBroadcast( context, type, intent, 0 );
    }

    public static void removeAlarmSync( Context context, int header ) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            // With no AlarmManager there is nothing to cancel.
            if( am == null ) {
                return;
            }
            if( header == DW_HEADER ) {
                // Each alarm is cancelled by rebuilding its PendingIntent. Cancelling an alarm
                // that is not set has no effect.
                am.cancel( setPeriodicAlarm( context, DW_HEADER, CONFIG_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, LOCATION_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, USER_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, TASK_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, PRICE_OVERRIDE_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, ORDER_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, APP_INFO_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, DISTANCE_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, UPLOAD_RETRY_FAILED ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, AUC_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, PERMISSION_DW_ID ) );
                am.cancel( setPeriodicAlarm( context, DW_HEADER, ACCOUNT_TRPTR_DW_ID ) );
            } else if( header == IMMIDIATE_HEADER ) {
                // Cancels only the GPS alarm; the clean-job alarm that start sets for
                // IMMIDIATE_HEADER stays scheduled.
                am.cancel( setPeriodicAlarm( context, DW_HEADER, 101 ) );
            }
        } catch( Exception e ) {
            Logger.getInstance().error( TAG, e );
        }
    }

    /**
     * Works like SyncReq but adds a string under SYNC_DATA. SyncAdapter passes that string to
     * DownloadHandler for types such as READ_PRICE or TASK_DW_ID.
     */
    public static void dataSyncReq( int Msync, String data ) {

        Bundle b = getPeriodicSyncBundle( SyncUtils.IMMIDIATE_HEADER, Msync );
        b.putString( SYNC_DATA, data );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
        b.putBoolean( ContentResolver.SYNC_EXTRAS_EXPEDITED, true );
        ContentResolver.requestSync( GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY,  // Provider
                b );
    }

    private static void cleanJobRegister( AlarmManager al, Context context ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis() );

        // Only the hour and minute are set, so the date stays today and the seconds and
        // milliseconds keep their current values. When this runs after 01:00, the first trigger
        // time is already in the past.
        calendar.set( Calendar.HOUR_OF_DAY, 1 );
        calendar.set( Calendar.MINUTE, 0 );
        // RTC uses wall-clock time and does not wake the device. The alarm repeats every
        // CLEAN_JOB_INT * 1000 = 86,400,000 ms.
        al.setRepeating( AlarmManager.RTC,
                calendar.getTimeInMillis(),
                CLEAN_JOB_INT * 1000,
                setPeriodicAlarm( context, DW_HEADER, CLEAN_JOB_ID ) );
    }

    public static void isGpsAlarmEnable( Context context ) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences( "login", Context.MODE_PRIVATE );
            // A missing user type yields "", which does not equal "4", so the check still runs.
            String userType = sharedPref.getString( "userType", "" );
            if( !userType.equalsIgnoreCase( "4" ) ) { // user type 4 does not run the gps scheduler
                Intent intent = new Intent( context, AlarmReceiver.class );
                // FLAG_NO_CREATE returns null when no PendingIntent exists for AlarmReceiver with
                // request code 101. Extras are not part of the match, so this finds the GPS alarm
                // that start created.
                boolean isWorking = (PendingIntent.getBroadcast( context, 101, intent, PendingIntent.FLAG_NO_CREATE ) != null);
                if( isWorking ) {
                    Log.e( "alarm", "is working" );
                } else {
                    Log.e( "alarm", "is not working" );
                    Logger.getInstance().error( TAG, "gps alarm is not working" );
                }
                // The scheduler is restarted only when the alarm is missing and the online config
                // flag, which defaults to true, is set. The tracking state and detection frequency
                // are reset first.
                if( !isWorking && ConfigPreference.getInstance().getBoolValue( context, "online", true ) ) {
                    ConfigPreference.getInstance().saveBoolValue( context, "currentlyTracking", false );
                    ConfigPreference.getInstance().saveIntValue( context, "geo_loc_det_freq", 0 );
                    LocationScheduler.getInstance().initPeriodicJobForGeoLocation( context );
                }
            }
        } catch( Exception ie ) {
            Logger.getInstance().error( TAG, ie );
        }
    }
}
