/*
 * Reads and writes the configuration and price override tables through the app's content provider,
 * and turns stored configuration rows into values the UI uses. The two writers collect
 * ContentProviderOperations and apply them as one batch under the provider authority; saveConfig
 * then also registers an observer and notifies the configuration URI. Most readers go through
 * getConfigCursor, which queries a single key as a path segment or the whole table, and many parse
 * the JSON held in the m_app_features row. For getFeatureList, getTaskFeatures and
 * isFeatureEnable, the presence of a key in that JSON marks a feature as switched off. Every
 * reader closes its cursor in finally, and all but getScreenEnable log failures and return a
 * default.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.solrania.tusker.R;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.response.Configurations;
import com.solrania.tusker.model.response.PriceOverride;
import com.solrania.tusker.model.view.CategoryView;
import com.solrania.tusker.model.view.ConfigUnit;
import com.solrania.tusker.model.view.NavigationView;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ConfigurationHandler {
    private static final String TAG = "ConfigurationHandler";
    public static final String TASKS_INTERACTION = "task.intr";
    public static final String PRICE_ONLINE = "pricing_m_online";
    public static final String TASKS_ALL_LOC = "task.locs";
    /**
     * Keys looked up in the m_app_features JSON by getTaskFeatures; when a key is absent, the
     * fixed task feature code paired with it there is added to the enabled list.
     */
    private static final String TASK_CONSIGNMENT_SCREEN = "task.consg";
    private static final String TASK_MANIFEST = "task.mf";
    private static final String TASK_LABEL = "task.lbl";
    private static final String TASK_TAG = "task.tag";
    private static final String TASK_PIC = "task.pic";
    private static final String TASK_SIG = "task.sig";
    private static final String TASK_MANIFEST_TAG = "task.mf_tag";
    private static final String TASK_REPORT = "task.report";
    /**
     * Context used for every content resolver call and string resource lookup; set once by the
     * constructor.
     */
    Context ctx = null;

    public ConfigurationHandler(Context context){
        this.ctx = context;
    }

    // Save in PriceOverride Data
    void savePriceOverride(PriceOverride price){
        // Each override with status 0 becomes an insert, and any other status becomes a delete of
        // the row whose id is appended to the URI as a path segment.
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();
        try{
            for(PriceOverride.Ovrr ovrr : price.pl.ovrr){
                if(ovrr.status == 0) {
                    // A missing category, source or destination is stored as -1 or "-1" so these
                    // columns always get a value; for example cat null, src "A", dst null stores
                    // cat -1, src "A", dst "-1".
                    int cat = (ovrr.cat == null) ? -1 : ovrr.cat;
                    String src = (ovrr.src != null) ? ovrr.src : "-1";
                    String dst = (ovrr.dst != null) ? ovrr.dst : "-1";
                    operation.add(ContentProviderOperation.newInsert(Schema.PriceOverride.CONTENT_URI)
                            .withValue("id", ovrr.id)
                            .withValue("toTime", ovrr.to)
                            .withValue("fromTime", ovrr.from)
                            .withValue("src", src)
                            .withValue("dst", dst)
                            .withValue("cat", cat)
                            .withValue("surge", ovrr.surges.toString())
                            .withValue("status", ovrr.status)
                            .build());
                } else {
                    operation.add(ContentProviderOperation.newDelete(Schema.PriceOverride.CONTENT_URI
                            .buildUpon().appendPath(ovrr.id).build()).build());
                }
            }
            // Inserts and deletes go in one batch after the loop, in list order, so the last
            // status seen for an id decides whether it stays stored. A null pl or ovrr list throws
            // here and is only logged, so nothing is written.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider",operation);
        } catch (Exception e) {
            // Any exception, from a null field while building or from applyBatch itself, is only
            // logged; the method returns normally, so callers cannot tell whether rows were
            // written.
            Logger.getInstance().error(TAG,e);
        }
    }

    // Save in Config Data
    public void saveConfig(Configurations config){
        // One insert operation is built for each key/val pair in config.pl, and all of them go
        // into a single batch.
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();
        try{
            for(Configurations.PL pl : config.pl){
                operation.add(ContentProviderOperation.newInsert(Schema.Configuration.CONTENT_URI)
                        .withValue("key", pl.key)
                        .withValue("val", pl.val)
                        .build());
            }
            // An empty pl list writes nothing, registers no observer and sends no notification.
            if(!operation.isEmpty()){
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider",operation);
                // The observer is registered only after the batch succeeds, and the notification
                // comes last so observers see the new rows.
                SyncUtils.registerObserver(ctx,Schema.Configuration.CONTENT_URI);
                // When SyncUtils.handler is null, the tracking config flag is set to true in
                // ConfigPreference, and the event is logged both to Logger and to logcat.
                if (SyncUtils.handler == null){
                    String logMessage = " config has to be updated from database to prefrence";
                    Logger.getInstance().error(TAG,logMessage);
                    Log.e(TAG, logMessage);
                    ConfigPreference.getInstance().saveBoolValue(ctx,"trcking_config_active",true);
                }
                // Passing false for syncToNetwork notifies observers of the configuration URI
                // without requesting a network sync.
                ctx.getContentResolver().notifyChange(Schema.Configuration.CONTENT_URI,null,false);
            }
        } catch (Exception e) {
            // A null pl list or a failing batch lands here, so the observer and notification steps
            // are skipped.
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Loads every configuration row into a key to val map. It returns null, not an empty map, when
     * there are no rows or no cursor. An exception after the map is created returns the rows read
     * so far.
     */
    public Map<String,String> getConfig() {
        Cursor cursor = null;
        Map<String,String> configMap = null;
        try{
            Uri uri = Schema.Configuration.CONTENT_URI.buildUpon().build();
            String[] projection = Projection.CONFIG_PROJECTION;
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(uri, projection, null, null, null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                configMap = new HashMap<>();
                do{
                    // If a key appears in two rows, the val of the later row is kept.
                    configMap.put(cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("val")));
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return configMap;
    }

    /**
     * Returns an open cursor that the caller must close. A non-null key is appended as a path
     * segment to select that row, and null queries the whole table. Callers invoke this outside
     * their try, so a failing query reaches them uncaught.
     */
    private Cursor getConfigCursor(String key){
        return ctx.getContentResolver().query((key != null)?Schema.Configuration.CONTENT_URI.buildUpon().appendPath(key).build() :
                Schema.Configuration.CONTENT_URI.buildUpon().build(),  Projection.CONFIG_PROJECTION, null, null, null);
    }

    /**
     * Builds the navigation menu in a fixed order with feature ids 0 to 8, then removes entries
     * the m_app_features JSON names. Transport (2) is added only for non-depot users, and depot
     * account (4) and transporter (5) only for depot users. Example: a depot user whose JSON has
     * only "money" gets ids 0, 1, 5, 6, 7, 8, since "money" removes both the money and the depot
     * account entries.
     */
    public List<NavigationView> getFeatureList() {
        Cursor cursor = getConfigCursor("m_app_features");
        List<NavigationView> featureList = new ArrayList<>();
        NavigationView tasks = new NavigationView();
        tasks.setFeatureId(0);
        tasks.setFeatureName(ctx.getString(R.string.navTasks));
        tasks.setImageResource(R.drawable.ic_tasks_menu);
        featureList.add(tasks);
        NavigationView orders = new NavigationView();
        orders.setFeatureId(1);
        orders.setFeatureName(ctx.getString(R.string.orders));
        orders.setImageResource(R.drawable.ic_order);
        featureList.add(orders);
        boolean isDepot = LoginPreference.getInstance(ctx).getBoolValue("depotView");
        // The transport entry is created even for depot users so the "auction" check below can
        // reference it; removing an entry that was never added leaves the list unchanged.
        NavigationView transport = new NavigationView();
        if(!isDepot){
            transport.setFeatureId(2);
            transport.setFeatureName(ctx.getString(R.string.navTransport));
            transport.setImageResource(R.drawable.ic_teansport_menu);
            featureList.add(transport);
        }
        NavigationView money = new NavigationView();
        money.setFeatureId(3);
        money.setFeatureName(ctx.getString(R.string.navMoney));
        money.setImageResource(R.drawable.ic_earnings);
        featureList.add(money);

        NavigationView transporter = new NavigationView();
        NavigationView depoAccount = new NavigationView();
        if(isDepot){
            depoAccount.setFeatureId(4);
            depoAccount.setFeatureName(ctx.getString(R.string.navDepoAccount));
            depoAccount.setImageResource(R.drawable.ic_earnings);
            featureList.add(depoAccount);
            transporter.setFeatureId(5);
            transporter.setFeatureName(ctx.getString(R.string.navTransporter));
            transporter.setImageResource(R.drawable.ic_tasks_menu);
            featureList.add(transporter);
        }


        // Settings, call support and sign out are always added, and no JSON key removes them.
        NavigationView nav = new NavigationView();
        nav.setFeatureId(6);
        nav.setFeatureName(ctx.getString(R.string.navSettings));
        nav.setImageResource(R.drawable.ic_setting_new);
        featureList.add(nav);

        nav = new NavigationView();
        nav.setFeatureId(7);
        nav.setFeatureName(ctx.getString(R.string.navCallSupport));
        nav.setImageResource(R.mipmap.ic_call_s);
        featureList.add(nav);

        nav = new NavigationView();
        nav.setFeatureId(8);
        nav.setFeatureName(ctx.getString(R.string.navSignOut));
        nav.setImageResource(R.drawable.ic_signout_menu);
        featureList.add(nav);

        try{
            // Without an m_app_features row the full list is returned. Malformed JSON is logged
            // and also leaves the full list, because removals happen only after parsing succeeds.
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                String mAppFeature = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(mAppFeature);
                // Only the presence of a key matters here; its value is never read.
                if(jsonObject.has("task")){
                    featureList.remove(tasks);
                }
                if(jsonObject.has("auction")){
                    featureList.remove(transport);
                }
                if(jsonObject.has("money")){
                    featureList.remove(money);
                    if(featureList.contains(depoAccount)){
                        featureList.remove(depoAccount);
                    }
                }

                if(jsonObject.has("transporter")){
                    if(featureList.contains(transporter)){
                        featureList.remove(transporter);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return featureList;
    }

    /**
     * Scans every configuration row for a key that matches ignoring case, and parses its val with
     * Boolean.parseBoolean, so "TRUE" gives true while "yes" or null gives false. With no matching
     * row, or no rows at all, it returns true. Exceptions are not caught here and reach the caller
     * after the cursor is closed.
     */
    public boolean getScreenEnable(String key){
        Cursor cursor = getConfigCursor(null);
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                do{
                    String confKey = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("val"));
                    if(confKey.equalsIgnoreCase(key)){
                        return Boolean.parseBoolean(value);
                    }
                } while(cursor.moveToNext());
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Returns the enabled task feature codes in ascending order. Without an m_app_features row, or
     * if its JSON fails to parse, the list is empty, since 3 is added only after parsing.
     * Otherwise 3 is always present and each task.* key absent from the JSON adds its code; for
     * example {"task.pic":1} yields [3, 15, 16, 17, 18, 20, 21, 22].
     */
    public List<Integer> getTaskFeatures(){
        Cursor cursor = getConfigCursor("m_app_features");
        List<Integer> currentTaskFeatures = new LinkedList<>();
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String mAppFeature = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(mAppFeature);

                /*by-default these feature are remain open*/
                currentTaskFeatures.add(3);

                /*features listed in the config are disabled*/
                 if(!jsonObject.has(TASK_CONSIGNMENT_SCREEN)) {
                     currentTaskFeatures.add(15);
                 }
                 if(!jsonObject.has(TASK_MANIFEST)) {
                     currentTaskFeatures.add(16);
                 }
                 if(!jsonObject.has(TASK_LABEL)) {
                     currentTaskFeatures.add(17);
                 }
                 if(!jsonObject.has(TASK_PIC)) {
                     currentTaskFeatures.add(19);
                 }
                 if(!jsonObject.has(TASK_TAG)) {
                     currentTaskFeatures.add(18);
                 }
                 if(!jsonObject.has(TASK_SIG)) {
                     currentTaskFeatures.add(20);
                 }
                 if(!jsonObject.has(TASK_MANIFEST_TAG)) {
                     currentTaskFeatures.add(21);
                 }
                 if(!jsonObject.has(TASK_REPORT)) {
                     currentTaskFeatures.add(22);
                 }

                // Sorting is needed because 19 (pic) is added before 18 (tag).
                Collections.sort(currentTaskFeatures);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return currentTaskFeatures;
    }

    /**
     * Returns true unless the m_app_features JSON contains the feature key; a missing row or
     * unparsable JSON also yields true.
     */
    public boolean isFeatureEnable(String feature){
        boolean status = true;
        Cursor cursor = getConfigCursor("m_app_features");
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                String mAppFeature = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(mAppFeature);
                if(jsonObject.has(feature)) {
                    status = false;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns the JSON array stored under key in m_app_features, or null when the row or the key
     * is missing. If the value under key is not an array, getJSONArray throws, which is logged,
     * and null is returned.
     */
    public JSONArray getCallSupportNo(String key){
        JSONArray supportNumbers = null;
        Cursor cursor = getConfigCursor("m_app_features");
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String mAppFeature = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(mAppFeature);
                if(jsonObject.has(key)) {
                    supportNumbers = jsonObject.getJSONArray(key);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return supportNumbers;
    }


    /**
     * Returns the value under key in m_app_features as a string, or null when the row or key is
     * absent or parsing fails.
     */
    public String getValueFromAppFeature(String key){
        String value = null;
        Cursor cursor = getConfigCursor("m_app_features");
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String mAppFeature = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(mAppFeature);
                if(jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Treats the val of the given config key as a JSON array of category objects and fills the
     * CategoryView from the first object whose "code" equals code. optInt gives 0 for a missing
     * "code", so asking for code 0 also matches an object that has none. With no match, no row or
     * bad JSON, an unfilled CategoryView is returned rather than null.
     */
    public CategoryView getCategory(String key, int code){
        Cursor cursor = getConfigCursor(key);
        CategoryView categoryView = new CategoryView();
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                String value = cursor.getString(cursor.getColumnIndex("val"));
                JSONArray jsonArray = new JSONArray(value);
                int size = jsonArray.length();
                for (int itr = 0; itr < size; itr++) {
                    JSONObject obj = jsonArray.getJSONObject(itr);
                    int categoryCode = obj.optInt("code");
                    if (code == categoryCode) {
                        categoryView.setName(obj.optString("nm"));
                        categoryView.setSymbol(obj.optString("sym"));
                        categoryView.setCode(obj.optInt("code"));
                        categoryView.setIcon(obj.optString("icon"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return categoryView;
    }

    /**
     * Reads the key's val as a JSON object and fills the unit from its member named unitKey. If
     * that member is missing, getJSONObject throws before setUnitKey runs, so the returned unit is
     * empty but never null.
     */
    public ConfigUnit getUnit(String key, String unitKey){
        Cursor cursor = getConfigCursor(key);
        ConfigUnit unit = new ConfigUnit();
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                String value = cursor.getString(cursor.getColumnIndex("val"));
                JSONObject jsonObject = new JSONObject(value);
                JSONObject objJSon = jsonObject.getJSONObject(unitKey);
                unit.setUnitKey(unitKey);
                unit.setName(objJSon.optString("nm"));
                unit.setSymbol(objJSon.optString("sym"));
                unit.setIcon(objJSon.optString("icon"));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return unit;
    }

    /**
     * Returns the raw val string for key, or null when no row exists.
     */
    public String getConfigValue(String key){
        Cursor cursor = getConfigCursor(key);
        String value = null;
        try{
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                value = cursor.getString(cursor.getColumnIndex("val"));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }
}
