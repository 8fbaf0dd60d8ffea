/*
 * Response listing accounts with curr, pages and tot counters. Each account carries a balance, a
 * provisional balance, timestamps, its owner and the account user with type and sub-type.
 */
package com.solrania.tusker.model.response;

/**
 * Class defining the response object fro Accounts response
 *
 */

public class AccountResponse {

  public Payload pl;

  public static class User {
    public String usr_id;
    /**
     * The user type is read as a string here, whereas the provisional update response declares
     * usr_ty as an int.
     */
    public String usr_ty;
  }

  public static class AccountUser {
    public int acc_sub_ty;
    public int acc_ty;
    public User usr;
  }

  public static class Owner {
    public String name;
    public String o_id;
    public int o_ty;
  }

  public static class Accounts {
    public AccountUser acc_usr;
    public double bal;
    public long crt;
    public String id;
    public Owner ownr;
    public double pvsnl_bal;
    public String ten_id;
    public int tot;
    public long upd;
  }

  public static class Payload {
    public Accounts[] accounts;
    public int curr;
    public int pages;
    public int tot;
  }
}
