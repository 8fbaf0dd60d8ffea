package com.solrania.api.pricing;

import com.solrania.api.pricing.tax.TaxCalculator;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Prices an order by substituting constants and order variables into a configured formula text,
 * then evaluating it as JavaScript with Rhino.
 */
public final class Calculator {

    private static final String DISC_F1 = "1";
    private static final String DISC_F2 = "2";

    private PricingConfig pricingConfig;
    private DiscountConfig discountConfig;

    /**
     * Both configurations are required; a null one fails at construction rather than on first use.
     */
    public Calculator(PricingConfig config, DiscountConfig discountConfig) {
        if (config == null || discountConfig == null) {
            throw new AssertionError("Invalid configuration.");
        }
        this.pricingConfig = config;
        this.discountConfig = discountConfig;
    }

    /**
     * Picks the greatest override by its natural ordering; returns null when there are none.
     */
    private OverrideData selectOverride(Collection<OverrideData> overrides) {
        return overrides == null || overrides.isEmpty() ? null : Collections.max(overrides);
    }

    /* weight dependent constant */
    private Map<String, String> getWeightDependentConstants(Double wt) {
        // A weight matches a range when begin < wt <= end, so with a range (0, 5] a weight of 5
        // matches and 0 does not. If ranges overlap, the one visited last wins, and HashMap key
        // order is unspecified.
        Map<String, String> weightConstants = new HashMap<String, String>();
        @SuppressWarnings("unchecked")
        Map<DoubleRange, Map<String, String>> constants =
                pricingConfig.getWeightRangeConstants();
        if (constants != null) {
            for (DoubleRange range : constants.keySet()) {
                if (wt > range.getBegin() && wt <= range.getEnd()) {
                    weightConstants.putAll(constants.get(range));
                }
            }
        }
        return weightConstants;
    }

    /**
     * For each payment-basis name, copies its per-category maps. A later name replaces the whole
     * inner map for a category it shares with an earlier name; the maps are not merged.
     */
    private Map<Integer, Map<String, String>> getNamedCategoryConstants(Collection<String> paymentBasis) {
        Map<Integer, Map<String, String>> namedCatConstants = new HashMap<Integer, Map<String, String>>();
        if (pricingConfig.getNamedCategoryConstants() != null && paymentBasis != null) {
            for (String namedCat : paymentBasis) {
                if (pricingConfig.getNamedCategoryConstants().containsKey(namedCat)) {
                    namedCatConstants
                            .putAll(pricingConfig.getNamedCategoryConstants().get(namedCat));
                }
            }
        }
        return namedCatConstants;
    }

    private Map<String, String> getApplicableConstants(OverrideData override,
                                                       OrderParams params) {
        // Layers are applied in order of rising precedence: base constants, category constants,
        // weight-range constants, payment-basis constants for this category, then surges. A later
        // layer overwrites earlier keys. The copy keeps the configuration map unchanged.
        Map<String, String> constants = new HashMap<String, String>(pricingConfig.getConstants());

        // Copy the constants defined over categories
        Map<String, String> categoryConstants = pricingConfig.getCategoryConstants()
                .get(params.getCat());

        if (categoryConstants != null) {
            for (Map.Entry<String, String> entry : categoryConstants.entrySet()) {
                constants.put(entry.getKey(), entry.getValue());
            }
        }
        // Add weight range dependent constants
        constants.putAll(getWeightDependentConstants(params.getWt()));

        // Add constants defined for payment basis
        Map<Integer, Map<String, String>> namedCategoryConstants =
                getNamedCategoryConstants(params.getSec());

        if (namedCategoryConstants.containsKey(params.getCat())) {
            constants.putAll(namedCategoryConstants.get(params.getCat()));
        }

        // Add surge constants, if any
        if (override != null && override.getSurges() != null) {
            // Surges are exposed as SG0, SG1, ... in the override's iteration order.
            int i = 0;
            for (Double factor : override.getSurges()) {
                constants.put("SG" + i, factor.toString());
                ++i;
            }
        }
        return constants;
    }

    /**
     * Each key is used as a regular expression and each value as replacement text. Matching is
     * plain substring matching, so a key that appears inside a longer key or token is replaced
     * there too. The entries are applied in the map's iteration order.
     */
    private String getApplicableFormula(String formula, Map<String, String> constants) {
        for (Map.Entry<String, String> entry : constants.entrySet()) {
            formula = formula.replaceAll(entry.getKey(), entry.getValue());
        }
        return formula;
    }

