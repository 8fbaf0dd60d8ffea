package com.solrania.tusker.model.response;

/**
 * Class defining the App Version response
 *
 */
public class AppVersion {
  public PL pl;

  public static class PL {
    /**
     * Boxed Long, so a missing exp stays null rather than reading as zero.
     */
    public Long exp;
    public String id;
    public String ltst;
  }
}
