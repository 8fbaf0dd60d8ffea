/*
 * Loads the key/value rows of the configuration content provider into a static map and turns
 * single entries, most of them JSON text, into typed maps and values for the pricing and discount
 * configuration classes. A single instance is created lazily by getInstance, and its constructor
 * performs the load, so the fetch methods read from that snapshot rather than querying again.
 * Price overrides and place-to-place distances are the exceptions: they query their own content
 * URIs on every call. Several methods log a parse failure and return an empty or null result
 * instead of throwing it.
 */
package com.solrania.tusker.pricing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrania.api.pricing.DoubleRange;
import com.solrania.api.pricing.OverrideData;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.util.Logger;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class provides pricing related data such as different constants being used during pricing.
 * It is not expected that application should always rely on returned type of any of it's public method
 * rather it should either use {@link com.solrania.api.pricing.PricingConfig} or {@link DiscountConfigImpl} to fetch the data
 *
 */

@SuppressWarnings({"UnusedDeclaration"})
public class DataProvider {

    // Shared by every instance and filled by getConfig with one entry per configuration row, the
    // key column mapped to the val column; it stays null until a load finds at least one row, so
    // the accessors below depend on a successful load having run.
    public static HashMap<String, String> config;
    // Lazily created singleton; clearTestDataProvider resets it so the next getInstance builds a
    // new one and reloads config.
    private static DataProvider dataProvider;
    private static final String TAG = "DataProvider";
    // Keys looked up in config; each fetch method reads exactly one of them, and PRICING_CONFIG
    // holds a JSON object whose fields are named by the two keys after it.
    private static final String PRICE_FORMULA_2 = "pricing_formula_2";
    private static final String PRICE_CONST     = "pricing_constants";
    private static final String PRICE_CAT_CONST = "pricing_cat_constants";
    private static final String PRICE_WT_CONST  = "pricing_wt_constants";
    private static final String PRICE_NAME_CAT_CONST = "pricing_nm_constants";
    private static final String PRICE_OTHER_FORMULA = "pricing_oth_formulae";
    private static final String PRICE_TAXATION_FORMULA = "pricing_tax_formula";
    private static final String PRICE_LABOUR_CHARGE_FORMULA = "pricing_labor_formula";
    private static final String PRICE_VERSION   = "pricing_ver";
    private static final String PRICE_ONLINE    = "pricing_m_online";
    private static final String PRICE_DISCOUNT_ON = "discount_on_nv";
    private static final String PRICE_DISCOUNT_VERSION = "discount_ver_nv";
    private static final String PRICE_DISCOUNT_COUPON = "m_disc_coupon";
    private static final String PRICE_DISCOUNT_CAT_CONST = "discount_cat_constants_nv";
    private static final String DISC_MOD_CONST_FORMULA = "discount_mode_constants";
    private static final String PRICING_CONFIG = "pricing_config";
    private static final String PRICING_CONFIG_TAX_RATE_KEY = "default_tax_rate";
    private static final String PRICING_CONFIG_MIN_TAXABLE_AMOUNT_KEY = "min_taxable_amount";
    private Context context;

    // Loads config right away, so constructing the instance is what makes the fetch methods
    // usable.
    private DataProvider(Context context) {
        this.context = context;
        getConfig();
    }


    // Only the context of the first call is kept; later calls return the same instance and ignore
    // their context argument.
    public static DataProvider getInstance(Context context) {
        if (dataProvider == null) {
            dataProvider = new DataProvider(context);
        }
        return dataProvider;
    }

    // Dropping the instance does not clear the static config; a later getInstance reloads it, and
    // replaces it only if the query returns rows.
    public static void clearTestDataProvider() {
        if (dataProvider != null) {
            dataProvider = null;
        }
    }

    String getConfigVersion() {
        return config.get(PRICE_VERSION);
    }

