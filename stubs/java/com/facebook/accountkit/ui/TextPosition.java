// Stand-in for Facebook AccountKit's com.facebook.accountkit.ui.TextPosition: the app passes only null, so no
// position is named here.
package com.facebook.accountkit.ui;

public enum TextPosition {
}
