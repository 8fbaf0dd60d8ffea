/*
 * Statistics for one auction, with Gson mapping each short JSON key onto a readable field.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

public class AuctionStatResponse {

  @SerializedName("a_id")
  public String auctionId;

  @SerializedName("cnt")
  public String count;

  @SerializedName("lst")
  public long last;

  @SerializedName("max")
  public String maximum;

  @SerializedName("min")
  public String minimum;

  @SerializedName("rq_cnt")
  public String rq_cnt;

  /**
   * This field has no annotation, so Gson binds it to the key s_cnt.
   */
  public String s_cnt;
}
