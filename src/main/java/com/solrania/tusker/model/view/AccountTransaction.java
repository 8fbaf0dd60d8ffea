package com.solrania.tusker.model.view;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's summary header with its ledger entries.
 */
public class AccountTransaction {
    private AccountHeader accountHeader;
    private ArrayList<Ledgers> ledgers;

    public AccountHeader getAccountHeader() {
        return accountHeader;
    }

    public void setAccountHeader(AccountHeader accountHeader) {
        this.accountHeader = accountHeader;
    }

    public List<Ledgers> getLedgers() {
        return ledgers;
    }

    public void setLedgers(ArrayList<Ledgers> ledgers) {
        this.ledgers = ledgers;
    }
}
