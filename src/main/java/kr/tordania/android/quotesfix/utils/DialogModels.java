/*
 * Small holder types with public mutable fields, plus empty classes that carry no data. Any code
 * holding the same holder instance can read or replace its long, int, string or click listener
 * after creation. The empty classes can be told apart only by their type.
 */
package kr.tordania.android.quotesfix.utils;

import android.content.DialogInterface;

public class DialogModels {

    /**
     * value is public and not final, so every holder of this instance sees a change.
     */
    public static class LongValue {
        public long value;
        public LongValue(long value) {
            this.value = value;
        }
    }

    public static class IntValue {
        public int value;
        public IntValue(int value) {
            this.value = value;
        }
    }

    public static class TextValue {
        public String text;
        public TextValue(String text) {
            this.text = text;
        }
    }
    /**
     * listener is public and not final, so it may be null or be replaced after construction.
     */
    public static class ClickListenerHolder {
        public DialogInterface.OnClickListener listener;
        public ClickListenerHolder(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }
    }
    /**
     * Empty types; only an instance's class distinguishes them.
     */
    public static class ConfirmOption {
    }
    public static class CancelOption {
    }
    public static class NeutralOption {
    }
    public static class EmptyOption {
    }
    public static class TitleText {
        public String text;
        public TitleText(String text) {
            this.text = text;
        }
    }
    public static class MessageText {
        public String text;
        public MessageText(String text) {
            this.text = text;
        }
    }
    public static class EmptyMarker {
    }
    /**
     * Groups a click listener with message and button texts; none of the three is checked for
     * null.
     */
    public static class DialogButton {
        public DialogInterface.OnClickListener listener;
        public String message;
        public String buttonText;
        public DialogButton(DialogInterface.OnClickListener listener, String message, String buttonText) {
            this.listener = listener;
            this.message = message;
            this.buttonText = buttonText;
        }
    }

    public static class DismissOption {

    }
}
