package com.solrania.tusker.model.response;

/**
 * Class defining the Device Registration
 *
 */

public class DeviceRegResponse {
  public Payload pl;

  public static class Payload {
    /**
     * Stays null when the response has no id key.
     */
    public String id;
  }
}
