/*
 * Response holding ledger entries for an account, with the payload carrying curr and tot counters
 * beside the ledger array. Each entry records amount, balance, timestamps, status and transaction
 * type, and its particulars name the owner and the orders involved.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the response object fro Accounts Ledger response
 *
 */

public class AccountLedgersResponse {

  public Payload pl;

  public static class Orders {
    public String id;
    public String ref_no;
  }

  public static class Account {
    public String acc_id;
  }

  public static class Owner {
    public String name;
    public String o_id;
    public int o_ty;
  }

  public static class Particulars {
    public String nar;
    public double o_amount;
    /**
     * Orders linked to this entry, each given by id and reference number.
     */
    public Orders[] orders;
    public Owner owner;
  }

  public static class Ledgers {
    public Account acc;
    public double amt;
    public double bal;
    public long crt;
    public String currency;
    public String id;
    public Particulars particulars;
    public String rmks;
    public long seq_num;
    public int status;
    public String ten_id;
    public long tx_dt;
    public int tx_ty;
    public long upd;
  }

  public class Payload {
    public int curr;
    public Ledgers[] ledgers;
    public int tot;
  }
}