    /**
     * Optimization level -1 runs Rhino in interpreted mode. The scope holds the standard objects
     * without the Java package bridge. Context.exit in finally pairs with enter even when
     * evaluation fails. Every failure, including a null result, surfaces as a RuntimeException.
     */
    public static CalculatorResponse evaluate(String formula) {
        Context cx = Context.enter();
        CalculatorResponse calculatorResponse;
        try {
            cx.setOptimizationLevel(-1);
            // Initialize the standard objects (Object, Function, etc.)
            // This must be done before scripts can be executed. Returns
            // a scope object that we use in later calls.
            ScriptableObject scope = cx.initSafeStandardObjects();
            Object result = cx.evaluateString(scope, formula, "p", 1, null);


            calculatorResponse = new CalculatorResponse(result.toString());
        } catch (Exception e) {
            throw new RuntimeException("Failed to evaluate the price", e);
        } finally {
            Context.exit();
        }
        return calculatorResponse;
    }

    private String applyFixedConstants(String formula, OrderParams params) {
        // A missing order date means now; only the time of day is passed on for override lookup.
        Date orderDate = (params.getOdt() == null ? new Date() : params.getOdt());
        Time time = new Time(orderDate.getTime());
        // Identify and apply overridden pricing per order factors such as distance, categories, etc.
        OverrideData overrides = selectOverride(pricingConfig
                .getOverrides(params.getSrc(), params.getDst(), params.getCat(), time));

        // Constants are substituted before variables, so a constant's value may itself contain
        // variable tokens such as WT, which applyVariables then fills.
        Map<String, String> applicableConstants = getApplicableConstants(overrides, params);
        // Apply fixed constants
        formula = getApplicableFormula(formula, applicableConstants);
        return formula;
    }

    /**
     * Every replacement value here must be non-null, because replaceAll rejects a null
     * replacement. Only DS is skipped when absent and left in the formula text.
     */
    private String applyVariables(String formula, OrderParams params) {
        // Apply variable terms.
        if (params.getApplicableDist() != null) {
            formula = formula.replaceAll("DS", params.getApplicableDist().toString());
        }
        // Walk-in pickup
        formula = formula.replaceAll("I-W_S",
                params.getWalkInSource().toString());
        // Walk-in delivery
        formula = formula.replaceAll("I-W_D",
                params.getWalkInDest().toString());

        // Source delivery costs
        formula = formula.replaceAll("S_M-R_SR",
                params.getSourceMRStepRates());
        formula = formula.replaceAll("D_M-R_SR",
                params.getDestMRStepRates());

        formula = formula
                .replaceAll("L-H_R", params.getLhRate());

        formula = formula
                .replaceAll("S_M-R_O-D-A_SR",
                        params.getSourceODAStepRates());
        formula = formula
                .replaceAll("D_M-R_O-D-A_SR",
                        params.getDestODAStepRates());

        // Source Walking delivery costs
        formula = formula
                .replaceAll("S_WLK_SR",
                        params.getSourceWalkStepRates());
        formula = formula
                .replaceAll("D_WLK_SR",
                        params.getDestWalkStepRates());
        formula = formula
                .replaceAll("S-D_D",
                        params.getSourceDepotDistance().toString());
        formula = formula
                .replaceAll("D-D_D",
                        params.getDestDepotDistance().toString());

        // The tsur flag becomes 1.0 or 0.0 so the formula can multiply by it.
        formula = formula
                .replaceAll("TU",
                        (params.getTsur() ? "1.0" : "0.0"));

        // Large/Small package flag.
        formula = formula
                .replaceAll("LP", String.valueOf(params.getLpkg()));
        formula = formula
                .replaceAll("SP", String.valueOf(params.getSpkg()));

        // Weight of the item.
        formula = formula
                .replaceAll("WT", params.getWt().toString());

        formula = formula.replaceAll("SH", params.getsPay().toString());
        formula = formula.replaceAll("WI", params.getWalkInSource().toString());

        //Pricing Factor
        formula = formula.replaceAll("PRF",
                String.valueOf(params.getPricingFactor() != null &&
                        0 < params.getPricingFactor() ? params.getPricingFactor() : 1d));

        // Dimension of the item
        List<Double> edims = null;
        // Without a volume, all three dimensions are 0. A volume with fewer than three entries
        // fails on the index lookups below.
        if (params.getVol() == null) {
            edims = Arrays.asList(0.0, 0.0, 0.0);
        } else {
            edims = new ArrayList<Double>(params.getVol());
        }
        formula = formula.replaceAll("LN", edims.get(0).toString());
        formula = formula.replaceAll("BR", edims.get(1).toString());
        formula = formula.replaceAll("HT", edims.get(2).toString());
        formula = formula.replaceAll("CAT", String.valueOf(params.getCat()));
        return formula;
    }

