// Stand-in for Facebook AccountKit's com.facebook.accountkit.ui.UIManager: the app's hook into the
// AccountKit screen. It travels inside AccountKitConfiguration, hence Serializable.
package com.facebook.accountkit.ui;

import android.content.Context;

import java.io.Serializable;

public interface UIManager extends Serializable {
    /**
     * Called when the user asks on the AccountKit screen to sign in another way; the screen then
     * closes as cancelled.
     */
    void onSwitchLoginType(Context context);
}
