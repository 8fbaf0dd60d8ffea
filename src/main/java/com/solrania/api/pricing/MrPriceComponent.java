/*
 * Prices one leg from optional walk, oda and door-service amounts, each counted as zero when null;
 * WALK uses walk alone, and any other service type uses door service plus oda.
 */
package com.solrania.api.pricing;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MrPriceComponent {
  private Double walk; // walk price
  private Double oda; // oda price
  private Double doorService; // door service price
  private MrServiceType serviceType;

  /**
   * A null serviceType takes the door branch, so doorService 10 with a null oda gives 10.
   */
  public Double getTotal() {
    return serviceType == MrServiceType.WALK ? toNotNull(walk)
        : toNotNull(doorService) + toNotNull(oda);
  }

  public Double getEffectiveOda() {
    return serviceType == MrServiceType.WALK ? 0d : toNotNull(oda);
  }

  public Double getBase() {
    return toNotNull(serviceType == MrServiceType.WALK ? walk : doorService);
  }

  /**
   * The discount is a percentage: 20 turns a walk of 50 into 40, and null amounts become 0.
   */
  void applySameDepotDeliveryDiscount(Double discount) {
    walk = toNotNull(walk) * (1 - (discount / 100));
    oda = toNotNull(oda) * (1 - (discount / 100));
    doorService = toNotNull(doorService) * (1 - (discount / 100));
  }

  private Double toNotNull(Double d) {
    return d != null ? d : 0d;
  }
}
