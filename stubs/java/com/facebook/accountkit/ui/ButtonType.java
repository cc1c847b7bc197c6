// Stand-in for Facebook AccountKit's com.facebook.accountkit.ui.ButtonType: the app passes only null, so no
// button text is named here.
package com.facebook.accountkit.ui;

public enum ButtonType {
}
