/*
 * Response listing provisional account entries, where the payload wraps the entry array with curr,
 * lst and tot counters. Each entry holds amount, currency, status, dates, a transaction reference
 * number and type. It also gives the sender and receiver as a name plus owner id and type, and
 * particulars with the customer's contact name.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the Account Provisional View response object
 *
 */

public class AccountProvisionalResponse {

  public Payload pl;

  public static class Contact {
    public String f_name;
    public String l_name;
  }

  public static class Customer {
    public Contact cntct;
  }

  public static class Particulars {
    public Customer cust;
  }

  public static class User {
    public String usr_id;
    public int usr_ty;
  }

  public static class ReceiverAccount {
    public String name;
    public String o_id;
    public int o_ty;
  }

  public static class SenderAccount {
    public String name;
    public String o_id;
    public int o_ty;
  }

  public static class Provisionals {
    public double amt;
    public long crt;
    public String currency;
    public String id;
    public long prcsd_dt;
    public Particulars ptcls;
    public ReceiverAccount receiver;
    public String rmks;
    public int run_bal;
    public SenderAccount sender;
    public int status;
    public String ten_id;
    public long tx_dt;
    /**
     * The reference number is held as a long, while the entry id is a string.
     */
    public long tx_ref_num;
    public int tx_ty;
    public int type;
    public long upd;
  }

  public class Payload {
    public int curr;
    public long lst;
    public Provisionals[] provisionals;
    public int tot;
  }
}
