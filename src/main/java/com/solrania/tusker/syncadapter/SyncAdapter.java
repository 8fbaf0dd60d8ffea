/*
 * Receives sync requests from the Android sync framework and routes each one to a download, upload
 * or time-sync routine. It chooses the routine from two integers in the request extras: a header
 * that says how the request was raised, and a type that names the data set. The extras come from
 * the bundles that SyncUtils builds, so the header and type constants and the "data" string here
 * must match the ones defined there. Each request runs under a lock on the adapter, and any
 * exception is logged rather than passed back to the framework.
 */
package com.solrania.tusker.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.controller.DataSyncHandler;
import com.solrania.tusker.controller.DownloadHandler;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.NwTimeSync;

/**
 * Define a sync adapter for the app.
 */
class SyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = "SyncAdapter";
    private final ContentResolver mContentResolver;

    /*Constructor for Sync Adapter */
    public SyncAdapter( Context context, boolean autoInitialize ) {
        super( context, autoInitialize );
        mContentResolver = context.getContentResolver();
    }

    /**
     * This form passes allowParallelSyncs on to the base class, but the lock in onPerformSync
     * still lets only one request at a time through this instance.
     */
    public SyncAdapter( Context context, boolean autoInitialize, boolean allowParallelSyncs ) {
        super( context, autoInitialize, allowParallelSyncs );
        mContentResolver = context.getContentResolver();
    }

    /*
    When sync request is received , sync header & type is identified & call synchronization related functions.
    * */
    @Override
    public void onPerformSync( Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult ) {

        // Locking on the adapter makes requests through this instance run one after another, so
        // downloads or uploads started here never overlap inside one adapter.
        synchronized( this ) {

            // The shared utility gets the adapter's context before any handler below is called.
            CommonUtil.getInstance().setContext( getContext() );
            try {
                // getInt returns 0 for a missing key. Extras without a header or type are
                // therefore treated as IMMIDIATE_HEADER with type 0, which falls through to the
                // final else branch.
                int header = bundle.getInt( SyncUtils.SYNC_HEADER );
                int type = bundle.getInt( SyncUtils.SYNC_TYPE );
                switch( header ) {
                    case SyncUtils.IMMIDIATE_HEADER:
                        if( type == SyncUtils.UPLOAD_RETRY_FAILED ) {
                            // The framework's SyncResult goes to the upload handler, the same way
                            // as in the UPLOAD_HEADER case.
                            DataSyncHandler.getInstance( getContext() ).startSync( syncResult, type );
                        } else if( type == SyncUtils.READ_PRICE ) {
                            // The SYNC_DATA string placed by SyncUtils.dataSyncReq is forwarded as
                            // it is. It is null when the request came from SyncReq, which adds no
                            // data.
                            String updatedTime = bundle.getString( SyncUtils.SYNC_DATA );
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, updatedTime );
                        } else if( type == SyncUtils.TIME_SYNC_DW_ID ) {
                            NwTimeSync wsTimeSync = new NwTimeSync( getContext() );
                            wsTimeSync.syncDevTimeWithServer();
                        } else if( type == SyncUtils.TRACKING_SYNC_DW_ID ) {
                            String updatedTime = bundle.getString( SyncUtils.SYNC_DATA );
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, updatedTime );
                        } else if( type == SyncUtils.TASK_DW_ID ) {
                            String data = bundle.getString( SyncUtils.SYNC_DATA );
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, data );
                        } else if( type == SyncUtils.ACCOUNT_LEDGER_DW_ID ) {
                            String data = bundle.getString( SyncUtils.SYNC_DATA );
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, data );
                        } else if(type == SyncUtils.TRPTR_TASK_DW_ID){
                            String data = bundle.getString(SyncUtils.SYNC_DATA);
                            DownloadHandler.getDwHandler(getContext()).startDownload(type,data);
                        } else if(type == SyncUtils.TRPTR_TASKS_DW_ID){
                            String data = bundle.getString(SyncUtils.SYNC_DATA);
                            DownloadHandler.getDwHandler(getContext()).startDownload(type, data);
                        }else if(type == SyncUtils.DOWNLOAD_MEDIA){
                            String data = bundle.getString(SyncUtils.SYNC_DATA);
                            DownloadHandler.getDwHandler(getContext()).startDownload(type, data);
                        }else if(type == SyncUtils.DOWNLOAD_DEPOT_TRANSPORTER){
                            String data = bundle.getString(SyncUtils.SYNC_DATA);
                            DownloadHandler.getDwHandler(getContext()).startDownload(type, data);
                        }else if(type == SyncUtils.DOWNLOAD_ROUTE_CONFIRMATION){
                            String data = bundle.getString(SyncUtils.SYNC_DATA);
                            DownloadHandler.getDwHandler(getContext()).startDownload(type, data);
                        } else {
                            // A type without its own branch passes its own number as text instead
                            // of SYNC_DATA. For example, type 14 is downloaded with "14".
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, String.valueOf( type ) );
                        }
                        break;
                    case SyncUtils.DW_HEADER:
                        // DW_HEADER requests come from the periodic syncs that SyncUtils
                        // registers. This type chains an upload, a device time sync and a check
                        // that restarts GPS tracking if its alarm is missing.
                        if( type == SyncUtils.UPLOAD_RETRY_FAILED ) {
                            DataSyncHandler.getInstance( getContext() ).startSync( syncResult, type );
                            NwTimeSync wsTimeSync = new NwTimeSync( getContext() );
                            wsTimeSync.syncDevTimeWithServer();
                            SyncUtils.isGpsAlarmEnable( getContext() );
                        } else if( type == SyncUtils.ACCOUNT_TRPTR_DW_ID ) {
                            AccountController accountController = new AccountController();
                            // Pending ledger transactions are processed first. A null result means
                            // there is nothing to fetch, so the ledger download (type 25) is
                            // skipped.
                            String data = accountController.processLedgerPendingTransactions( getContext() );
                            if( data != null ) {
                                DownloadHandler.getDwHandler( getContext() ).startDownload( SyncUtils.ACCOUNT_LEDGER_DW_ID, data );
                            }
                        } else {
                            // Other periodic types start their download with null data.
                            DownloadHandler.getDwHandler( getContext() ).startDownload( type, null );
                        }
                        break;
                    case SyncUtils.UPLOAD_HEADER:
                        // Upload requests pass their type straight through. For example,
                        // TriggerRefresh sends SYNC_DB_UP_ID, which is 1.
                        DataSyncHandler.getInstance( getContext() ).startSync( syncResult, type );
                        break;
                    default:
                        break;
                }
            } catch( Exception e ) {
                // Exceptions are logged and not rethrown, so onPerformSync always returns normally
                // to the framework.
                Logger.getInstance().error( TAG, e );
            }
        }
    }
}
