package com.solrania.api.pricing;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class LhPriceComponent {
  /**
   * Line-haul total; for box-based pricing this holds the entire formula result.
   */
  private Double total;
}
