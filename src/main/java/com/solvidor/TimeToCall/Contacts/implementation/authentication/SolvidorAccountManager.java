/*
 * Creates and removes the Android system account under which the app's contacts sync runs. The
 * account type comes from resources and the name from AccountManager2, read once when the object
 * is built. addAccount registers the account, turns on automatic contacts sync and records it in
 * Pref. removeAccount deletes the account and clears the Pref flag.
 */
package com.solvidor.TimeToCall.Contacts.implementation.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.state.AppState;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.Logger;

public class SolvidorAccountManager {


    private AccountManager _acountManager = null;
    private Context _context;
    private String _accountType;
    private String _accountName;

    public SolvidorAccountManager(Context context) {
        this._acountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        _context = context;
        _accountType = _context.getString(R.string.account_type);
        _accountName = AccountManager2.getInstance().getAccountName();

    }

    public Bundle addAccount() {
        // The bundle starts with an error code that is removed only after every step in the try
        // succeeds; an existing account, a disabled app or an exception all return it with the
        // error still set.
        Bundle result = new Bundle();

        result.putString(AccountManager.KEY_ERROR_CODE, "please Finish Installation");

        if (isAccountExists()) {
            return result;
        }

        if (AppState.getInstance().isDisabled()) {
            return result;
        }

        try {
            Account account = new Account(_accountName, _accountType);
            _acountManager.addAccountExplicitly(account, "", null);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

            Pref.getInstance().setAccountCreated(true);
            Pref.getInstance().setContactsStateHash(new byte[0]);

            result.putString(AccountManager.KEY_ACCOUNT_NAME, _accountName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, _accountType);
            result.remove(AccountManager.KEY_ERROR_CODE);

        } catch (Exception ex) {
            Logger.getInstance().logError("SolvidorAccountManager:addAccount() - Exception: " + ex.getMessage());
        }


        return result;
    }

    public void removeAccount() {
        if (!isAccountExists()) {
            return;
        }
        // Only the first account of the type is removed. With no callback the call returns before
        // the removal finishes, while the Pref flag is cleared at once.
        Account[] accounts = _acountManager.getAccountsByType(_accountType);
        _acountManager.removeAccount(accounts[0], null, null);
        Pref.getInstance().setAccountCreated(false);
    }

    /**
     * Matches by type alone, so an account of this type under another name also counts as
     * existing.
     */
    private boolean isAccountExists() {
        return _acountManager.getAccountsByType(_accountType).length > 0;
    }
}
