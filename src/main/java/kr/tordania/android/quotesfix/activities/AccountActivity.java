/*
 * Shows the signed-in user's account screen: the user's email, rows that open the password,
 * payment-method and phone-number screens, and a sign-out row. onCreate builds a Google Sign-In
 * client tied to this activity's lifecycle, then binds the toolbar and rows. Sign-out first asks
 * that client to sign out, and only in its result callback ends the app's own user session.
 * Connection failures of the client arrive in onConnectionFailed, which only logs them.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.Logger;

public class AccountActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private Toolbar toolbar;
    private TextView titleText;

    private RelativeLayout passButton;
    private RelativeLayout paymentButton;
    private RelativeLayout phoneButton;
    private RelativeLayout signOutButton;

    private TextView emailText;

    /*
     * Google api client
     */
    private GoogleApiClient apiClient;

    /***********************************************************************************************
     * Overridden Methods
     ***********************************************************************************************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Configure sign-in to also request the user's email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage, with this activity as both lifecycle owner and failure listener, makes
        // the client connect and disconnect along with the activity and sends unresolved
        // connection errors to onConnectionFailed below. The sign-out row depends on this client
        // having been built here.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleText = (TextView) findViewById(R.id.include_toolbar_title);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        toolbar.inflateMenu(R.menu.blank_menu);
        titleText.setText("ACCOUNT");

        emailText = (TextView) findViewById(R.id.activity_account_emailText);
        // getUser() must return a user at this point. The email is read once, so later changes to
        // the session do not refresh this text.
        emailText.setText(app.getUserSession().getUser().getEmail());

        passButton = (RelativeLayout) findViewById(R.id.activity_account_passButton);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.error("AccountActivity", "passButton");

                startActivity(new Intent(AccountActivity.this, ChangePasswordActivity.class));
            }
        });

        paymentButton = (RelativeLayout) findViewById(R.id.activity_account_paymentButton);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.error("AccountActivity", "paymentButton");

                startActivity(new Intent(AccountActivity.this, PaymentMethodsActivity.class));
            }
        });

        phoneButton = (RelativeLayout) findViewById(R.id.activity_account_phoneButton);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.error("AccountActivity", "phoneButton");

                startActivity(new Intent(AccountActivity.this, PhoneNumbersActivity.class));
            }
        });

        signOutButton = (RelativeLayout) findViewById(R.id.activity_account_signOutButton);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // signOut only returns a pending result, so the local logout lives in the
                // callback. The callback does not check the status, so logout() runs whatever
                // status comes back.
                Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                        Logger.error("AccountActivity", "status = " + status);

                        app.getUserSession().logout();
                    }
                });
            }
        });
    }

    /**
     * Reached through enableAutoManage when the client cannot connect. It only logs the result and
     * leaves the screen as it is.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // Google APIs (including Sign-In) are not available.
        Logger.error("AccountActivity", "onConnectionFailed:" + connectionResult);
    }
}
