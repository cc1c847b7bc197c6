// Stand-in for Facebook AccountKit's com.facebook.accountkit.ui.AccountKitConfiguration and its builder: what
// the stand-in AccountKitActivity is opened with.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final UIManager uiManager;
    final int theme;

    private AccountKitConfiguration(final LoginType loginType, final AccountKitActivity.ResponseType responseType,
                                    final UIManager uiManager, final int theme) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.uiManager = uiManager;
        this.theme = theme;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private UIManager uiManager;
        private int theme;

        public AccountKitConfigurationBuilder(final LoginType loginType, final AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setUIManager(final UIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfigurationBuilder setTheme(final int theme) {
            this.theme = theme;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, uiManager, theme);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(loginType.name());
        dest.writeString(responseType.name());
        dest.writeSerializable(uiManager);
        dest.writeInt(theme);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(final Parcel source) {
            return new AccountKitConfiguration(LoginType.valueOf(source.readString()),
                    AccountKitActivity.ResponseType.valueOf(source.readString()),
                    (UIManager) source.readSerializable(), source.readInt());
        }

        @Override
        public AccountKitConfiguration[] newArray(final int size) {
            return new AccountKitConfiguration[size];
        }
    };
}