    /**
     * The ODA overrides are applied before the same-depot discount, so that discount works on the
     * overridden ODA value.
     */
    private PricingData evaluatePrice(OrderParams params) {
        // The complete formula
        final String formula = pricingConfig.getFormula(params.getCat(), params.getTsur());
        // Apply the parameters and evaluate to calculate the price
        final CalculatorResponse response = evaluate(
                applyVariables(applyFixedConstants(formula, params), params));
        PriceComponents priceComponent = response.asPriceComponents();
        applyODAOverrides(priceComponent, params);
        applySameDepotAreaDeliveryDiscount(priceComponent, params);
        return preparePricing(params, priceComponent);
    }

    private void applyODAOverrides(PriceComponents priceComponents, OrderParams params) {
        applyOdaOverride(priceComponents.getMrSourceComponent(), params.getPickupOdaOverride());
        applyOdaOverride(priceComponents.getMrDestComponent(), params.getDeliveryOdaOverride());
    }

    private void applyOdaOverride(MrPriceComponent mrPriceComponent, Double pickupOdaOverride) {
        if (mrPriceComponent != null && pickupOdaOverride != null) {
            mrPriceComponent.setOda(pickupOdaOverride);
        }
    }

    /**
     * Calculate and update the effective weight in the order params
     *
     * @param params OrderParams
     */
    public void applyEffectiveWeight(OrderParams params) {
        // Runs before the effective distance is computed, so DS in the "ew" formula stays
        // unreplaced unless params already carry an applicable distance.
        Double wt = params.getWt();
        if (pricingConfig.getOtherFormulae() != null && pricingConfig.getOtherFormulae()
                .containsKey("ew")) {
            String ewFormula = pricingConfig.getOtherFormulae().get("ew");
            CalculatorResponse response =
                    evaluate(applyVariables(applyFixedConstants(ewFormula, params), params));
            wt = response.asDouble();
        }
        params.setWt(wt);
    }

    /**
     * Calculate and update the applicable distance to be used in pricing calculation
     *
     * @param params OrderParams
     */
    private void applyEffectiveDistance(OrderParams params) {
        // An explicit distance wins. Otherwise the distance is looked up from places or routes.
        // dist keeps this raw value, while applicableDist may be reshaped by the "dt" formula.
        Double dist;
        if (params.getDist() == null) {
            dist = checkPlacesOverridesAndGetDistance(params);
        } else {
            dist = params.getDist();
        }
        params.setDist(dist);
        params.setApplicableDist(dist);
        if (pricingConfig.getOtherFormulae() != null && pricingConfig.getOtherFormulae()
                .containsKey("dt")) {
            String dtFormula =
                    pricingConfig.getOtherFormulae().get("dt");
            CalculatorResponse response =
                    evaluate(applyVariables(applyFixedConstants(dtFormula, params), params));
            params.setApplicableDist(response.asDouble());
        }
    }

    private Double checkPlacesOverridesAndGetDistance(OrderParams params) {
        Double dist;
        dist = pricingConfig.getCachedPlacePlaceDistance(params.getSourcePlaceId(),
                params.getDestPlaceId());
        // intValue truncates, so a cached 0.7 counts as missing and the routes are used instead.
        // Without routes the result is null.
        if (dist == null || dist.intValue() <= 0) {
            dist = (params.getRoutes() == null ? null : pricingConfig.getDistance(params.getRoutes()));
        }
        return dist;
    }


    /**
     * Returns 0 when no labor formula is configured.
     */
    private Double laborCharges(OrderParams params) {
        Double laborCharges = 0d;
        if (pricingConfig.getLaborChargesFormula() != null) {
            CalculatorResponse response =
                    evaluate(applyVariables(applyFixedConstants(pricingConfig.getLaborChargesFormula(), params), params));
            laborCharges = response.asDouble();
        }
        return laborCharges;
    }

