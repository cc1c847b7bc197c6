/*
 * Shows one small dialog that switches between three states on the same views: uploading with a
 * spinner, a custom message with a spinner, and done with an icon. Each state method first shows
 * the dialog, which builds the views on the first call, and then sets the text and visibility.
 * Only the done state lets the user close the dialog by back or an outside tap. show() is
 * overridden so that calling the state methods repeatedly on a visible dialog does not show it
 * again.
 */
package kr.tordania.android.quotesfix.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.Logger;

public class UploadDialog extends AppCompatDialog {

    TextView messageView;
    ProgressBar progressBar;
    ImageView iconView;

    public UploadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_done);

        messageView = (TextView) findViewById(R.id.done_dialog_msg);
        progressBar = (ProgressBar) findViewById(R.id.done_dialog_progressbar);
        iconView = (ImageView) findViewById(R.id.done_dialog_icon);
    }

    public void showUploading() {
        // show() must come first, because the views below are looked up in onCreate, which runs on
        // the first show.
        show();

        messageView.setText("Uploading...");
        iconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void showMessage(String message) {
        show();
        messageView.setText(message);
        // A custom message keeps the spinner, so it reads as work still in progress.
        iconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void showDone() {
        show();
        messageView.setText("Done!");
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Only the done state becomes cancelable, so the user can close it with back or an outside
        // tap.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void close() {
        Logger.warning("DoneDialog", "closeDialog");
        dismiss();
    }

    @Override
    public void show() {
        // Skipping super.show() while visible lets the states be switched in any order without
        // showing the dialog again.
        if (!isShowing()) {
            super.show();
        }
    }
}
