package com.solrania.tusker.model.request;

/**
 * Class defining the update request packet
 *
 */

public class UpdateReq {

  public String id; //order id
  public Payload[] pl;

  public static class Payload {
    public int op;
    public String path;
    /**
     * Declared as Object, so each entry may carry a value of any type.
     */
    public Object val;
  }
}
