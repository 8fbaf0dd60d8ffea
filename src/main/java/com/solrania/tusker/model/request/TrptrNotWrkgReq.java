/*
 * Request body that reports a transporter as not working, nesting under the payload the owner, a
 * period with start and end, and a remark with a numeric reason, next to a geo location.
 */
package com.solrania.tusker.model.request;

/**
 * Class defining the transporter not working reasons
 *
 */

public class TrptrNotWrkgReq {

  public GeoLocation geo;
  public Payload pl;

  public static class Rmk {
    public int rjn;
    public String rmk;
  }

  public static class Prd {
    public long end;
    public long start;
  }

  public static class Owner {
    public String o_id; //transporter id
    public int o_ty;
  }

  public static class Payload {
    public Owner ownr;
    public Prd prd;
    public Rmk rmk;
  }
}
