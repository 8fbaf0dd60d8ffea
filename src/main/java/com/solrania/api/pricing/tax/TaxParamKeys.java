/*
 * Map keys under which the calculator stores each computed tax part.
 */
package com.solrania.api.pricing.tax;

public class TaxParamKeys {

    public static final String TAX_CGST = "tax_cgst";
    public static final String TAX_IGST = "tax_igst";
    public static final String TAX_SGST = "tax_sgst";

    private TaxParamKeys() {
        // Disable object creation
    }
}
