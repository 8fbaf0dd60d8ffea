/*
 * One auction entry with top-level amount, score, status and update time. The nested auction holds
 * configuration, a contract window and bid metadata with min and max stats and a win figure. Its
 * context gives source and destination addresses, distance, weight and volume. Aud holds the bgn,
 * rcv and vld timestamps.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the auction response packet
 *
 */

public class AuctionsList {

  public double amnt;
  public Auction auc;
  public Aud aud;
  public String id;
  public float score;
  public int sts;
  public long upd;

  public static class Address {
    public String city;
    public String loc;
  }

  public static class OrderDest {
    public Address addr;
  }

  public static class OrderSource {
    public Address addr;
  }

  public static class Ctxt {
    public double a_pr;
    public int d_type;
    public double dist;
    public String dst;
    public int i_c;
    public int o_c;
    public OrderDest o_dst;
    public OrderSource o_src;
    public int s_type;
    public String src;
    public int ty;
    public int vl;
    public int wt;
  }

  public static class Stats {
    public int max;
    public int min;
  }

  public static class B_meta {
    public long end;
    public Stats stats;
    public long strt;
    public double win;
  }

  public static class Aud {
    public long bgn;
    /**
     * rcv is a boxed Long and can be null, while bgn and vld are primitives that cannot.
     */
    public Long rcv;
    public long vld;
  }

  public static class Configuration {
    public int b_dr;
    public int ch_ty;
    public int dfq;
    public boolean imd;
    public int o_dst;
    public int s_ty; //sorting type
  }

  public static class ContractConfig {
    /**
     * The contract window is a date slot running from start to end.
     */
    public DateSlot c_w;
    public int min_kms;
    public int rq_trptr;
  }

  public static class DateSlot {
    public long end;
    public long start;
  }

  public static class Auction {
    public B_meta b_meta;
    public ContractConfig c_cfg;
    public Configuration cfg;
    public String cptn;
    public long crt;
    public Ctxt ctxt;
    public long end;
    public String id;
    public long pblsh;
    public String ref;
    public long strt;
    public int sts;
    public int type;
    public long upd;
  }
}
