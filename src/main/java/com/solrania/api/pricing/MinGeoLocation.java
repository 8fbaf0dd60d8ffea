package com.solrania.api.pricing;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A geographic point of a route end.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MinGeoLocation {
  private Double lat;
  private Double lng;
}
