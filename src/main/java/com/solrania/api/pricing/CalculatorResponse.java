package com.solrania.api.pricing;

import com.google.gson.Gson;

/**
 * Holds the string form of a formula result.
 */
public class CalculatorResponse {

    private final String responseString;

    public CalculatorResponse(String responseString) {
        this.responseString = responseString;
    }

    public Double asDouble() {
        return Double.valueOf(responseString);
    }

    /**
     * A plain number means box-based pricing, and the whole result becomes the line-haul total.
     * Anything else must be JSON text matching PriceComponents.
     */
    public PriceComponents asPriceComponents() {
        try {
            LhPriceComponent lh = LhPriceComponent.builder().total(this.asDouble()).build();
            return new PriceComponents(PricingModel.BOX_BASED, null, lh, null);
        } catch (NumberFormatException e) {
            return parseComponents();
        }
    }

    private PriceComponents parseComponents() {
        PriceComponents priceComponents = new Gson().fromJson(responseString, PriceComponents.class);
        priceComponents.setModel(PricingModel.COMPONENT_BASED);
        return priceComponents;
    }
}
