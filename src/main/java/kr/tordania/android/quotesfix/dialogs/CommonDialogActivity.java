/*
 * Shows a single alert whose message comes from the "EXTRA_MSG" intent extra, and ties the
 * activity's lifetime to that alert. If the extra is absent, the activity finishes at once without
 * building anything. The OK button dismisses the alert, and the dismiss listener then finishes the
 * activity. Both opening and closing transitions are turned off, so only the dialog appears to
 * come and go.
 */
package kr.tordania.android.quotesfix.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.utils.Logger;

public class CommonDialogActivity extends AppCompatActivity {

    private QNFApplication app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both animations right after creation suppresses the activity's enter
        // transition, so the screen behind stays still while the alert appears.
        overridePendingTransition(0, 0);
        app = (QNFApplication) getApplication();

        String msg = getIntent().getStringExtra("EXTRA_MSG");
        // With no message there is nothing to show, and the return stops the builder steps from
        // running on a finishing activity.
        if (msg == null) {
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Any dismissal, including the one from OK, ends up here and closes the activity, so the
        // activity never outlives its alert.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Turning off both outside-touch and back cancellation leaves the OK button as the only
        // way to close the alert.
        alertDialog.setCancelable(false);
        alertDialog.show();


        // Change button color
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button is looked up after show(), once the alert's views exist; if none is found the
        // default color stays.
        if (btnPositive != null) {
            btnPositive.setTextColor(ContextCompat.getColor(CommonDialogActivity.this, R.color.greenBlue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit, from the dismiss listener or from back, passes through here and gets the log
        // entry and the zero exit transition.
        super.finish();
        Logger.error("CommonDialogActivity", "finish");
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
