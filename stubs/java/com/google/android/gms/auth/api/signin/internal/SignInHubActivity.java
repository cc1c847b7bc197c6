// Stand-in for Google Play services' sign-in screen (com.google.android.gms.auth.api.signin.internal
// .SignInHubActivity): a plain screen built in code where the user types an email and a name; OK
// returns them to the caller, Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Nothing is checked against a real Google account: any typed address with an @ after its first
 * character is accepted, unlike the library's sign-in, which authenticates the user.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText emailText = new EditText(this);
        emailText.setHint(EXTRA_EMAIL);
        emailText.setTag(EXTRA_EMAIL);
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText nameText = new EditText(this);
        nameText.setHint(EXTRA_DISPLAY_NAME);
        nameText.setTag(EXTRA_DISPLAY_NAME);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setTag("ok");
        layout.addView(emailText);
        layout.addView(nameText);
        layout.addView(okButton);
        setContentView(layout);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailText.getText().toString().trim();
                // A Google account always has an address with an @.
                if (email.indexOf('@') <= 0) {
                    emailText.setError(EXTRA_EMAIL);
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_EMAIL, email)
                        .putExtra(EXTRA_DISPLAY_NAME, nameText.getText().toString().trim()));
                finish();
            }
        });
    }
}
