/*
 * Describes one override rule keyed by optional src, dst, cat and a from-to time window, and
 * carries its surge values. Rules are ordered by how many of those five keys are set.
 */
package com.solrania.api.pricing;

import java.sql.Time;
import java.util.Collection;

public final class OverrideData implements Comparable<OverrideData> {

  public static final String SURGE_ID_PREFIX = "SG";

  private String src;
  private String dst;
  private Integer cat;
  private Time from;
  private Time to;
  private Collection<Double> surges;

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  public String getDst() {
    return dst;
  }

  public void setDst(String dst) {
    this.dst = dst;
  }

  public Integer getCat() {
    return cat;
  }

  public void setCat(Integer cat) {
    this.cat = cat;
  }

  public Time getFrom() {
    return from;
  }

  public void setFrom(Time from) {
    this.from = from;
  }

  public Time getTo() {
    return to;
  }

  public void setTo(Time to) {
    this.to = to;
  }

  public Collection<Double> getSurges() {
    return surges;
  }

  public void setSurges(Collection<Double> surges) {
    this.surges = surges;
  }

  /**
   * Gives the fraction of the five keys that are non-null: with src, cat and from set, the result
   * is 3 / 5 = 0.6.
   */
  public Double getPrecision() {
    return
        Integer.valueOf(
            (src == null ? 0 : 1)
                + (dst == null ? 0 : 1)
                + (cat == null ? 0 : 1)
                + (from == null ? 0 : 1)
                + (to == null ? 0 : 1)
        )
            / 5d;
  }

  /**
   * An ascending sort puts the least specific rule first, and rules with equal key counts compare
   * equal.
   */
  @Override
  public int compareTo(OverrideData rule) {
    return getPrecision().compareTo(rule.getPrecision());
  }
}
