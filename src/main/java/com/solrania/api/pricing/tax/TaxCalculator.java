/*
 * Turns a total tax amount into a TaxComponent. For a positive amount, it splits the tax by
 * comparing one state from the order with a fixed home state: a match halves the tax across two
 * keys, and any other state puts it all under one key.
 */
package com.solrania.api.pricing.tax;

import com.solrania.api.pricing.OrderParams;

import org.apache.commons.lang3.StringUtils;

public class TaxCalculator {

  public static final String SERVICE_REGISTERED_STATE = "Karnataka";

  private TaxCalculator() {
  }

  /**
   * Zero, negative or NaN tax skips the split and leaves the part map empty, and orderParams is
   * only read when tax is positive.
   */
  public static TaxComponent computeTaxComponent(double tax, OrderParams orderParams) {
    TaxComponent component = new TaxComponent();
    component.setTax(tax);
    if (tax > 0) {
      computeAndSetTaxComponents(tax, orderParams, component);
    }
    return component;
  }

  private static void computeAndSetTaxComponents(double tax, OrderParams orderParams, TaxComponent component) {
    // The payer's state is used when the GST value is neither null nor whitespace; otherwise the
    // pickup state is used. A null or differently spelled state goes to the single-key branch.
    if (StringUtils.isNotBlank(orderParams.getPayerGst())) {
      // Payer has a GST number: split by the payer's state
      if (SERVICE_REGISTERED_STATE.equals(orderParams.getPayerLocationState())) {
        // Example: a tax of 180 stores 90 under CGST and 90 under SGST.
        double halfTax = tax / 2.0d;
        component.setComponent(TaxParamKeys.TAX_CGST, halfTax);
        component.setComponent(TaxParamKeys.TAX_SGST, halfTax);
      } else {
        component.setComponent(TaxParamKeys.TAX_IGST, tax);
      }
    } else { // No payer GST number: split by the pickup state
      if (SERVICE_REGISTERED_STATE.equals(orderParams.getPickupLocationState())) {
        double halfTax = tax / 2.0d;
        component.setComponent(TaxParamKeys.TAX_CGST, halfTax);
        component.setComponent(TaxParamKeys.TAX_SGST, halfTax);
      } else {
        component.setComponent(TaxParamKeys.TAX_IGST, tax);
      }
    }
  }
}