    // Gson converts the JSON object's keys to Integer, e.g. {"1":"a","3":"b"} gives keys 1 and 3.
    // Unlike the category methods below, a parse error here is not caught and reaches the caller.
    Map<Integer, String> fetchFormula() {
        Gson gson = new Gson();
        Map<Integer, String> ruleMap;
        ruleMap = gson.fromJson(config.get(PRICE_FORMULA_2), new TypeToken<HashMap<Integer, String>>() {
        }.getType());
        return ruleMap;
    }

    Map<String, String> fetchConstants() {
        Gson gson = new Gson();
        Map<String, String> constants;
        constants = gson.fromJson(config.get(PRICE_CONST), new TypeToken<HashMap<String, String>>() {
        }.getType());
        return constants;
    }

    // Starts from an empty map so that a Gson parse exception, which is only logged, yields an
    // empty result; outer keys become category ids.
    Map<Integer, Map<String, String>> fetchCategoryDependentConstants() {
        Gson gson = new Gson();
        Map<Integer, Map<String, String>> catConstants = new HashMap<>();
        try {
            catConstants = gson.fromJson(config.get(PRICE_CAT_CONST), new TypeToken<HashMap<Integer, Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return catConstants;
    }

    // Builds the map by hand with org.json: each top-level key is a range, and its value is an
    // object whose fields become string constants, e.g. {"0:50":{"a":"1"}} gives DoubleRange(0.0,
    // 50.0) mapped to {a=1}. Returns null when the object has no keys or fails before its first
    // range; a later failure, such as a key without a colon or a value that is not an object, is
    // logged and leaves the ranges already added.
    Map<DoubleRange, Map<String, String>> fetchWtDependentConstants() {
        Map<String, String> wtConstants = null;
        Map<DoubleRange, Map<String, String>> pricingWeight = null;
        try {
            JSONObject json = new JSONObject(config.get(PRICE_WT_CONST));
            Iterator<String> keys = json.keys();
            if (keys.hasNext()) {
                pricingWeight = new HashMap<>();
                do {
                    String key = keys.next();
                    wtConstants = new HashMap<>();
                    JSONObject jsonCons = json.optJSONObject(key);
                    Iterator<String> consKey = jsonCons.keys();
                    if (consKey.hasNext()) {
                        do {
                            String ck = consKey.next();
                            String cv = jsonCons.optString(ck);
                            wtConstants.put(ck, cv);
                        } while (consKey.hasNext());
                    }
                    // keys are weight ranges written as "from:to"
                    String[] wt = key.split(":");
                    pricingWeight.put(new DoubleRange(Double.parseDouble(wt[0]), Double.parseDouble(wt[1])),
                            wtConstants);
                }
                while (keys.hasNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        return pricingWeight;
    }

    // Delegates to getDistData, which queries the provider on every call.
    public Double getDistance(String srcPlace, String dstPlace) {
        return this.getDistData(srcPlace, dstPlace);
    }

    // Gathers the override rows for one station pair and category, filtered against the given
    // time. The result always holds the key "src-dst" with a list, which is empty when nothing
    // matches or the query fails; an exception part-way keeps the rows added before it.
    private Map<String, Collection<OverrideData>> getOverride(String srcStation, String dstStation, Integer category, Time time) {
        Map<String, Collection<OverrideData>> data = new HashMap<>();
        String key = srcStation + "-" + dstStation;
        data.put(key, new ArrayList<OverrideData>());
        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            // The three values form one path segment as Arrays.toString renders them, e.g.
            // stations A and B with category 5 give "[A, B, 5]"; a null category appears as
            // "null".
            String[] cats = new String[]{srcStation, dstStation, String.valueOf(category)};
            cursor = contentResolver.query(Schema.PriceOverride.CONTENT_URI.buildUpon().appendPath(Arrays.toString(cats)).build(),
                    Projection.PRICE_OVERRIDE_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    OverrideData data1 = new OverrideData();
                    data1.setSrc(srcStation);
                    data1.setDst(dstStation);
                    if (!cursor.isNull(cursor.getColumnIndex("surge"))) {
                        String surges = cursor.getString(cursor.getColumnIndex("surge"));
                        // Strips one leading "[" and one trailing "]", so "[1.2, 1.5]" gives 1.2
                        // and 1.5. An empty list "[]" gives no surges, and a row with a malformed
                        // value is skipped.
                        surges = surges.replaceAll("^\\[|]$", "");
                        String[] res = surges.split(",");
                        List<Double> sur = new ArrayList<>();
                        try {
                            for (String s : res) {
                                if (!s.trim().isEmpty()) {
                                    sur.add(Double.valueOf(s));
                                }
                            }
                        } catch (NumberFormatException e) {
                            Logger.getInstance().error(TAG, e);
                            // Inside the do-while this jumps to the moveToNext condition, so the
                            // row with a bad surge value is dropped and the next row is read.
                            continue;
                        }
                        data1.setSurges(sur);
                    }
                    // A cat value of -1 leaves the category unset on the override; the column must
                    // hold an integer string, otherwise the exception ends the loop and the method
                    // returns the rows gathered so far.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat"))) != -1) {
                        data1.setCat(Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat"))));
                    }
                    Time from = null;
                    if(!cursor.isNull(cursor.getColumnIndex("fromTime"))){
                        from = Time.valueOf(cursor.getString(cursor.getColumnIndex("fromTime")));
                        data1.setFrom(from);
                    }
                    Time to = null;
                    if(!cursor.isNull(cursor.getColumnIndex("toTime"))){
                        to = Time.valueOf(cursor.getString(cursor.getColumnIndex("toTime")));
                        data1.setTo(to);
                    }
                    // Only rows with both bounds are filtered, and the test is strict at both
                    // ends: with 08:00:00 to 20:00:00, a time of 09:30:00 is included but exactly
                    // 08:00:00 is not. Rebuilding the time from its hh:mm:ss text puts it on the
                    // same epoch date as the bounds parsed by Time.valueOf, so only the time of
                    // day is compared.
                    if(from != null && to != null) {
                        Time t = Time.valueOf(time.toString());
                        boolean isGreater = t.getTime() > from.getTime();
                        boolean isLess = t.getTime() < to.getTime();
                        if(isGreater && isLess) {
                            data.get(key).add(data1);
                        }
                    }
                    else {
                        data.get(key).add(data1);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    // Rebuilds the same "src-dst" key that getOverride used, to pull out its only entry.
    Collection<OverrideData> getOverrides(String srcStation, String dstStation, Integer category, Time time) {
        Map<String, Collection<OverrideData>> data = this.getOverride(srcStation, dstStation, category, time);
        String key = srcStation + "-" + dstStation;
        return data.get(key);
    }

    // Reads every configuration row into a fresh static map; when the query returns no rows or
    // fails, config keeps its previous value, which is null before any successful load. A
    // duplicate key keeps the value of the later row.
    private HashMap getConfig() {
        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Schema.Configuration.CONTENT_URI.buildUpon().build(),
                    Projection.CONFIG_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                config = new HashMap<>();
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("val"));
                    config.put(key, value);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return config;
    }

    // Looks up the pair as one path segment "src_dst"; if several rows come back, the last parsed
    // distance wins, and a missing row or a non-numeric value gives null or the last value parsed
    // before the failure.
    private Double getDistData(String srcPlace, String dstPlace) {
        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = null;
        Double distance = null;
        try {
            String key = srcPlace + "_" + dstPlace;
            cursor = contentResolver.query(Schema.Distance.CONTENT_URI.buildUpon().appendPath(key).build(),
                    Projection.DISTANCE_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    distance = Double.parseDouble(cursor.getString(cursor.getColumnIndex("distance")));

                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
                if (cursor != null) {
                    cursor.close();
                }
        }
        return distance;
    }


    // Boolean.parseBoolean is true only for "true" in any letter case, so a missing entry reads as
    // disabled.
    public boolean isDiscountEnable(){
        return Boolean.parseBoolean(config.get(PRICE_DISCOUNT_ON));

    }
    String getPriceDiscountVersion(){
        return config.get(PRICE_DISCOUNT_VERSION);
    }


    // Outer keys are the mId values used by DiscountConfigImpl and inner keys are category ids,
    // with -1 read there as the base entry; a parse exception is logged and yields an empty map.
    Map<String, Map<Integer, Map<String, String>>> fetchDiscountCategoryDependentConstants() {
        Gson gson = new Gson();
        Map<String, Map<Integer, Map<String, String>>> catConstants = new HashMap<>();
        try {
            catConstants = gson.fromJson(config.get(PRICE_DISCOUNT_CAT_CONST), new TypeToken<HashMap<String, Map<Integer, Map<String, String>>>>() {
            }.getType());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return catConstants;
    }



    // As with the discount flag, a missing entry or any text other than "true" returns false.
    public boolean isPriceOnline() {
        return Boolean.parseBoolean(config.get(PRICE_ONLINE));
    }

    public String getDiscCoupon() {
        return config.get(PRICE_DISCOUNT_COUPON);
    }

    // Has the same name, category and constant nesting as the discount constants, with the same
    // empty-map fallback on a parse exception.
    Map<String, Map<Integer, Map<String, String>>> fetchNamedCategoryConstants() {
        Gson gson = new Gson();
        Map<String, Map<Integer, Map<String, String>>> namedConstants = new HashMap<>();
        try {
            namedConstants = gson.fromJson(config.get(PRICE_NAME_CAT_CONST), new TypeToken<HashMap<String, Map<Integer, Map<String, String>>>>() {
            }.getType());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return namedConstants;
    }

    Map<String, String> fetchOtherFormula() {
        Gson gson = new Gson();
        Map<String, String> otherFormula;
        otherFormula = gson.fromJson(config.get(PRICE_OTHER_FORMULA), new TypeToken<HashMap<String, String>>() {
        }.getType());
        return otherFormula;
    }

    String fetchTaxationFormula() {
        return config.get(PRICE_TAXATION_FORMULA);
    }

    String fetchLabourChargeFormula() {
        return config.get(PRICE_LABOUR_CHARGE_FORMULA);
    }


    // Parsed against Object, so Gson turns each nested JSON object into a Map, arrays into Lists
    // and numbers into Doubles; DiscountConfigImpl casts each value to a Map.
    Map<String, Object> modeDiscountConstants() {
        Gson gson = new Gson();
        Map<String, Object> mDiscConstants;
        mDiscConstants = gson.fromJson(config.get(DISC_MOD_CONST_FORMULA), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return mDiscConstants;
    }

    // Both tax values come from one JSON object stored under PRICING_CONFIG, e.g.
    // {"default_tax_rate":0.18,"min_taxable_amount":100} gives 0.18 here and 100.0 below; each
    // call parses the entry again, and the named field must be present because its Double is
    // unboxed.
    double fetchDefaultTaxAmount() {
        Gson gson = new Gson();
        Map<String, Double> configData;
        configData = gson.fromJson(config.get(PRICING_CONFIG), new TypeToken<HashMap<String, Double>>() {}.getType());
        return configData.get(PRICING_CONFIG_TAX_RATE_KEY);
    }

    // Parses the same PRICING_CONFIG object again, separately from fetchDefaultTaxAmount.
    double fetchMinTaxAmount() {
        Gson gson = new Gson();
        Map<String, Double> configData;
        configData = gson.fromJson(config.get(PRICING_CONFIG), new TypeToken<HashMap<String, Double>>() {}.getType());
        return configData.get(PRICING_CONFIG_MIN_TAXABLE_AMOUNT_KEY);
    }
}
