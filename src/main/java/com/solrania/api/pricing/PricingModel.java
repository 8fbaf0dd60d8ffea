/*
 * Declares two pricing-model constants; declaration order fixes ordinals, BOX_BASED being zero.
 */
package com.solrania.api.pricing;

public enum PricingModel {
  BOX_BASED,
  COMPONENT_BASED
}
