/*
 * Holds the AccountKit button, login type, text position and theme choices given to the
 * constructor, and answers a switch request by broadcasting the opposite login type.
 */
package kr.tordania.android.quotesfix.views.accountkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.accountkit.ui.ButtonType;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.TextPosition;
import com.facebook.accountkit.ui.UIManager;

/**
 * AccountKit screen settings for the login screen. When the user asks to sign in another way, it
 * tells LoginActivity through the local broadcast "switch-login-type", whose "loginType" extra
 * names the login type switched to.
 */
public class ReverbUIManager implements UIManager {
    private final ButtonType confirmButton;
    private final ButtonType entryButton;
    private final LoginType loginType;
    private final TextPosition textPosition;
    private final int themeId;

    public ReverbUIManager(ButtonType confirmButton, ButtonType entryButton, LoginType loginType,
                           TextPosition textPosition, int themeId) {
        this.confirmButton = confirmButton;
        this.entryButton = entryButton;
        this.loginType = loginType;
        this.textPosition = textPosition;
        this.themeId = themeId;
    }

    @Override
    public void onSwitchLoginType(Context context) {
        // EMAIL becomes PHONE; any other type, PHONE included, becomes EMAIL.
        LoginType otherLoginType = loginType == LoginType.EMAIL ? LoginType.PHONE : LoginType.EMAIL;
        Intent intent = new Intent("switch-login-type");
        intent.putExtra("loginType", otherLoginType.name());
        // The broadcast goes through the application context's LocalBroadcastManager, so only
        // receivers registered in this app process get it, whichever context the caller passed.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
