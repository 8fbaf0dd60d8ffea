/*
 * Keeps the content provider's account, ledger, provisional-transaction and franchisee tables in
 * step with server responses and with local payments, and reads them back into view models. Server
 * payloads become batches of insert operations applied under one provider authority. After most of
 * these writes, addAccountObserver re-registers the sync observer and notifies listeners on the
 * changed table. Local edits (addAccounting, processAccountPayment) write rows flagged as
 * unsynced, and provisional payments also queue a request with SyncHandler; updateLedger and the
 * three-argument updateProvisional later flag rows as synced. The login preference "depotView"
 * switches several reads and writes between two views of the same data, and caught exceptions are
 * logged rather than rethrown, so callers get null, empty or default results instead.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.AccountProvApproveRequest;
import com.solrania.tusker.model.request.AccountProvUpdRequest;
import com.solrania.tusker.model.response.AccountLedgersResponse;
import com.solrania.tusker.model.response.AccountProvUpdResponse;
import com.solrania.tusker.model.response.AccountProvisionalResponse;
import com.solrania.tusker.model.response.AccountResponse;
import com.solrania.tusker.model.response.DepoUserResponse;
import com.solrania.tusker.model.view.AccountHeader;
import com.solrania.tusker.model.view.AccountProvisional;
import com.solrania.tusker.model.view.AccountTransaction;
import com.solrania.tusker.model.view.Franchisee;
import com.solrania.tusker.model.view.Ledgers;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountController {
  private static final String TAG = "AccountController";

  /**
   * Save account details
   **/
  void saveAccount(Context context, AccountResponse response) {
    // All inserts are collected first and applied in one applyBatch call, so an exception while
    // reading a nested field (for example a null owner) stops the method before anything is
    // written.
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      for (AccountResponse.Accounts account : response.pl.accounts) {
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Schema.Account.CONTENT_URI);
        builder.withValue("id", account.id);
        // The owner id is stored as userId, which getAccount compares with the logged-in "ownerId"
        // preference to split the user's own account from the others.
        builder.withValue("userId", account.ownr.o_id);
        builder.withValue("bal", account.bal);
        builder.withValue("name", account.ownr.name);
        builder.withValue("pvsnl_bal", account.pvsnl_bal);
        builder.withValue("accType", account.acc_usr.acc_ty);
        builder.withValue("accSubType", account.acc_usr.acc_sub_ty);
        opList.add(builder.build());
      }
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      // Observers are notified only after the batch has been applied; if the batch throws, the
      // catch block skips the notification.
      addAccountObserver(context, Schema.Account.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /***
   * Save ledger details
   ***/
  void saveLedgers(Context context, AccountLedgersResponse response, boolean deleteAll,
      String ownerId) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      // The delete runs in its own batch before any insert is built, so it stays in effect even
      // when the insert step later fails.
      if (deleteAll) {
        Uri uri = Schema.Ledger.CONTENT_URI.buildUpon().build();
        deleteAllRecords(context, uri);
      }
      for (AccountLedgersResponse.Ledgers ledger : response.pl.ledgers) {
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Schema.Ledger.CONTENT_URI);
        builder.withValue("id", ledger.id);
        builder.withValue("seqNo", ledger.seq_num);
        builder.withValue("amount", ledger.amt);
        builder.withValue("runningBalance", ledger.bal);
        // When ownerId is null, the column is left out of these inserts instead of being written
        // as null.
        if (ownerId != null) {
          builder.withValue("ownerId", ownerId);
        }
        builder.withValue("actAmt", ledger.particulars.o_amount);
        builder.withValue("transType", ledger.tx_ty);
        builder.withValue("transDateTime", ledger.tx_dt);
        builder.withValue("remarks", ledger.rmks);
        builder.withValue("currency", ledger.currency);
        // Server rows are stored as synced, unlike the rows written by addAccounting;
        // getLedgerList and isAccountSynced read this flag.
        builder.withValue("isSynched", true);
        builder.withValue("approvalPending", true);
        builder.withValue("crt", ledger.crt);
        builder.withValue("upd", ledger.upd);
        // The literal "1" marks a server-origin row: getLedgerList treats any other orderNo as a
        // local ledger, and addAccounting stores the real order number there.
        builder.withValue("orderNo", "1");
        if (ledger.particulars.orders != null && ledger.particulars.orders.length != 0) {
          builder.withValue("firstName", ledger.particulars.owner.name);
          // Gson writes each order with its ref_no field, which is the key setOrderInfo later
          // reads back from this JSON array.
          builder.withValue("orderId", new Gson().toJson(ledger.particulars.orders));
          //Remove local ledgers already stored for these order refs.
          isLedgerAvailableInDb(context, ledger.particulars.orders);
        } else {
          // Without linked orders, the narration text is shown in place of a customer name.
          builder.withValue("firstName", ledger.particulars.nar);
        }
        opList.add(builder.build());
      }
      // Local duplicates were already deleted during the loop, one batch per order, before these
      // server rows are inserted.
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      addAccountObserver(context, Schema.Ledger.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * For each order reference, it queries ledger rows through the "orderNo_<ref>" path. When at
   * least one row comes back, it deletes through deleteLedgerAccount with the bare ref_no. Each
   * cursor is closed before the next order is checked.
   */
  private void isLedgerAvailableInDb(Context context, AccountLedgersResponse.Orders[] orders) {
    try {
      for (AccountLedgersResponse.Orders order : orders) {
        Cursor cursor = getLedgerCursor(context, "orderNo_" + order.ref_no);
        if (cursor != null && cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            deleteLedgerAccount(context, order.ref_no);
          }
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Save provisioning details
   **/
  void saveAccountProvisional(Context context, AccountProvisionalResponse response,
      boolean deleteAll) {
    // Follows the same steps as saveLedgers: an optional full delete, then one batch of inserts,
    // then an observer notification.
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      if (deleteAll) {
        Uri uri = Schema.AccountProvisional.CONTENT_URI.buildUpon().build();
        deleteAllRecords(context, uri);
      }
      for (AccountProvisionalResponse.Provisionals prov : response.pl.provisionals) {
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Schema.AccountProvisional.CONTENT_URI);
        builder.withValue("id", prov.id);
        builder.withValue("senderId", prov.sender.o_id);
        builder.withValue("senderType", prov.sender.o_ty);
        builder.withValue("senderName", prov.sender.name);
        builder.withValue("recvId", prov.receiver.o_id);
        builder.withValue("recvType", prov.receiver.o_ty);
        builder.withValue("receiverName", prov.receiver.name);
        // The server's transaction reference number is stored in the seqNum column.
        builder.withValue("seqNum", prov.tx_ref_num);
        builder.withValue("amt", prov.amt);
        builder.withValue("bal", prov.run_bal);
        builder.withValue("trans_ty", prov.tx_ty);
        builder.withValue("currency", prov.currency);
        builder.withValue("trncn_date", prov.tx_dt);
        builder.withValue("prcsd_dt", prov.prcsd_dt);
        builder.withValue("rmks", prov.rmks);
        builder.withValue("status", prov.status);
        builder.withValue("crt", prov.crt);
        builder.withValue("upd", prov.upd);
        // sync true marks server-origin provisionals; addProvAccount writes sync false for rows
        // created locally.
        builder.withValue("sync", true);
        opList.add(builder.build());
      }
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      addAccountObserver(context, Schema.AccountProvisional.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /***
   * Save franchisee details
   ***/
  void saveFranchisees(Context context, DepoUserResponse response) {
    // Unlike the other save methods, this one has no delete step and calls no observer after
    // inserting.
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      for (DepoUserResponse.Franchisee franchisee : response.pl.frncs) {
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Schema.Franchisee.CONTENT_URI);
        builder.withValue("id", franchisee.owner.id);
        builder.withValue("f_name", franchisee.owner.contact.firstName);
        builder.withValue("l_name", franchisee.owner.contact.lastName);
        opList.add(builder.build());
      }
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Apply accounting on corresponding account and add it in ledger
   **/
  public void addAccounting(Context context, String customerId, String orderNum, double amount,
      String customerName) {
    try {
      AccountHeader header = null;
      // With isDepot true and no account id, getAccount stops after the first row and adds no
      // summary header, so this is the first account row the provider returns.
      List<AccountHeader> mHeader = getAccount(context, true, null, 0);
      if (mHeader != null && !mHeader.isEmpty()) {
        header = mHeader.get(0);
      }
      if (header != null) {
        // calRunBal with type 0 adds the amount: a balance of 150.0 and an amount of 25.5 give
        // 175.5.
        double balance = calRunBal(header.getBal(), amount, 0);
        header.setBal(balance);
        // The balance update is applied in its own batch before the ledger insert below, and it
        // also sets the info column to 1.
        updateAccount(context, header);

        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Schema.Ledger.CONTENT_URI);
        // The JSON has the form [{"id": customerId, "ref_no": orderNum}], the same shape
        // setOrderInfo parses to show order numbers.
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("id", customerId);
        obj.put("ref_no", orderNum);
        jsonArray.put(obj);
        // isSynched false makes isAccountSynced report false until updateLedger flags the row. A
        // real orderNo (anything but "1") makes getLedgerList mark the row as local.
        builder.withValue("id", customerId)
            .withValue("ownerId", header.getUserId())
            .withValue("firstName", customerName)
            .withValue("orderNo", orderNum)
            .withValue("amount", amount)
            .withValue("orderId", jsonArray.toString())
            .withValue("isSynched", false)
            .withValue("transDateTime", DateTimeUtil.getTime(context))
            .withValue("crt", DateTimeUtil.getTime(context))
            .withValue("upd", DateTimeUtil.getTime(context));
        // getNormalBlc negates only type 2, so this amount is shown with the sign it is stored
        // with.
        builder.withValue("transType", 4);
        opList.add(builder.build());

        context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }



  /**
   * Get consolidated account of individual or franchisee
   **/
  public AccountTransaction getAccountTransaction(Context context, String accountId,
      boolean isDepot, int pos) {
    // The cursor is opened outside the try and closed in finally. When the account has no ledger
    // rows, an empty AccountTransaction is returned, even if provisional rows exist.
    Cursor ledgerCursor = getLedgerCursor(context, accountId);
    AccountTransaction accountTransaction = new AccountTransaction();
    try {
      boolean depotView = LoginPreference.getInstance(context).getBoolValue("depotView");
      if (ledgerCursor != null && ledgerCursor.getCount() > 0) {
        if (ledgerCursor.moveToFirst()) {
          // Index 0 is the account row when isDepot is true. When isDepot is false, it is
          // getAccount's summary header: no id, and a balance of bal plus pvsnl_bal (100 and -20
          // give 80). If getAccount returns null, the exception is logged and the result stays
          // empty.
          List<AccountHeader> accountHeaders = getAccount(context, isDepot, accountId, pos);
          AccountHeader accountHeader = accountHeaders.get(0);
          ArrayList<Ledgers> ledgers = new ArrayList<>();
          getLedgerList(ledgerCursor, accountHeader, ledgers);
          // Confirmed provisionals (status 2 or 4) are appended straight into ledgers; only the
          // unconfirmed ones come back in this list, which is null when the account has no
          // provisional rows.
          ArrayList<Ledgers> provLedgers = getProvAccount(context, accountId, accountHeader, ledgers);
          // Outside depot view, pending provisionals are merged in and then sorted with the rest.
          // In depot view, the confirmed entries are sorted first and the pending ones are placed
          // on top in cursor order. The sort relies on the natural ordering of Ledgers.
          if (!depotView) {
            if (provLedgers != null)
              ledgers.addAll(provLedgers);
            Collections.sort(ledgers);
          } else {
            Collections.sort(ledgers);
            if (provLedgers != null)
              ledgers.addAll(0, provLedgers);
          }
          accountTransaction.setAccountHeader(accountHeader);
          accountTransaction.setLedgers(ledgers);
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (ledgerCursor != null)
        ledgerCursor.close();
    }
    return accountTransaction;
  }

  /**
   * Returns null when no row matches or on error. With isDepot true, it returns the first row
   * only. With isDepot false, it also puts a summary header at index 0 whose balance is the sum of
   * bal plus pvsnl_bal over the rows kept. With accId given, only the first row is read.
   */
  public List<AccountHeader> getAccount(Context context, boolean isDepot, String accId,
      int pos) {
    Cursor cursor = null;
    List<AccountHeader> accountHeaders = null;
    try {
      Uri accountUri;
      if (accId != null) {
        accountUri = Schema.Account.CONTENT_URI.buildUpon().appendPath(accId).build();
      } else {
        accountUri = Schema.Account.CONTENT_URI.buildUpon().build();
      }
      cursor = context.getContentResolver()
          .query(accountUri, Projection.ACCOUNT_PROJECTION, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          accountHeaders = new ArrayList<>();
          // Example with no accId, isDepot false: owner A (bal 50, prov -10), B (100, 0), C (30,
          // 5). pos 0 gives [summary 135, B, C]. pos 1 gives [summary 40 named A].
          double sum = 0;
          String name = "";
          do {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            AccountHeader accountHeader = new AccountHeader();
            accountHeader.setId(id);
            // The last name is appended only when it is non-null; see getName.
            String custName = getName(cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("lastName")));
            accountHeader.setName(custName);
            double balance = cursor.getDouble(cursor.getColumnIndex("bal"));
            double provBalance =
                cursor.getDouble(cursor.getColumnIndex("pvsnl_bal"));
            int accountType = cursor.getInt(cursor.getColumnIndex("accType"));
            int accountSubType = cursor.getInt(cursor.getColumnIndex("accSubType"));
            accountHeader.setAccType(accountType);
            accountHeader.setAccSubType(accountSubType);
            accountHeader.setBal(balance);
            accountHeader.setProvBalance(provBalance);
            // Every header starts as synced; getLedgerList and getProvAccount clear the flag when
            // they find an unsynced row.
            accountHeader.setSynchStatus(true);
            double total = balance + provBalance;
            sum += total;
            String accUserId = cursor.getString(cursor.getColumnIndex("userId"));
            accountHeader.setUserId(accUserId);
            // A negative provisional balance is what raises the approval flag.
            if (provBalance < 0) {
              accountHeader.setApprovalStatus(true);
            }
            accountHeaders.add(accountHeader);
            if (!isDepot && accId == null) {
              String ownerId = LoginPreference.getInstance(context).getStringValue("ownerId");
              // The owner's own row is always dropped from the list. When pos is not 0, every row
              // is dropped, and its total is subtracted again so the running sum is unaffected.
              if (ownerId.equalsIgnoreCase(accUserId) || pos != 0) {
                accountHeaders.remove(accountHeader);
                sum -= total;
                if (ownerId.equalsIgnoreCase(accUserId)) {
                  name = custName;
                }
                if (ownerId.equalsIgnoreCase(accUserId)) {
                  if (pos == 1) {
                    // With pos 1, the summary takes exactly the owner's total and the loop stops
                    // at the owner's row. If no row matches the owner, the sum ends at 0 and the
                    // name stays empty.
                    sum = total;
                    break;
                  }
                }
              }
            } else {
              // In every mode except "no accId and not depot", only the first row is read.
              break;
            }
          } while (cursor.moveToNext());
          if (!isDepot) {
            AccountHeader accountHeader = new AccountHeader();
            accountHeader.setBal(sum);
            accountHeader.setSynchStatus(true);
            accountHeaders.add(0, accountHeader);
            // The owner's name is put on the summary only when pos is not 0; with pos 0, the
            // summary has no name.
            if (pos != 0) {
              accountHeader.setName(name);
            }
          }
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return accountHeaders;
  }

  /**
   * Picks the query path: ids starting with "orderNo" are used as they are ("orderNo_A7"), other
   * ids get an "accId_" prefix ("42" becomes "accId_42"), and null queries the whole table. It may
   * return null, and the caller must close the cursor.
   */
  private Cursor getLedgerCursor(Context context, String accountId) {
    Cursor cursor = null;
    try {
      Uri uri;
      if (accountId != null) {
        if (accountId.startsWith("orderNo")) {
          uri = Schema.Ledger.CONTENT_URI.buildUpon().appendPath(accountId).build();
        }else {
          uri = Schema.Ledger.CONTENT_URI.buildUpon()
              .appendPath("accId_" + accountId)
              .build();
        }
      } else {
        uri = Schema.Ledger.CONTENT_URI.buildUpon().build();
      }
      cursor = context.getContentResolver()
          .query(uri, Projection.LEDGER_PROJECTION, null, null, null);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
    return cursor;
  }

  /**
   * Precondition: the cursor is already on its first row, because the do-while reads before it
   * moves.
   */
  private void getLedgerList(Cursor ledgerCursor, AccountHeader header, ArrayList<Ledgers> ledgers) {
    boolean synchStatus = header.isSynchStatus();
    do {
      Ledgers ledger = new Ledgers();
      ledger.setId(ledgerCursor.getString(ledgerCursor.getColumnIndex("id")));
      int transType =
          ledgerCursor.getInt(ledgerCursor.getColumnIndex("transType"));
      double amount =
          ledgerCursor.getDouble(ledgerCursor.getColumnIndex("amount"));
      // A type 2 entry on a type 20 account is flipped in sign; see getNormalBlc.
      double normalBlc = getNormalBlc(header.getAccType(), transType, amount);
      ledger.setAmount(normalBlc);
      ledger.setRunBalance(ledgerCursor
          .getDouble(ledgerCursor.getColumnIndex("runningBalance")));
      ledger.setActAmount(ledgerCursor
          .getDouble(ledgerCursor.getColumnIndex("actAmt")));
      String orders = ledgerCursor.getString(ledgerCursor.getColumnIndex("orderId"));
      setOrderInfo(ledger, orders);
      ledger.setCustName(ledgerCursor.getString(ledgerCursor.getColumnIndex("firstName")));
      ledger.setDateTime(ledgerCursor.getLong(ledgerCursor.getColumnIndex("transDateTime")));
      String orderNum = ledgerCursor.getString(ledgerCursor.getColumnIndex("orderNo"));
      if (ledgerCursor.getInt(ledgerCursor.getColumnIndex("isSynched")) == 1) {
        ledger.setSynched(true);
      } else {
        ledger.setSynched(false);
        synchStatus = false;
      }
      // Any orderNo other than the server marker "1" makes this a locally written ledger.
      if (!orderNum.equalsIgnoreCase("1")) {
        ledger.setLocLedger(true);
      } else {
        ledger.setLocLedger(false);
      }
      ledger.setConfirmed(true);
      ledger.setProv(false);
      ledgers.add(ledger);
    } while (ledgerCursor.moveToNext());
    // This can only turn the header's status to false; it never sets it back to true.
    header.setSynchStatus(synchStatus);
  }

  /**
   * Joins the ref_no of each array element with ", ": [{"ref_no":"A1"},{"ref_no":"B2"}] becomes
   * "A1, B2". A null or empty string, or an element without ref_no (the error is logged), leaves
   * the order number unset.
   */
  private void setOrderInfo(Ledgers ledger, String orders) {
    try {
      if (orders != null && !orders.equalsIgnoreCase("")) {
        JSONArray jsonArray = new JSONArray(orders);
        int size = jsonArray.length();
        StringBuilder orderNo = new StringBuilder();
        for (int i = 0; i < size; i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          if (i != 0) {
            orderNo.append(", ");
          }
          orderNo.append(jsonObject.getString("ref_no"));
        }
        ledger.setOrderNo(orderNo.toString());
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * The id is appended verbatim; getProvAccount passes it with a "senderAccId_" prefix, and null
   * queries every provisional row.
   */
  private Cursor getProvCursors(Context context, String accountId) {
    Cursor cursor = null;
    try {
      Uri uri;
      if (accountId != null) {
        uri = Schema.AccountProvisional.CONTENT_URI.buildUpon().appendPath(accountId).build();
      } else {
        uri = Schema.AccountProvisional.CONTENT_URI.buildUpon().build();
      }
      cursor = context.getContentResolver()
          .query(uri, Projection.ACCOUNT_PROV_PROJECTION, null, null, null);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
    return cursor;
  }

  private String getName(String fName, String lName) {
    if (lName == null) {
      return fName;
    } else {
      return fName + " " + lName;
    }
  }

  /**
   * Splits provisional rows by status. Status 0 rows are unconfirmed and returned in a new list;
   * status 2 or 4 rows are confirmed and added to the caller's ledgers. For any other status
   * setConfirmed is never called, so the default in Ledgers decides. The return is null when no
   * row matches and an empty list when every row is confirmed.
   */
  private ArrayList<Ledgers> getProvAccount(Context context, String accountId,
      AccountHeader accountHeader, ArrayList<Ledgers> ledgers) {
    Cursor provCursors = null;
    ArrayList<Ledgers> provLedgers = null;
    try {
      if (accountId != null) {
        // A null accountId stays null, so all provisional rows are read.
        accountId = "senderAccId_" + accountId;
      }
      provCursors = getProvCursors(context, accountId);
      if (provCursors != null && provCursors.getCount() > 0) {
        if (provCursors.moveToFirst()) {
          provLedgers = new ArrayList<>();
          boolean synchStatus = accountHeader.isSynchStatus();
          do {
            Ledgers provLedger = new Ledgers();
            provLedger.setId(provCursors
                .getString(provCursors.getColumnIndex("id")));
            provLedger.setAmount(provCursors
                .getDouble(provCursors.getColumnIndex("amt")));
            provLedger.setCustName(provCursors
                .getString(provCursors.getColumnIndex("receiverName")));
            provLedger.setDateTime(provCursors
                .getLong(provCursors.getColumnIndex("trncn_date")));
            if (provCursors
                .getInt(provCursors.getColumnIndex("sync")) == 1) {
              provLedger.setSynched(true);
            } else {
              provLedger.setSynched(false);
              synchStatus = false;
            }
            provLedger.setStatus(provCursors
                .getInt(provCursors.getColumnIndex("status")));
            provLedger.setProv(true);

            int status =
                provCursors.getInt(provCursors.getColumnIndex("status"));
            if (status == 0) {
              provLedger.setConfirmed(false);
            } else if (status == 4 || status == 2) {
              provLedger.setConfirmed(true);
            }
            if (provLedger.isConfirmed()) {
              ledgers.add(provLedger);
            } else {
              provLedgers.add(provLedger);
            }
          } while (provCursors.moveToNext());
          // The header's synch status is written only when rows exist, and it is cleared when any
          // row has sync 0.
          accountHeader.setSynchStatus(synchStatus);
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (provCursors != null)
        provCursors.close();
    }
    return provLedgers;
  }

  /**
   * Checks whether a ledger exists for the given id
   **/
  public boolean isDupLedger(Context context, String rId) {
    Cursor cursor = null;
    try {
      // Unlike getLedgerCursor, the id is appended with no prefix; the result is true only when at
      // least one row comes back.
      Uri uri = Schema.Ledger.CONTENT_URI.buildUpon().appendPath(rId).build();
      cursor = context.getContentResolver()
          .query(uri, Projection.LEDGER_PROJECTION, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          return true;
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return false;
  }

  private void deleteAllRecords(Context context, Uri uri) {
    try {
      ArrayList<ContentProviderOperation> opList = new ArrayList<>();
      // A single delete on the table URI with no selection, applied at once in its own batch.
      opList.add(ContentProviderOperation.newDelete(uri).build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /** Save provisional accounting event */
  public void saveAccountProvisional(Context context, AccountProvUpdResponse response) {
    // Stores one provisional event from a server reply. The transaction date is taken from the
    // local clock instead of the payload. The customer's first and last names go into
    // firstName/lastName rather than receiverName.
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newInsert(Schema.AccountProvisional.CONTENT_URI);
      builder.withValue("id", response.pl.id);
      builder.withValue("senderId", response.pl.sndr_acc.usr.usr_id);
      builder
          .withValue("senderType", response.pl.sndr_acc.usr.usr_ty);
      builder.withValue("recvId", response.pl.rcvr_acc.usr.usr_id);
      builder
          .withValue("recvType", response.pl.rcvr_acc.usr.usr_ty);
      builder.withValue("firstName", response.pl.ptcls.cust.cntct.f_name);
      builder.withValue("lastName", response.pl.ptcls.cust.cntct.l_name);
      builder.withValue("seqNum", response.pl.seq_num);
      builder.withValue("amt", response.pl.amt);
      builder.withValue("bal", response.pl.run_bal);
      builder.withValue("trans_ty", response.pl.tx_ty);
      builder.withValue("currency", response.pl.currency);
      builder.withValue("trncn_date", DateTimeUtil.getTime(context));
      builder.withValue("prcsd_dt", response.pl.prcsd_dt);
      builder.withValue("rmks", response.pl.rmks);
      builder.withValue("status", response.pl.status);
      builder.withValue("sync", true);
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      addAccountObserver(context, Schema.AccountProvisional.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }


  /**
   * Returns a raw list of Franchisee objects; it is empty, not null, when there are no rows or on
   * error.
   */
  public List getFranchisee(Context context) {
    List frnchsList = new ArrayList<>();
    Cursor cursor = null;
    try {
      Uri uri = Schema.Franchisee.CONTENT_URI.buildUpon().build();
      cursor = context.getContentResolver()
          .query(uri, Projection.FRANCHISEE_PROJECTION, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          do {
            Franchisee franchisee = new Franchisee();
            franchisee.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            franchisee.setfName(cursor.getString(cursor.getColumnIndex("f_name")));
            franchisee.setlName(cursor.getString(cursor.getColumnIndex("l_name")));
            frnchsList.add(franchisee);
          } while (cursor.moveToNext());
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return frnchsList;
  }

  /**
   * Queues a POST that creates a provisional transaction. accId is the local row id written by
   * addProvAccount, and the request is stored under that key. The sender's account type and
   * subtype come from accProv, while the receiver's are fixed at 20 and 4.
   */
  private void addProvAccountToSync(Context context, String accId, AccountProvisional accProv) {
    String url = "https://api.example/service/orch/accounting/provisional-transactions";
    AccountProvUpdRequest provUpdRequest = new AccountProvUpdRequest();
    AccountProvUpdRequest.Sender sender = new AccountProvUpdRequest.Sender();
    AccountProvUpdRequest.Receiver receiver = new AccountProvUpdRequest.Receiver();
    AccountProvUpdRequest.User sndrUsr = new AccountProvUpdRequest.User();
    AccountProvUpdRequest.Payload payload = new AccountProvUpdRequest.Payload();
    AccountProvUpdRequest.AccUser sndrAcc = new AccountProvUpdRequest.AccUser();
    sndrUsr.usr_id = accProv.getSenderId();
    sndrAcc.acc_ty = accProv.getAccountType();
    sndrAcc.acc_sub_ty = accProv.getAccountSubType();
    sndrAcc.usr = sndrUsr;
    sender.acc_usr = sndrAcc;

    AccountProvUpdRequest.User rcvUsr = new AccountProvUpdRequest.User();
    AccountProvUpdRequest.AccUser rcvAcc = new AccountProvUpdRequest.AccUser();
    rcvUsr.usr_id = accProv.getRecvId();
    rcvAcc.acc_ty = 20;
    rcvAcc.acc_sub_ty = 4;
    rcvAcc.usr = rcvUsr;
    receiver.acc_usr = rcvAcc;

    payload.amt = accProv.getPaidAmount();
    payload.tx_dt = DateTimeUtil.getTime(context);
    payload.tx_ty = 2;
    // The reference number is a random integer from 0 to 999, turned into a string.
    payload.tx_ref_num = String.valueOf(new Random().nextInt(1000));
    payload.sndr_acc = sender;
    payload.rcvr_acc = receiver;
    provUpdRequest.pl = payload;
    new SyncHandler().saveDataToSync(context, provUpdRequest, accId, "createProvAcc", url,
        "POST", true);
  }

  //Add provisional account synced details for approved transaction.
  private void addProvAccApprovedToSync(Context context, AccountProvisional accProv) {
    // The provisional id becomes both the last path segment of this PUT and the key of the sync
    // record.
    String url = "https://api.example/service/orch/accounting/provisional-transactions/"
        + accProv.getProvId();
    AccountProvApproveRequest approveRequest = new AccountProvApproveRequest();
    AccountProvApproveRequest.Payload payload = new AccountProvApproveRequest.Payload();
    payload.amt = accProv.getPaidAmount();
    payload.prcsd_dt = DateTimeUtil.getTime(context);
    // The payment's provType is sent as the new status; updateProvisional writes the same value
    // into the local status column.
    payload.status = accProv.getProvType();
    approveRequest.pl = payload;
    new SyncHandler().saveDataToSync(context, approveRequest, accProv.getProvId(),
        "updProvAcc", url, "PUT", false);
  }

  /**
   * Status 0 makes getProvAccount list this row as pending (unconfirmed). sync false keeps
   * isAccountSynced false until the row is flagged as synced.
   */
  private void addProvAccount(Context context, String provAccId, AccountProvisional accProv) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newInsert(Schema.AccountProvisional.CONTENT_URI);
      builder.withValue("id", provAccId);
      builder.withValue("senderId", accProv.getSenderId());
      builder.withValue("senderType", accProv.getSenderType());
      builder.withValue("recvId", accProv.getRecvId());
      builder.withValue("recvType", accProv.getRcvType());
      builder.withValue("receiverName",
          getName(accProv.getFstName(), accProv.getLastName()));
      builder.withValue("amt", accProv.getPaidAmount());
      builder.withValue("trans_ty", accProv.getProvType());
      builder.withValue("trncn_date", DateTimeUtil.getTime(context));
      builder.withValue("prcsd_dt", DateTimeUtil.getTime(context));
      builder.withValue("status", 0);
      builder.withValue("sync", false);
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Updates the existing provisional row found by its provId. Setting the status to provType 2,
   * for example, makes getProvAccount show it as confirmed. sync false marks the change as still
   * to be sent.
   */
  private void updateProvisional(Context context, AccountProvisional accProv) {
    try {
      ArrayList<ContentProviderOperation> opList = new ArrayList<>();
      ContentProviderOperation.Builder builder = ContentProviderOperation
          .newUpdate(Schema.AccountProvisional.CONTENT_URI.buildUpon()
              .appendPath(accProv.getProvId())
              .build());
      builder.withValue("amt", accProv.getPaidAmount());
      builder.withValue("status", accProv.getProvType());
      builder.withValue("sync", false);
      builder.withValue("prcsd_dt", DateTimeUtil.getTime(context));
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Both balances are taken as already computed by the caller: bal from getAmount and pvsnl_bal
   * from getRunnBal.
   */
  private void updateAccount(Context context, AccountProvisional accProv) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newUpdate(Schema.Account.CONTENT_URI.buildUpon()
              .appendPath(accProv.getAccountId())
              .build());
      builder.withValue("bal", accProv.getAmount());
      builder.withValue("pvsnl_bal", accProv.getRunnBal());
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Writes only the balance and sets info to 1 on the account row found by the header's id;
   * addAccounting is the caller.
   */
  private void updateAccount(Context context, AccountHeader accountHeader) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newUpdate(Schema.Account.CONTENT_URI.buildUpon()
              .appendPath(accountHeader.getId())
              .build());
      builder.withValue("bal", accountHeader.getBal());
      builder.withValue("info", 1);
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * The ledger id is appended verbatim; after the row is flagged as synced, listeners on the
   * ledger table are notified.
   */
  void updateLedger(Context context, String LedgerId) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newUpdate(Schema.Ledger.CONTENT_URI.buildUpon()
              .appendPath(LedgerId)
              .build());
      builder.withValue("isSynched", true);
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      addAccountObserver(context, Schema.Ledger.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * The row is looked up by serverId. Its id column is then rewritten to accProvId, and it is
   * flagged as synced.
   */
  void updateProvisional(Context context, String accProvId, String serverId) {
    ArrayList<ContentProviderOperation> opList = new ArrayList<>();
    try {
      ContentProviderOperation.Builder builder =
          ContentProviderOperation.newUpdate(Schema.AccountProvisional.CONTENT_URI.buildUpon()
              .appendPath(serverId)
              .build());
      builder.withValue("sync", true);
      builder.withValue("id", accProvId);
      opList.add(builder.build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
      addAccountObserver(context, Schema.AccountProvisional.CONTENT_URI);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * The existing sync observer is unregistered before a new one is registered on uri. notifyChange
   * is called with syncToNetwork false, so the notification alone does not request a network sync.
   */
  private void addAccountObserver(Context context, Uri uri) {
    SyncUtils.unRegisterSyncObserver(context);
    SyncUtils.registerObserver(context, uri);
    context.getContentResolver().notifyChange(uri, null, false);
  }

  /**
   * Deletes by the id appended as a path segment, in its own batch, without notifying observers.
   */
  void deleteProvAccount(Context context, String mProvId) {
    try {
      String id = mProvId;
      Uri uri = Schema.AccountProvisional.CONTENT_URI.buildUpon().appendPath(id).build();
      ArrayList<ContentProviderOperation> opList = new ArrayList<>();
      opList.add(ContentProviderOperation.newDelete(uri).build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Also reached from isLedgerAvailableInDb with a bare order reference as the id; no observer is
   * notified.
   */
  public void deleteLedgerAccount(Context context, String mProvId) {
    try {
      String id = mProvId;
      Uri uri = Schema.Ledger.CONTENT_URI.buildUpon().appendPath(id).build();
      ArrayList<ContentProviderOperation> opList = new ArrayList<>();
      opList.add(ContentProviderOperation.newDelete(uri).build());
      context.getContentResolver().applyBatch("com.solrania.tusker.provider", opList);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  //Account module event for provisional transaction.
  public void processAccountPayment(Context context, AccountProvisional accountProv) {
    // Outside depot view, a new local id ties the account update, the pending provisional row and
    // the queued POST together. In depot view, the existing provisional is updated and a PUT is
    // queued. Each write is a separate batch, applied in the order listed.
    boolean isDepotView = LoginPreference.getInstance(context).getBoolValue("depotView");
    if (!isDepotView) {
      String id = CommonUtil.getInstance().getUniqueId();
      updateAccount(context, accountProv);
      addProvAccount(context, id, accountProv);
      addProvAccountToSync(context, id, accountProv);
    } else {
      updateProvisional(context, accountProv);
      addProvAccApprovedToSync(context, accountProv);
    }
  }

  /**
   * Check if all accounting of ledger and provisional are synced or not.
   */
  boolean isAccountSynced(Context context) {
    // Returns true when both tables are empty. The provisional table is checked only when every
    // ledger row has isSynched set. Each scan stops at the first row flagged 0.
    boolean synchStatus;
    Cursor ledgerCursor = getLedgerCursor(context, null);
    if (ledgerCursor != null && ledgerCursor.getCount() > 0) {
      synchStatus = true;
      if (ledgerCursor.moveToFirst()) {
        do {
          if (ledgerCursor.getInt(ledgerCursor.getColumnIndex("isSynched"))
              == 0) {
            synchStatus = false;
            break;
          }
        } while (ledgerCursor.moveToNext());
      }
    } else {
      synchStatus = true;
    }
    if (ledgerCursor != null)
      ledgerCursor.close();

    if (synchStatus) {
      Cursor provCursors = getProvCursors(context, null);
      if (provCursors != null && provCursors.getCount() > 0) {
        if (provCursors.moveToFirst()) {
          do {
            if (provCursors
                .getInt(provCursors.getColumnIndex("sync"))
                == 0) {
              synchStatus = false;
              break;
            }
          } while (provCursors.moveToNext());
        }
      }
      if (provCursors != null)
        provCursors.close();
    }
    return synchStatus;
  }

  long getOldLedgerTime(Context context) {
    Cursor ledgerCursor = null;
    long time = 0;
    try {
      // Returns the crt value of the first row from the "ASC" path query, or 0 when there are no
      // rows or on error.
      Uri uri = Schema.Ledger.CONTENT_URI.buildUpon().appendPath("ASC").build();
      ledgerCursor = context.getContentResolver()
          .query(uri, Projection.LEDGER_PROJECTION, null, null, null);
      if (ledgerCursor != null && ledgerCursor.getCount() > 0) {
        if (ledgerCursor.moveToFirst()) {
          time = ledgerCursor.getLong(ledgerCursor.getColumnIndex("crt"));
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (ledgerCursor != null)
        ledgerCursor.close();
    }
    return time;
  }

  long getUpdProvTime(Context context) {
    long time = 0;
    // Reads upd from the first provisional row in the provider's order. It returns 0 when the
    // table is empty, and the cursor is closed outside any try block.
    Cursor provCursors = getProvCursors(context, null);
    if (provCursors != null && provCursors.getCount() > 0) {
      if (provCursors.moveToFirst()) {
        time = provCursors.getLong(provCursors.getColumnIndex("upd"));
      }
    }
    if (provCursors != null)
      provCursors.close();
    return time;
  }

  /**
   * Builds the account download request.
   **/
  String dwAccount(Context context, String accountId) {
    // Account id "1" is a marker, never sent as accId. In depot view, "1" gives
    // {"userScroll":false,"type":4,"myAccount":"1"}. Outside depot view, "42" gives
    // {"userScroll":false,"accId":"42","type":8}.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userScroll", false);
      if (accountId != null && !accountId.equalsIgnoreCase("1")) {
        jsonObject.put("accId", accountId);
      }
      boolean depotView = LoginPreference.getInstance(context).getBoolValue("depotView");
      if (depotView) {
        jsonObject.put("type", 4);
        if (accountId != null && accountId.equalsIgnoreCase("1")) {
          jsonObject.put("myAccount", "1");
        }
      } else {
        jsonObject.put("type", 8);
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
    return jsonObject.toString();
  }

  public String processLedgerPendingTransactions(Context context) {
    String accountStmtRequest = null;
    Cursor cursor = null;
    try {
      // getLedgerCursor turns this into the "accId_PENDING_ORDERS" path. When it matches rows, an
      // account request with no accId is returned; otherwise the result is null.
      cursor = getLedgerCursor(context, "PENDING_ORDERS");
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          accountStmtRequest = dwAccount(context, null);
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return accountStmtRequest;
  }

  /**
   * Index 0 is expected to hold the summary header and is put back at the front whether it matches
   * or not. Names from index 1 on are matched case-insensitively: "ONE" matches "Store One" but
   * not "Depot Two". An empty or null list gives an empty result.
   */
  public ArrayList filterAccounts(List mList, String queryText) {
    queryText = queryText.toLowerCase();
    final ArrayList filteredModeList = new ArrayList<>();
    try {
      if (mList != null && !mList.isEmpty()) {
        for (int i = 1; i < mList.size(); i++) {
          if (mList.get(i) instanceof AccountHeader) {
            AccountHeader accountHeader = (AccountHeader) mList.get(i);
            if (accountHeader.getName() != null && accountHeader.getName().toLowerCase().contains(queryText)) {
              filteredModeList.add(mList.get(i));
            }
          }
        }
        filteredModeList.add(0, mList.get(0));
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
    return filteredModeList;
  }

  /**
   * Type 0 adds and type 1 subtracts (a balance of 100 and an amount of 30 give 130 or 70); any
   * other type resets the balance to 0.
   */
  private double calRunBal(double balance, double actAmount, int transType) {
    if (transType == 0) {
      balance += actAmount;
    } else if (transType == 1) {
      balance -= actAmount;
    } else {
      balance = 0;
    }
    return balance;
  }

  /**
   * The amount is negated only when the account type is 20 and the transaction type is 2 (50
   * becomes -50); all other pairs come back unchanged.
   */
  public double getNormalBlc(int accountType, int transType, double cr) {
    if ((accountType == 20)
        && (transType == 2)) {
      cr = -cr;
    }
    return cr;
  }
}
