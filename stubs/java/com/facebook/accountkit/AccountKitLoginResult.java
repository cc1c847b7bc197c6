// Stand-in for Facebook AccountKit's com.facebook.accountkit.AccountKitLoginResult: what the stand-in
// AccountKitActivity returns under RESULT_KEY.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no access token or authorization code, which AccountKit's result gives after a
 * successful sign-in.
 */
public final class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(final AccountKitError error, final boolean cancelled) {
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(error);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(final Parcel source) {
            return new AccountKitLoginResult((AccountKitError) source.readSerializable(), source.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(final int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
