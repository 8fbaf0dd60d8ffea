/*
 * Billing-period enum whose constants print as their display labels and can be rebuilt from the
 * integer codes 0, 6 and 8.
 */
package com.solrania.tusker.model.enummanager;

public enum PriceBillingType {
    PER_ORDER("Per Order"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly");

    private String value;

    private PriceBillingType(String s) {
        value = s;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Null returns null. Every code other than 6 or 8, including 0 and, for instance, 7, yields
     * PER_ORDER.
     */
    public static PriceBillingType fromInteger(Integer value) {
        if (value == null) {
            return null;
        }

        switch(value) {
            case 0:
                return PriceBillingType.PER_ORDER;
            case 6:
                return PriceBillingType.WEEKLY;
            case 8:
                return PriceBillingType.MONTHLY;
            default:
                return PriceBillingType.PER_ORDER;
        }
    }
}
