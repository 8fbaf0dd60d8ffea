/*
 * Response listing price overrides with a lst value. Each override gives source, destination, a
 * nullable category, a from-to pair, status and a raw list of surges.
 */
package com.solrania.tusker.model.response;

import java.util.ArrayList;

/**
 * Class defining the Price Override response class
 *
 */

public class PriceOverride {

  public PL pl;

  public static class Ovrr {
    public Integer cat;
    public String dst;
    public String from;
    public String id;
    public String src;
    public int status;
    public ArrayList surges;
    public String to;
  }

  public static class PL {
    public long lst;
    public Ovrr[] ovrr;
  }
}
