/*
 * Callback interface with two no-argument methods: one for confirmation and one for cancellation.
 */
package kr.tordania.android.quotesfix.utils;

public interface ConfirmListener {
    public void onConfirm();
    public void onCancel();
}
