/*
 * Declares the source of pricing settings: formulas looked up by constraint code and tax flag,
 * constants by category, name or weight range, distances, time-matched overrides, and tax and
 * labor settings.
 */
package com.solrania.api.pricing;

import java.sql.Time;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PricingConfig {

  // pricing formulae
  String PF_DISTANCE = "dt";
  String PF_EFFECTIVE_WEIGHT = "ew";
  String PF_REV_TAX = "rvt";
  String PF_ROUNDING = "rd";
  Integer DEFAULT_CODE = -1;

  String getVersion();

  String getFormula(Integer constraintCode, Boolean untaxed);

  Map<Integer, Map<String, String>> getCategoryConstants();

  Map<String, Map<Integer, Map<String, String>>> getNamedCategoryConstants();

  Map<DoubleRange, Map<String, String>> getWeightRangeConstants();

  Map<String, String> getConstants();

  Map<String, String> getOtherFormulae();

  Double getCachedPlacePlaceDistance(String src, String dst);

  Double getDistance(List<OrderParams.GeoRoute> routes);

  /**
   * Takes a route pair, a category and a time of day, and returns the OverrideData rules for them.
   */
  Collection<OverrideData> getOverrides(String src, String dst, Integer cat, Time time);

  Double getDefaultTaxRate();

  String getTaxationFormula();

  Double getMinimumTaxableAmount();

  String getLaborChargesFormula();

  boolean isComponentPricingSupported(Integer cat);
}
