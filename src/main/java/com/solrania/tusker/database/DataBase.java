/*
 * Wraps the app's single SQLite database. initialize builds the process-wide instance and
 * getInstance returns it, and its shared handle mDb serves bulk inserts, raw queries and updates.
 * The nested SQLiteOpenHelper builds the schema through createAll the first time the file is
 * opened. On a version change it either drops and rebuilds every table and logs the user out, or
 * passes the step-by-step migration to DbUpgade. resetDataBase also uses deleteAll and createAll,
 * and afterwards the instance has no helper until open is called again.
 */
package com.solrania.tusker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrania.tusker.controller.DownloadHandler;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.job.JobDispatcher;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.pricing.DataProvider;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;

public class DataBase {


    //============ Database Parameters ====================
    private static final String DATABASE_NAME ="tusker";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. From 25 upward that
     * runs asset scripts, so going to 26 needs db_script/from_25_to_26.sql.
     */
    private static final int DATABASE_VERSION = 25;

    /**
     * Null after resetDataBase until open builds a new one.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Static because the static nested DatabaseHelper reads it in onUpgrade and has no DataBase
     * instance to reach a field through. It holds the context given to the most recently
     * constructed instance.
     */
    private static Context mCtx;
    /**
     * Shared handle that insertRows, query and update use. getWriteDbHelper, getReadDbHelper and
     * open replace it, and resetDataBase sets it to null.
     */
    private SQLiteDatabase mDb;
    private static DataBase dataBase;

    private  final static String TAG = "DataBase";

    //==============================================================================================================

