/*
 * Fills in the pick list's hooks for bank accounts: the search text filters accounts that are not
 * deleted by bank or account name, ignoring case; each row reads "bank · account", and the picked
 * account's id goes into the result.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;

import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.touch.R;

import java.util.List;

import io.realm.Case;

/**
 * Picks the shop's bank account that a card or transfer payment goes to; returns "arg_account_id".
 */
public class BankAccountsActivity extends PickListActivity<BankAccount> {

    @Override
    int getTitleRes() {
        return R.string.title_bank_accounts;
    }

    @Override
    List<BankAccount> find(String text) {
        // The group keeps the OR inside the not-deleted test, so an account matches only when it
        // is not deleted and either its bank or its account contains the text.
        return realm.where(BankAccount.class)
                .equalTo("isDeleted", false)
                .beginGroup()
                .contains("bank", text, Case.INSENSITIVE).or()
                .contains("account", text, Case.INSENSITIVE)
                .endGroup()
                .findAll();
    }

    @Override
    String getLabel(BankAccount item) {
        return item.getBank() + " · " + item.getAccount();
    }

    @Override
    void putResult(Intent result, BankAccount item) {
        result.putExtra("arg_account_id", item.getId());
    }
}
