/*
 * Waits on the application's Otto event bus for a DialogModels.DialogButton event and shows a
 * non-cancelable alert built from it. Until such an event is posted, the activity shows no content
 * of its own. Closing the alert in any way finishes the activity, and transitions are turned off
 * on both entry and exit. Registration in onCreate and unregistration in onDestroy bound the
 * period in which events can reach it.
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

public class MaintenanceDialogActivity extends AppCompatActivity {

    private QNFApplication app;
    private Bus eventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zero transition keeps the activity's entry from animating, so only the alert appears
        // to open.
        overridePendingTransition(0, 0);
        app = (QNFApplication) getApplication();

        // The bus is taken from the application object, so posts from elsewhere in the app reach
        // this activity once it is registered.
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
        // Every exit, from the dismiss listener or from back, is logged and leaves with no
        // transition.
        Logger.error("MaintenanceDialogActivity", "finish");
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * holder.message becomes the alert's message text and holder.buttonText becomes the button
     * label. Pressing the button runs holder.listener, after which AlertDialog dismisses and the
     * activity finishes.
     */
    @Subscribe
    public void onMaintenanceError(DialogModels.DialogButton holder) {
        Logger.error("MaintenanceDialogActivity", "EventBus onMaintenanceError");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(holder.message);
        builder.setPositiveButton(holder.buttonText, holder.listener);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.error("MaintenanceDialogActivity", "setOnDismissListener");
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Both cancellation paths are turned off, so only the event's button closes the alert.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Change message text color
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        message.setTextColor(ContextCompat.getColor(this, R.color.black_54));

        // Change button color
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button color is changed only when the button is found.
        if (btnPositive != null) {
            btnPositive.setTextColor(ContextCompat.getColor(this, R.color.greenBlue));
        }
    }
}
