package com.solrania.tusker.model.response;

/**
 * Class defining the configuration key/value data
 *
 */

public class Configurations {

  /**
   * An array, so the same key may appear more than once.
   */
  public PL[] pl;

  public class PL {
    public String key;
    public String val;
  }
}
