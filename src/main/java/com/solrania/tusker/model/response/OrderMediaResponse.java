package com.solrania.tusker.model.response;

/**
 * Class defining the Order Media Response
 *
 */

public class OrderMediaResponse {
  public Payload pl;

  public static class Media {
    /**
     * One media entry can hold several image strings.
     */
    public String[] imgs;
  }

  public class Payload {
    public Media[] media;
  }
}
