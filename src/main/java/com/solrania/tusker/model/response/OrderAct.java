/*
 * One activity step of an order, with Gson mapping short keys onto fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining the Order activity data member
 *
 */
public class OrderAct {
  public String city;

  /**
   * The times are boxed Long and can be null, unlike the int sequence and statuses.
   */
  @SerializedName("act")
  public Long actualTime;

  @SerializedName("ect")
  public Long estimateCompTime;

  @SerializedName("seq")
  public int seqence;

  @SerializedName("sts")
  public int status;

  @SerializedName("o_sts")
  public int orderStatus;

}