    private DataBase(Context ctx) {
        // Must be set before the helper opens the database, because the first getWritableDatabase
        // call can run onUpgrade, which reads mCtx.
        mCtx = ctx;
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        // This first open is when SQLiteOpenHelper runs onCreate or onUpgrade, if the file is new
        // or its stored version differs from DATABASE_VERSION.
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Must run before getInstance is used. Each call builds and opens a new instance and replaces
     * the previous one.
     */
    public static void initialize(Context ctx) {
        dataBase = new DataBase(ctx);
    }
    /**
     * Returns null until initialize has been called.
     */
    public static DataBase getInstance() {
        return dataBase;
    }


    /**
     * Both getters overwrite the shared mDb, so later insertRows, query and update calls use
     * whichever handle was fetched last.
     */
    public SQLiteDatabase getWriteDbHelper() {
        mDb = mDbHelper.getWritableDatabase();
        return mDb;
    }
    public SQLiteDatabase getReadDbHelper(){
        mDb = mDbHelper.getReadableDatabase();
        return mDb;
    }


    //  Bulk insert
    public void insertRows(String table, ContentValues[] finalCvs) {
        // All rows go through one transaction. If an exception escapes before
        // setTransactionSuccessful, the finally block ends the transaction without marking it
        // successful and SQLite rolls back every row. If mDb is null nothing is written and
        // nothing is logged.
        try {
            if (mDb != null) {
                mDb.beginTransaction();
                for (ContentValues cv : finalCvs) {
                    try {
                        // insertOrThrow throws on a constraint conflict, such as a duplicate
                        // primary key.
                        mDb.insertOrThrow(table, null, cv);

                    } catch (Exception e) {
                        // Fallback for a failed insert: REPLACE deletes the conflicting row and
                        // inserts this one, so with two values for id "A" in one batch the second
                        // set of columns is what remains. The ContentValues is then emptied, which
                        // changes the element in the caller's array.
                        mDb.replace(table, null, cv);
                        cv.clear();
                        Logger.getInstance().error(TAG,"error in orders data insertRows:"+e.getMessage());
                    }
                }
                // Reached once every row has been tried. Per-row failures were absorbed above, so
                // they do not roll back the batch.
                mDb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,"error in all data insertRows :"+ e.getMessage());
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // never started, as when mDb was null.
            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }
    }

    // to open db helper and get read and write permission
    public DataBase open() throws SQLException {
        // Builds a fresh helper and handle, which are needed after resetDataBase set both to null.
        // Until then insertRows skips writing, and query and update have no handle.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Leaves the instance without an open handle until open is called again.
     */
    public void close(){
            mDb.close();
            mDbHelper.close();
    }

    //==============================================================================================================
    // to run raw query
    public Cursor query(String sql, String selection, String[] args, String sortOrder) {
        // Runs sql exactly as given, with no bind arguments. selection, args and sortOrder are not
        // passed on, so any filter and ordering must already be part of sql. The caller must close
        // the returned Cursor.
        return mDb.rawQuery(sql, null);

    }

    public void update(String table, ContentValues cv, String condition, String [] conditionValues){
        // condition uses ? placeholders that are filled in order from conditionValues. The row
        // count returned by SQLiteDatabase.update is discarded.
        mDb.update(table, cv, condition, conditionValues);
    }

    // drops and recreates all tables, then releases the helper
    public void resetDataBase() {
        try {
            // deleteAll must come before createAll, because the CREATE TABLE statements have no IF
            // NOT EXISTS and would fail on tables that still exist.
            if (mDb != null) {
                deleteAll(mDb);
                createAll(mDb);
                Logger.getInstance().info(TAG, "resetDataBase->DB creating");
                Log.d(TAG, ":resetDataBase->DB creating");
            }
            // With the helper and handle nulled, callers must call open before using the instance
            // again.
            if (mDbHelper != null) {
                mDbHelper.close();
                mDbHelper = null;
                mDb = null;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
    //==============================================================================================================

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passing null as the CursorFactory makes queries return default cursors.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        //create database at start
        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file has no stored version yet. Exceptions are
            // logged, not rethrown.
            try {
                createAll(db);
                Logger.getInstance().info(TAG,"DB creating");
                Log.e(TAG,"DB creating");
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            try {
                Logger.getInstance().info(TAG, "Upgrading database from version " + oldV + " to " + newV + ", which will destroy all old data");
                Log.e(TAG,":onUpgrade");
                // Databases below version 25 are rebuilt from scratch: every table is dropped and
                // recreated, then logOut clears the session. For example, oldV 20 with newV 25
                // takes this branch, while oldV 25 with newV 26 runs DbUpgade with
                // from_25_to_26.sql.
                if(oldV < 25) {
                    deleteAll(db);
                    createAll(db);
                    // Uses the static mCtx, so it depends on the constructor having set it before
                    // the database was opened.
                    logOut(mCtx);
                }else {
                    DbUpgade dbUpgade = new DbUpgade();
                    dbUpgade.upgradeStart(mCtx, db, oldV, newV);
                }
                // Requested after either branch. An exception from the rebuild or from a migration
                // script skips this request, and that exception is only logged.
                SyncUtils.SyncReq(22);
            }catch (Exception e){
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    /**
     * IF EXISTS lets deleteAll run on a database where some of these tables were never created.
     */
    static final private String SQL_CITYPIN ="DROP TABLE IF EXISTS cityPin";
    static final private String SQL_LOCATION = "DROP TABLE IF EXISTS location";
    static final private String SQL_ORDER = "DROP TABLE IF EXISTS orders";
    static final private String SQL_SYNC = "DROP TABLE IF EXISTS sync";
    static final private String SQL_TASK = "DROP TABLE IF EXISTS task";
    static final private String SQL_USER = "DROP TABLE IF EXISTS user";
    static final private String SQL_CONFIG = "DROP TABLE IF EXISTS config";
    static final private String SQL_GEOFENCE = "DROP TABLE IF EXISTS geofence";
    static final private String SQL_AUCTION = "DROP TABLE IF EXISTS auction";
    static final private String SQL_AUCTION_STATUS = "DROP TABLE IF EXISTS auctionStatus";
    static final private String SQL_GPS = "DROP TABLE IF EXISTS gps";
    static final private String SQL_ORDERACTS = "DROP TABLE IF EXISTS OrdersAct";
    static final private String SQL_TASK_SEQUENCE = "DROP TABLE IF EXISTS taskSequence";
    static final private String SQL_PR_OVERRIDE = "DROP TABLE IF EXISTS override";
    static final private String SQL_DIST ="DROP TABLE IF EXISTS distance";

    //Function to create all new tables
    public static void createAll(SQLiteDatabase db){
        // orders table
        db.execSQL("CREATE TABLE orders(id text PRIMARY KEY not null, ref_no text," +
                "status integer,c_per integer,desc text,byMobile boolean,img text,wt_dcl text,wt_act text,vol_act text," +
                "it_dcl integer,it_act integer,it_lg integer,it_sm integer,pr_est text,pr_act text, " +
                "cat int, s_pay boolean,pr_v_sur float, val_dcl double, pr_t_sur float," +
                "dist text, p_ver text, custId text,recvId TEXT,shipId TEXT,datetime TEXT," +
                "pr_rcv TEXT,s_ack TEXT,r_ack TEXT,eta long,ept long,o_dt long,invc_tok text,pr_init text,disc text,d_ver text,discCoupon text,rfid text,rfidSwipe integer,upd long,end long,vol String,pck boolean" +
                ",sec String,tax double,taxCGST double,taxSGST double,taxIGST double,pr_f double,lb_ch double,vol_wght double,sur double,pr_fx boolean,pr_ftr double,pr_ty int,documents String,price_params String,barcode String,catTags String)");
        //task table
        db.execSQL("create table task (id TEXT PRIMARY KEY,od_id TEXT, type INTEGER,s_type INTEGER,ts_typ INTEGER" +
                ",ow_seq long,status INTEGER,o_sts INTEGER,od_seq INTEGER,locId TEXT,p_start long," +
                "p_end long,val FLOAT,acts TEXT,datetime TEXT,ownerId text,img String" +
                ",rfidSwipe TEXT, o_ty int,ect long,inst String,est long,o_id string" +
                ",name string,mob string,pr_id string,assocId string,intr_type int,actionable boolean,ow_ty int,barcodeNo string);");
        //sync table
        //maintains all the api calls with details
        db.execSQL("create table sync(jobType text not null,jobId text,reqId text,payload text,header text,url text,method text,status integer)");
        //location table
        //stores all the location data
        db.execSQL("create table location(id text PRIMARY KEY not null,f_name text,l_name text,p_mob text,p_alt text,city text,plc_id text,dst text,s_dist text" +
                ",loc text,desc text,a_l1 text,pin text,state text,cntry text,lat long,long long,status int,pub boolean," +
                "src text,lmrk text)");
        //user table
        db.execSQL("create table user(id text PRIMARY KEY not null,locId text ,f_name text,p_mob text,lang text,sex text,img text,isLocAvail boolean default 1)");
        //config table
        db.execSQL("create table config(key text PRIMARY KEY not null,val text)");
        //override table
        db.execSQL("create table override(id text PRIMARY KEY not null,dst text,src text,cat integer,surge text,toTime time,fromTime time,status int)");
        //order actions table
        db.execSQL("create table OrdersAct(id text not null,ect long,act long,seq int,sts int,o_sts int,city text,f_name text,l_name text,lat DOUBLE,long DOUBLE)");
        //citypin table to store all the city and pincode
        db.execSQL("create table cityPin(id text PRIMARY KEY not null,city text not null,sub_district text,pincode text not null,dist text not null,locality text)");
        //geofenece table
        db.execSQL("create table geofence(reqId text PRIMARY KEY not null,id text not null,radius integer not null,lat text,long text,status int)");
        //gps logs
        db.execSQL("create table gps(lat double not null,long double not null,speed float,accuracy double,source text,time long,alt double)");
        //distance table
        db.execSQL("create table distance(src_dest text PRIMARY KEY not null,distance int not null)");

        //auction table
        db.execSQL("create table auction(id text PRIMARY KEY not null,type int,ref text,src Text,dest Text,cptn Text,wt int,o_c int,i_c int,dist int,a_pr int," +
                "s_type int,d_type int,strt long,end long,sts int,aucId Text not null,auc_sts int,score float not null,amnt float not null,cnt int" +
                ",min int,max int,some Text,time long,vld long,bgn long,ch_ty int,imd boolean,s_ty int,dfq int,b_dr int," +
                "rq_cnt int,s_cnt int,crt long,win double,rq_trptr int,s_time long,e_time double,min_kms int,pblsh long)");
        //auction status
        db.execSQL("create table auctionStatus(a_id text PRIMARY KEY not null,cnt int,min int,max int,some Text)");
        //created for task sequence
        db.execSQL("create table taskSequence(id text,actType text not null,jobType text not null,jobId text,payload text,header text,url text,method text,status integer)");
        // order document mapping
        db.execSQL("create table odm(id text PRIMARY KEY not null,o_id text,o_ty int,units int,rd_time long,img text)");
        //account
        db.execSQL("create table account(id String PRIMARY KEY not null,userId String,bal double,pvsnl_bal double,name String,lastName String,status integer,info integer,accType integer,accSubType integer)");
        //ledger
        db.execSQL("create table ledger(id String PRIMARY KEY not null,accId String,ownerId String,seqNo long,runningBalance double,amount double,actAmt double,orderId String,orderNo String,firstName String,lastName String,transType integer,transDateTime long,currency String,remarks text,approvalPending boolean,isSynched boolean,crt long,upd long)");
        //ledger provisional
        db.execSQL("create table accountProvisional(id String PRIMARY KEY not null,senderAccId String,senderId String,senderType int,senderName String,receiverAccId String,recvId String,recvType String,receiverName String,seqNum String,firstName String,lastName String,amt double,bal double,trans_ty int,type int,currency String,trncn_date long,prcsd_dt long,rmks text,status integer,sync boolean,approved boolean,crt long,upd long)");
        //franchisee
        db.execSQL("create table franchisee(id String PRIMARY KEY not null,f_name String,l_name String)");
        //amount table
        db.execSQL("create table amount(id text PRIMARY KEY not null,amount double,oId text,taskId text)");
        //contact table
        db.execSQL("create table contact(id String PRIMARY KEY not null,f_name String,l_name String,mobile text,type int)");
        //document table
        db.execSQL("create table document (document_id TEXT,order_id TEXT,task_id TEXT,image_name TEXT" +
                ",upload_flag INTEGER DEFAULT 0,payload_json TEXT)");
    }
    //function to drop all tables
    public static void deleteAll(SQLiteDatabase db){
        // Drops all 23 tables that createAll makes: fifteen through the constants above and eight
        // through literals. A table added to createAll needs a drop here as well, or resetDataBase
        // and the version rebuild will fail on its CREATE TABLE.
        db.execSQL(SQL_ORDER);
        db.execSQL(SQL_TASK);
        db.execSQL(SQL_SYNC);
        db.execSQL(SQL_LOCATION);
        db.execSQL(SQL_USER);
        db.execSQL(SQL_CONFIG);
        db.execSQL(SQL_PR_OVERRIDE);
        db.execSQL(SQL_ORDERACTS);
        db.execSQL(SQL_CITYPIN);
        db.execSQL(SQL_GEOFENCE);
        db.execSQL(SQL_GPS);
        db.execSQL(SQL_DIST);
        db.execSQL(SQL_AUCTION);
        db.execSQL(SQL_AUCTION_STATUS);
        db.execSQL(SQL_TASK_SEQUENCE);
        db.execSQL("DROP TABLE IF EXISTS odm");
        db.execSQL("DROP TABLE IF EXISTS account");
        db.execSQL("DROP TABLE IF EXISTS ledger");
        db.execSQL("DROP TABLE IF EXISTS accountProvisional");
        db.execSQL("DROP TABLE IF EXISTS franchisee");
        db.execSQL("DROP TABLE IF EXISTS amount");
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS document");
    }

    /**
     * The steps run in order inside one try, so an exception in any step skips every later step
     * and is only logged. The order is: the login session, CommonUtil state, stored preferences,
     * the sync account, the download queue, the sync alarm and the scheduled job.
     */
    private static void logOut(Context ctx) {
        try {
            new LoginHandler(ctx).setLogOutSession();
            CommonUtil.getInstance().clearSelTask();
            CommonUtil.getInstance().clearSelTaskView();
            CommonUtil.getInstance().clearSig();
            LoginHandler.clearLogin();
            DataProvider.clearTestDataProvider();
            ConfigPreference.getInstance().finish(ctx);
            LoginPreference.getInstance(ctx).clear();
            SyncUtils.removeAccount(ctx);
            DownloadHandler.getDwHandler(ctx).clearQueue();
            SyncUtils.removeAlarmSync(ctx, 0);
            new JobDispatcher(ctx).cancelJob();
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

}
