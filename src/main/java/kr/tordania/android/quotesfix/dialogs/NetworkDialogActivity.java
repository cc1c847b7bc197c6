/*
 * Waits on the application's Otto event bus for a DialogModels.ClickListenerHolder event and
 * answers it with a fixed "NETWORK ERROR" alert. TRY AGAIN runs the listener carried by the event,
 * while NO only dismisses the alert. Any dismissal or cancellation finishes the activity, so it
 * lives only as long as its alert. Bus registration spans onCreate to onDestroy, and transitions
 * are turned off on entry and exit.
 */
package kr.tordania.android.quotesfix.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;

public class NetworkDialogActivity extends AppCompatActivity {

    private QNFApplication app;
    private Bus eventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        app = (QNFApplication) getApplication();

        // Registering here lets events posted on the shared bus after creation reach
        // onNetWorkError.
        eventBus = app.getEventBus();
        // Paired with eventBus.unregister(this) in onDestroy, both given this same instance.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Both the dismiss and cancel listeners come here, so every exit is logged and leaves with
        // no transition.
        Logger.error("NetworkDialogActivity", "finish");
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Subscribe
    public void onNetWorkError(DialogModels.ClickListenerHolder holder) {
        Logger.error("NetworkDialogActivity", "EventBus onNetWorkError");

        // Each event builds a new alert with a fixed title and message; only the retry action
        // comes from the event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NETWORK ERROR");
        builder.setMessage("Retry?");

        // After holder.listener runs, AlertDialog dismisses itself, which reaches the dismiss
        // listener and finishes the activity.
        builder.setPositiveButton("TRY AGAIN", holder.listener);
        // NO closes the alert without a retry, which also ends the activity through the dismiss
        // listener.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.error("NetworkDialogActivity", "setOnDismissListener");
                finish();
            }
        });
        // With cancellation turned off below, back and outside taps do not cancel, so this
        // listener serves only cancellations started in code.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.error("NetworkDialogActivity", "setOnCancelListener");
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Change message text color
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        message.setTextColor(ContextCompat.getColor(this, R.color.black_54));

        // Change button color
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(ContextCompat.getColor(this, R.color.greenBlue));
        }
        // Both buttons get the same color; each is colored only if it is found.
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(ContextCompat.getColor(this, R.color.greenBlue));
        }
    }
}
