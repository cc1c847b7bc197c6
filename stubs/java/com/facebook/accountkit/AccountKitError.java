// Stand-in for Facebook AccountKit's com.facebook.accountkit.AccountKitError: an error and its type.
package com.facebook.accountkit;

import java.io.Serializable;

public final class AccountKitError implements Serializable {
    public enum Type {
        /**
         * AccountKit's Type has more kinds, such as network and server errors.
         */
        LOGIN_INVALIDATED("No user is logged in");

        private final String message;

        Type(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(final Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
