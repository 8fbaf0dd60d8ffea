/*
 * Turns a numeric order status code into a display label. The codes run from 3 to 27 in steps of
 * 3, and an OrderStatus keeps one code fixed from construction.
 */
package com.solrania.tusker.model.view;

public class OrderStatus {

  public static final int STATUS_OPEN = 3;
  public static final int STATUS_PICKED = 6;
  public static final int STATUS_SOURCE_DEPOT = 9;
  public static final int STATUS_TRANSIT = 12;
  public static final int STATUS_DEST_DEPOT = 15;
  public static final int STATUS_OUT_OF_DELIVERY = 18;
  public static final int STATUS_DELIVERED = 21;
  public static final int STATUS_CLOSED = 24;
  public static final int STATUS_CANCELLED = 27;
  private int status;

  public OrderStatus(int status) {
    this.status = status;
  }

  /**
   * Chooses the label with a switch on the stored code. Any unlisted code, such as 0 or 4, matches
   * no case and returns null, so callers must handle a missing label.
   */
  public String getStatus() {

    String orderStatus = null;

    switch (status) {
      case STATUS_OPEN:
        orderStatus = "Open";
        break;
      case STATUS_PICKED:
        orderStatus = "Picked from";
        break;
      case STATUS_SOURCE_DEPOT:
        orderStatus = "Staged at Source Depot";
        break;
      case STATUS_TRANSIT:
        orderStatus = "In Transit";
        break;
      case STATUS_DEST_DEPOT:
        orderStatus = "Staged at Destination Depot";
        break;
      case STATUS_OUT_OF_DELIVERY:
        orderStatus = "Out for Delivery";
        break;
      case STATUS_DELIVERED:
        orderStatus = "Delivered to";
        break;
      case STATUS_CANCELLED:
        orderStatus = "Cancelled";
        break;
      case STATUS_CLOSED:
        orderStatus = "Closed";
        break;
    }

    return orderStatus;
  }
}
