package com.solrania.tusker.model.response;

/**
 * Class defining the permission response class
 *
 */

public class PermissionResponse {

  public Payload pl;

  public static class Perms {
    /**
     * An absent value key reads as zero.
     */
    public int value;
  }

  public static class Payload {
    public Perms[] perms;
  }
}
