/*
 * Service types that decide which leg amounts MrPriceComponent totals.
 */
package com.solrania.api.pricing;

public enum MrServiceType {
  DOOR, WALK;
}
