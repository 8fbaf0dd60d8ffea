package com.solrania.tusker.pricing;

import com.solrania.api.pricing.DoubleRange;
import com.solrania.api.pricing.OrderParams;
import com.solrania.api.pricing.OverrideData;
import com.solrania.api.pricing.PricingConfig;

import java.sql.Time;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for reading localized configuration related to pricing at local domain.
 * Please see {@link #dataProvider} for the implementation of data fetching
 *
 */

@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public class ConfigImpl implements PricingConfig {

    /**
     * Formula of linear quantity pricing.
     */
    private Map<Integer, String> formula;

    /**
     * Constants within quantity pricing formulae
     */
    private Map<String, String> constants;

    /**
     * Category dependant constants used with formulae
     */
    private Map<Integer, Map<String, String>> categoryConstants;

    /**
     * weight dependant constants used with formulae
     */
    private Map<DoubleRange, Map<String, String>> wtConstants;

    /**
     * Labor, tax naming category specific constants.
     */
    private Map<String, Map<Integer, Map<String, String>>> namedCatConst;

    /**
     * Other formula to be used during pricing.
     */
    private Map<String, String> otherFormula;

    private String taxationFormula;

    private String laborChargeFormula;

    private double defaultTaxAmount;
    private double minTaxAmount;

    /**
     * Domain specific implementation to fetch data.
     */
    private DataProvider dataProvider;


    /**
     * This method must be called before accessing any of it's property. This initialized the local containers
     * with data retrieved from configured dataProvider
     */
    public void init(){
        // setDataProvider must run before init, because every field here is copied from the
        // provider. The provider's config map is static and loaded when the provider is
        // constructed.
        this.formula = this.dataProvider.fetchFormula();
        this.constants = this.dataProvider.fetchConstants();
        this.categoryConstants = this.dataProvider.fetchCategoryDependentConstants();
        this.wtConstants = this.dataProvider.fetchWtDependentConstants();
        this.namedCatConst = this.dataProvider.fetchNamedCategoryConstants();
        this.otherFormula = this.dataProvider.fetchOtherFormula();
        this.taxationFormula = this.dataProvider.fetchTaxationFormula();
        this.laborChargeFormula = this.dataProvider.fetchLabourChargeFormula();
        this.defaultTaxAmount = this.dataProvider.fetchDefaultTaxAmount();
        this.minTaxAmount = this.dataProvider.fetchMinTaxAmount();
    }

    @SuppressWarnings("SameParameterValue")
    public String getFormula(Integer categoryId, Boolean defaultOnly) {
        // A category with no formula of its own falls back to the DEFAULT_CODE entry. defaultOnly
        // is unboxed, so passing null throws.
        if (defaultOnly || !this.formula.containsKey(categoryId)) {
            return this.formula.get(DEFAULT_CODE);
        }
        return this.formula.get(categoryId);
    }

    // This and the other map getters return the stored map itself. Changes a caller makes are seen
    // by every later pricing call.
    public Map<String, String> getConstants() {
        return this.constants;
    }


    public Map<Integer, Map<String, String>> getCategoryConstants() {
        return this.categoryConstants;
    }


    public Map<DoubleRange, Map<String, String>> getWeightRangeConstants() {
        return this.wtConstants;
    }


    public Map<String, Map<Integer, Map<String, String>>> getNamedCategoryConstants() {
        return this.namedCatConst;
    }


    // The version is read from the provider on each call rather than captured in init, so it
    // follows the provider's current config.
    public String getVersion() {
        return this.dataProvider.getConfigVersion();
    }

    @Override
    public Double getDistance(List<OrderParams.GeoRoute> geoRoutes) {
        return null;
    }

    /**
     *
     * @param categoryId category id for which to check if component pricing is required
     * @return false always.
     */
    @Override
    public boolean isComponentPricingSupported(Integer categoryId) {
        return false;
    }

    @Override
    public Double getCachedPlacePlaceDistance(String srcPlace, String dstPlace) {
        // Every call runs a content provider query. The result is null when no row matches or the
        // query fails.
        return this.dataProvider.getDistance(srcPlace, dstPlace);
    }

    @Override
    public Collection<OverrideData> getOverrides(String srcStation, String dstStation, Integer category, Time time) {
        // Always returns a collection, possibly empty. The provider keeps only overrides whose
        // time window contains the given time.
        return this.dataProvider.getOverrides(srcStation, dstStation, category, time);
    }

    @Override
    public String getLaborChargesFormula() {
        return this.laborChargeFormula;
    }

    @Override
    public String getTaxationFormula() {
        return this.taxationFormula;
    }

    @Override
    public Map<String, String> getOtherFormulae() {
        return this.otherFormula;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Double getDefaultTaxRate() {
        // This is the value stored under default_tax_rate in the pricing_config entry, read once
        // in init.
        return this.defaultTaxAmount;
    }

    @Override
    public Double getMinimumTaxableAmount() {
        return this.minTaxAmount;
    }
}
