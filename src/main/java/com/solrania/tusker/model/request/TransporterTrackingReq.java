package com.solrania.tusker.model.request;

/**
 * Class defining transporter tracking request
 *
 */

public class TransporterTrackingReq {

  /**
   * No field here has a SerializedName mapping, so renaming any field changes the key sent in the
   * request.
   */
  public Payload pl;

  public static class Place {
    public String id; //place(depot) id
    public int type; //place type
  }

  public static class Destination {
    public Place place;
  }

  public static class Source {
    public String o_id; //order id
    public int o_ty;
  }

  public static class A_sep {
    public Destination dst;
    public Source[] src;
  }

  public static class Payload {
    public A_sep a_sep;
  }
}
