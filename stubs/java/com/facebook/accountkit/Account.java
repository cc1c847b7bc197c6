// Stand-in for Facebook AccountKit's com.facebook.accountkit.Account: the signed-in account's e-mail address.
package com.facebook.accountkit;

public final class Account {
    /**
     * Email only; AccountKit's Account also has an id and a phone number.
     */
    private final String email;

    Account(final String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
