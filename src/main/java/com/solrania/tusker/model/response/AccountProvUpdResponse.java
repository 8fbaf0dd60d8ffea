/*
 * Response to a provisional account update, returned as one payload that describes the
 * transaction. The payload holds amount, currency, status, dates and type fields. It names the
 * sending and receiving accounts, each by account type, sub-type and the user it belongs to.
 * Particulars carry the customer's contact name.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the Account Provisional Update response
 *
 */

public class AccountProvUpdResponse {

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
    public String usr_id; //prov id
    public int usr_ty;
  }

  public static class ReceiverAccount {
    public int acc_sub_ty;
    public int acc_ty;
    public User usr;
  }

  public static class SenderAccount {
    public int acc_sub_ty;
    public int acc_ty;
    public User usr;
  }

  public static class Payload {
    public double amt;
    public String currency;
    public String id; //acc id
    public long prcsd_dt;
    public Particulars ptcls;
    public ReceiverAccount rcvr_acc;
    public String rmks;
    public int run_bal;
    public long seq_num;
    public SenderAccount sndr_acc;
    public int status;
    public long trncn_date;
    public int tx_ty;
    public int type;
  }
}
