// Stand-in for Facebook AccountKit's com.facebook.accountkit.ui.AccountKitActivity: Facebook's e-mail check
// is not here, so this plain screen takes the e-mail address the user types as the verified one and
// returns an AccountKitLoginResult under AccountKitLoginResult.RESULT_KEY.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    private AccountKitConfiguration configuration;
    private EditText emailField;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        setTheme(configuration.theme);
        super.onCreate(savedInstanceState);

        // Only an e-mail form is shown, and loginType and responseType are never read, unlike
        // AccountKit, which asks for a phone number under PHONE.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView title = new TextView(this);
        title.setText("Enter your email address");
        layout.addView(title);

        emailField = new EditText(this);
        emailField.setHint("Email address");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        final Button nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String email = emailField.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError("Enter a valid email address");
                    return;
                }
                AccountKit.logIn(email);
                finishWith(RESULT_OK, false);
            }
        });
        layout.addView(nextButton);

        final Button switchButton = new Button(this);
        switchButton.setText("Sign in another way");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                configuration.uiManager.onSwitchLoginType(AccountKitActivity.this);
                finishWith(RESULT_CANCELED, true);
            }
        });
        layout.addView(switchButton);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, true);
    }

    private void finishWith(final int resultCode, final boolean cancelled) {
        setResult(resultCode, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(null, cancelled)));
        finish();
    }
}
