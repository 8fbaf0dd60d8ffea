/*
 * Response to an account update, giving the single processed transaction: amount, resulting
 * balance, currency, sender and receiver account ids, status, type, and processing and transaction
 * dates.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the Account Update response
 *
 */

public class AccountUpdResponse {

  public Payload pl;

  public static class Payload {

    public double amt;
    public double bal;
    public String currency;
    public String id;
    public String particulars;
    public long prcsd_dt;
    public String rcvr_acc_id;
    public String rmks;
    public int seq_num;
    public String sndr_acc_id;
    public int status;
    public int trans_ty;
    public long trscn_dt;
    public int type;
  }
}