    /**
     * Rounds to a multiple of 5, with a remainder of 2.5 or less rounding down. For example, 102.5
     * becomes 100, 102.6 becomes 105, and 7 becomes 5.
     */
    public static Double roundedPrice(Double price) {
        return (price % 5) <= 2.5 ? Double.valueOf((int) (price / 5)) * 5
                : ((int) (price / 5) + 1) * 5;
    }

    private PricingData preparePricing(OrderParams params,PriceComponents priceComponents) {

        final PricingData data = new PricingData(priceComponents.getTotalServicePrice(), pricingConfig.getVersion());
        data.setDist(params.getDist());
        data.setSur(params.getSur());
        data.setTsur(params.getTsur());
        data.setPricingFactor(params.getPricingFactor());
        data.setIsPFAutoGenerated(params.getIsPFAutoGenerated());
        data.setIsDiscAutoGenerated(params.getIsDiscAutoGenerated());
        data.setMrSourceComponent(priceComponents.getMrSourceComponent());
        data.setLhComponent(priceComponents.getLhComponent());
        data.setMrDestComponent(priceComponents.getMrDestComponent());
        data.setModel(priceComponents.getModel());
        data.setParams(params);
        data.setMinPrice(params.getMinPrice());
        return data;
    }

    private void applySameDepotAreaDeliveryDiscount(PriceComponents priceComponent, OrderParams orderParams) {
        if(orderParams.getSameDepotDelivery()) {
            applySameDepotAreaDeliveryDiscount(priceComponent.getMrSourceComponent(), orderParams);
            applySameDepotAreaDeliveryDiscount(priceComponent.getMrDestComponent(), orderParams);
        }
    }

    private void applySameDepotAreaDeliveryDiscount(MrPriceComponent deliveryComponent, OrderParams orderParams) {
        if(deliveryComponent != null) {
            deliveryComponent.applySameDepotDeliveryDiscount(orderParams.getSameDepotDeliveryDiscount());
        }
    }

    /**
     * Version 1 discount. It is skipped when there is no rate or discountable weight, or when the
     * order is shorter than distLimit. The order is re-priced on a clone at min(dwt, weightLimit);
     * the effective-weight formula is not re-run. For example, a rate of 10 on a clone price of
     * 200 gives a discount of 20. The discount is capped at discountLimit and rounded to a whole
     * number. The actPrice set here is overwritten at the end of evaluate.
     */
    private void applyDiscountV1(ExtOrderParams params, DiscountParams discountParams,
                                 PricingData pricingData, String version) {
        if (discountParams.getDiscountRate() == null
                || params.getDwt() == null
                || pricingData.getDist() < discountParams.getDistLimit()) {
            return;
        }
        Double discountableWt =
                discountParams.getWeightLimit() == null ? params.getDwt() :
                        Math.min(params.getDwt(), discountParams.getWeightLimit());
        OrderParams discountParamsClone = (ExtOrderParams) params.clone();
        discountParamsClone.setWt(discountableWt);
        PricingData discountablePricingData = evaluatePrice(discountParamsClone);
        Double discount = discountParams.getDiscountRate() / 100.0 * discountablePricingData.getPrice();
        pricingData
                .setDisc((double) Math.round((discountParams.getDiscountLimit() != null && discount >= discountParams.getDiscountLimit()) ?
                        discountParams.getDiscountLimit() : discount));
        pricingData.setDiscVer(version);
        pricingData.setDiscCode(params.getDCode());
        pricingData.setActPrice(pricingData.getPrice() - pricingData.getDisc());
    }

    /**
     * Version 2 discount. The rate applies to the full computed price, capped at discountLimit and
     * not rounded. Example: 5% of 300 = 15.
     */
    private void applyDiscountV2(ExtOrderParams params, DiscountParams discountParams,
                                 PricingData pricingData, String version) {

        if (discountParams.getDiscountRate() == null) {
            return;
        }
        Double discount = (discountParams.getDiscountRate() / 100.0 * pricingData.getPrice());
        Double cappedDiscount = discountParams.getDiscountLimit() != null && discount >= discountParams
                .getDiscountLimit() ? discountParams.getDiscountLimit() : discount;
        pricingData.setDisc(cappedDiscount);
        pricingData.setDiscVer(version);
        pricingData.setDiscCode(params.getDCode());
    }

