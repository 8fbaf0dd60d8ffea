/*
 * Status of one bid within an auction, with Gson renaming the short JSON keys to readable fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

public class BidStatus {

  @SerializedName("a_id")
  public String auctionId;

  @SerializedName("a_sts")
  public int auctionStatus;

  @SerializedName("b_amt")
  public double bidAmount;

  @SerializedName("b_id")
  public String bidId;

  @SerializedName("b_sts")
  public int bidStatus;

  @SerializedName("upd")
  public long update;

  /**
   * This field has no annotation, so it binds to the key win.
   */
  public double win;
}
