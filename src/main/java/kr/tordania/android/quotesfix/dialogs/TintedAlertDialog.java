/*
 * Collects a dialog's title, message and two buttons on a Builder, then builds, shows and tints an
 * AppCompat AlertDialog in one step. The setters only store values and return the Builder, so
 * calls can be chained in any order, and nothing reaches Android until build() or show().
 */
package kr.tordania.android.quotesfix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog whose button labels take the given colours. A button shows only when its text is
 * set; a colour of 0 leaves the theme's colour.
 */
public class TintedAlertDialog {

    /**
     * Every field starts at its Java default: texts and listeners null, colours 0, which build()
     * reads as no tint.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private String positiveText;
        /**
         * An ARGB colour value for setTextColor, not a colour resource id; 0 counts as unset, so
         * fully transparent 0x00000000 can't be asked for.
         */
        private int positiveColor;
        private DialogInterface.OnClickListener negativeListener;
        private String negativeText;
        private int negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        /**
         * Creates and shows the dialog. The colours are applied after show(), because the buttons
         * exist only from then on.
         */
        public AlertDialog build() {
            // A null listener still lets its button close the dialog, since AlertDialog dismisses
            // after any button click.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .create();
            dialog.show();
            // The null check skips tinting when getButton returns no button for that slot.
            if (positiveColor != 0 && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
            if (negativeColor != 0 && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
            }
            return dialog;
        }

        /**
         * Same as build(): every call makes and shows a new dialog, so calling both shows two.
         */
        public AlertDialog show() {
            return build();
        }
    }
}