    private void applyDiscount(ExtOrderParams params, PricingData pricingData) {
        // getDapp is unboxed, so a null flag throws here.
        if (!discountConfig.isEnabled() || !params.getDapp()) {
            return;
        }

        String discountingMode = getDiscountingVersion(discountConfig.getVersion());
        DiscountParams discountParams = discountConfig.getDiscountParams(params.getDCode(), params.getCat());
        if (discountParams != null && DISC_F1.equals(discountingMode)) {
            applyDiscountV1(params, discountParams, pricingData, discountConfig.getVersion());
        } else if (discountParams != null && DISC_F2.equals(discountingMode)) {
            applyDiscountV2(params, discountParams, pricingData, discountConfig.getVersion());
        }
    }

    /**
     * "2.3" gives "2", while "2" or "2.3.1" gives null, which disables discounting.
     */
    private String getDiscountingVersion(String discountingConfig) {
        String[] split = discountingConfig.split("\\.");
        return 2 == split.length ? split[0] : null;
    }

    private void applyDefaultValues(ExtOrderParams params) {
        params.setMinTaxableAmount(0d);
        // A caller's tax rate is kept only when it is present and flagged as overridden. Only the
        // default rate is subject to the minimum taxable amount.
        if (params.getTaxRate() == null || !params.getTaxRateOverridden()) {
            params.setTaxRate(pricingConfig.getDefaultTaxRate());
        }
        if (!params.getTaxRateOverridden()) {
            params.setMinTaxableAmount(pricingConfig.getMinimumTaxableAmount());
        } else {
            params.setMinTaxableAmount(0d);
        }
    }

    /**
     * The order of steps matters: defaults, then effective weight and then distance, then base
     * price, discount, the minimum-price floor, and a fixed price. A fixed price replaces even a
     * floored price. Tax follows, and then rounding.
     */
    public PricingData evaluate(ExtOrderParams params) {
        applyDefaultValues(params);
        augmentAttributes(params);

        PricingData pricingData = evaluatePrice(params);
        pricingData.setEffWeight(params.getWt());
        pricingData.setSur(params.getSur());
        pricingData.setLabor(laborCharges(params));

        applyDiscount(params, pricingData);

        //Nullify other elements if min price is applied
        Double price = pricingData.getPrice();
        // Raising the price to the minimum clears the component breakdown.
        if (price < params.getMinPrice()) {
            pricingData.clearPricing();
            price = params.getMinPrice();
            pricingData.setMinPriceApplied(true);
        }

        pricingData.setPrice(price);

        if (params.getFixedPrice() != null) {
            applyFixedPrice(params, pricingData);
        }

        applyTaxAndSetFinalPrice(pricingData, params);
        // With no billing type or type 0, the final price is rounded to a multiple of 5; otherwise
        // it is kept exact.
        pricingData.setActPrice((params.getBillingType() != null &&
                params.getBillingType() != 0) ? pricingData.getFinPrice() :
                roundedPrice(pricingData.getFinPrice()));
        return pricingData;
    }

    private void applyTaxAndSetFinalPrice(PricingData pricingData, OrderParams params) {
        Double taxableAmount = pricingData.getTaxableAmount();

        Double taxRate = params.getTaxRate();
        // At or below the minimum taxable amount, no tax is charged, and the zero rate is written
        // back to params. Example: a taxable amount of 100 at 18 gives a tax of 18 and a final
        // price of 118.
        if (taxableAmount <= params.getMinTaxableAmount()) {
            taxRate = 0d;
        }

        Double tax = (taxableAmount * (taxRate / 100));

        pricingData.getParams().setTaxRate(taxRate);
        pricingData.setTax(tax);
        pricingData.setFinPrice(tax + taxableAmount);
        pricingData.setTaxComponent(TaxCalculator.computeTaxComponent(tax, params));
    }

    private void applyFixedPrice(ExtOrderParams params, PricingData pricingData) {
        pricingData.clearPricing();
        pricingData.setPrice(params.getFixedPrice());
        pricingData.setFixedPrice(true);
    }

    /**
     * Weight is resolved before distance; see applyEffectiveWeight.
     */
    private void augmentAttributes(ExtOrderParams params) {
        applyEffectiveWeight(params);
        applyEffectiveDistance(params);
    }
}
