/*
 * Exposes discount settings from a DataProvider. init must run first, because it copies the
 * per-mode category constants and the mode entries, while the enabled flag and version are read
 * from the provider on each call. Per-category parameters are built by layering the -1 entry of a
 * mode under the category's own entry, and the mode entries supply codes and excluded categories.
 */
package com.solrania.tusker.pricing;

import com.solrania.api.pricing.DiscountConfig;
import com.solrania.api.pricing.DiscountParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This class implements {@link DiscountConfig}. It is responsible to read localized discounting constants
 * from the configured {@link DataProvider}.
 *
 */

public class DiscountConfigImpl implements DiscountConfig {

    private DataProvider dataProvider;
    /**
     * Keyed by mId, then by category id.
     */
    private Map<String, Map<Integer, Map<String, String>>> discCategoryConstants;
    private Map<String, Object> modeDiscountConstants;

    /**
     * Field codes inside a constants map; mapConstants copies each one that is present into the
     * matching DiscountParams setter, e.g. DX to the discount rate.
     */
    private static final String MAX_DISC_ORDERS = "MD";
    private static final String LABOR_DISC_RATE = "LD";
    private static final String DISCOUNT_RATE = "DX";
    private static final String DISCOUNT_LPO = "DO";
    private static final String WT_LIMIT = "WL";
    private static final String DIST_LIMIT = "DL";
    private static final String DISC_ORDERS_COUNT = "NS";
    private static final String DISCOUNT_FREQ = "FD";

    public void init(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.discCategoryConstants = this.dataProvider.fetchDiscountCategoryDependentConstants();
        this.modeDiscountConstants = this.dataProvider.modeDiscountConstants();
    }

    @Override
    public Boolean isEnabled() {
        return this.dataProvider.isDiscountEnable();
    }

    @Override
    public String getVersion() {
        return this.dataProvider.getPriceDiscountVersion();
    }

    @Override
    public Map<String, Map<Integer, Map<String, String>>> getDiscountingConstants() {
        return this.discCategoryConstants;
    }

    /**
     * Returns null when the mode is unknown; otherwise the -1 entry is applied first and the
     * category entry second, so the category wins on shared codes. E.g. -1 {DX=5, MD=2} with
     * category 3 {DX=10} gives rate 10.0 and max discounts 2; a mode with neither entry gives an
     * empty DiscountParams.
     */
    @Override
    public DiscountParams getDiscountParams(String mId, Integer categoryId) {
        DiscountParams discountParams;
        if (this.discCategoryConstants.get(mId) != null) {
            discountParams = new DiscountParams();
            Map<String, String> discount = this.discCategoryConstants.get(mId).get(-1);
            if (discount != null) {
                this.mapConstants(discount, discountParams);
            }
            Map<String, String> cat = this.discCategoryConstants.get(mId).get(categoryId);
            if (cat != null) {
                this.mapConstants(cat, discountParams);
            }
        } else {
            discountParams = null;
        }
        return discountParams;
    }

    /**
     * Only codes present in the map are set, so earlier values stay in place; a non-numeric value
     * throws NumberFormatException to the caller.
     */
    private DiscountParams mapConstants(Map<String, String> discount, DiscountParams discountParams) {
        if (discount.get(MAX_DISC_ORDERS) != null) {
            discountParams.setMaxDiscounts(Integer.parseInt(discount.get(MAX_DISC_ORDERS)));
        }
        if (discount.get(DISCOUNT_RATE) != null) {
            discountParams.setDiscountRate(Double.parseDouble(discount.get(DISCOUNT_RATE)));
        }
        if (discount.get(LABOR_DISC_RATE) != null) {
            discountParams.setLaborDiscRate(Double.parseDouble(discount.get(LABOR_DISC_RATE)));
        }
        if (discount.get(DISCOUNT_LPO) != null) {
            discountParams.setDiscountLimit(Double.parseDouble(discount.get(DISCOUNT_LPO)));
        }
        if (discount.get(WT_LIMIT) != null) {
            discountParams.setWeightLimit(Double.parseDouble(discount.get(WT_LIMIT)));
        }
        if (discount.get(DIST_LIMIT) != null) {
            discountParams.setDistLimit(Double.parseDouble(discount.get(DIST_LIMIT)));
        }
        if (discount.get(DISC_ORDERS_COUNT) != null) {
            discountParams.setDiscOrders(Integer.parseInt(discount.get(DISC_ORDERS_COUNT)));
        }
        if (discount.get(DISCOUNT_FREQ) != null) {
            discountParams.setDiscFrequency(Integer.parseInt(discount.get(DISCOUNT_FREQ)));
        }
        return discountParams;
    }

    /**
     * Returns the code field of the mode entry, or null for an unknown mode.
     */
    @Override
    public String getDiscountParams(String mId) {
        if (!this.modeDiscountConstants.containsKey(mId)) {
            return null;
        }
        Map<String, String> mode = (Map<String, String>) this.modeDiscountConstants.get(mId);
        return mode.get("code");
    }

    /**
     * Adds one element per mode entry in the map's iteration order, with null where an entry has
     * no code.
     */
    @Override
    public Collection<String> getModeDiscountCodes() {
        Collection<String> codes = new ArrayList<>();
        for (Object value : this.modeDiscountConstants.values()) {
            Map<String, String> mode = (Map<String, String>) value;
            codes.add(mode.get("code"));
        }
        return codes;
    }

    /**
     * Reads categories.exclude of the mode entry; an unknown mode gives an empty list rather than
     * null.
     */
    @Override
    public Collection<Integer> getExcludedCategories(String mId) {
        if (!this.modeDiscountConstants.containsKey(mId)) {
            return new ArrayList<>();
        }
        Map<String, Object> mode = (Map<String, Object>) this.modeDiscountConstants.get(mId);
        return (Collection<Integer>) ((Map<String, Object>) mode.get("categories")).get("exclude");
    }

}
