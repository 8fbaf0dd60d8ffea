package com.solrania.api.pricing;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A weight range (begin, end]; a map key for the weight-dependent pricing constants.
 */
@Data
@AllArgsConstructor
public class DoubleRange {
  private final double begin;
  private final double end;
}
