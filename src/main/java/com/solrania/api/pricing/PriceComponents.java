/*
 * Combines a source leg, a destination leg and a linehaul component under a pricing model, and
 * sums whichever of them are present, with a null component adding zero.
 */
package com.solrania.api.pricing;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
@AllArgsConstructor
@Getter
public class PriceComponents {

  private PricingModel model;

  private MrPriceComponent mrSourceComponent;
  private LhPriceComponent lhComponent;
  private MrPriceComponent mrDestComponent;

  public Double getTotalPrice() {
    return (mrSourceComponent != null ? mrSourceComponent.getTotal() : 0)
        + (lhComponent != null ? lhComponent.getTotal() : 0)
        + (mrDestComponent != null ? mrDestComponent.getTotal() : 0);
  }

  /**
   * Uses each leg's base amount, so oda charges are left out of this sum while the linehaul total
   * stays in.
   */
  public Double getTotalServicePrice() {
    return (mrSourceComponent != null ? mrSourceComponent.getBase() : 0)
        + (lhComponent != null ? lhComponent.getTotal() : 0)
        + (mrDestComponent != null ? mrDestComponent.getBase() : 0);
  }
}
