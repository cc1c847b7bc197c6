// Stand-in for Facebook AccountKit's com.facebook.accountkit.AccountKit: Facebook's servers are not here, so
// the account is the e-mail address the user confirmed on the stand-in AccountKitActivity.
package com.facebook.accountkit;

public final class AccountKit {
    private static Account currentAccount;

    private AccountKit() {}

    /** Called by the stand-in AccountKitActivity once the user has confirmed the e-mail address. */
    public static void logIn(final String email) {
        currentAccount = new Account(email);
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        // Answers synchronously, unlike AccountKit, which fetches the account from its server
        // first.
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }
}
