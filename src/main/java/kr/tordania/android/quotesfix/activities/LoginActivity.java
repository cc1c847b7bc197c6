/*
 * Runs the login screen. If the app session already holds a user, it fades the logo out and opens
 * MainActivity. Otherwise, one second after resume, it reveals an email/password login panel. That
 * panel can swap to a sign-up panel, where Google Sign-In or Account Kit email verification
 * supplies an email and name, stored in pendingLoginType and pendingName. A set-password panel
 * then completes sign-up. Either successful request fills the session with the user and access
 * token, sends the Firebase token and opens MainActivity, while fades tracked in currentAnimator
 * gate back presses between panels.
 */
package kr.tordania.android.quotesfix.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.Locale;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.ProviderCodes;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.fcm.FcmTokenSender;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.InputValidator;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.ViewAnimators;
import kr.tordania.android.quotesfix.views.KeyboardDetectorRelativeLayout;
import kr.tordania.android.quotesfix.views.accountkit.ReverbUIManager;

/**
 * Receives Google API connection failures, which it ignores, and keyboard show/hide events from
 * both keyboard-detecting containers, loginContainer and setPasswordContainer.
 */
public class LoginActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener,
        KeyboardDetectorRelativeLayout.KeyboardStateListener {
    private ImageView centerLogoView;

    private GoogleApiClient googleApiClient;
    /**
     * Created on the thread that constructs the activity; it only posts and removes
     * showWelcomeTask.
     */
    private Handler handler = new Handler();

    /**
     * Built in onCreate only when no user is logged in. It is posted on every resume and removed
     * on every pause until it has run once.
     */
    private Runnable showWelcomeTask;

    /**
     * Set as soon as showWelcomeTask starts the logo fade, so later resumes stop re-posting the
     * task and pauses stop removing it.
     */
    private boolean welcomeShown = false;

    private View blurView;
    private KeyboardDetectorRelativeLayout loginContainer;
    private View welcomeView;
    private View welcomeDescription;

    private EditText loginEmailField;
    private EditText loginPasswordField;
    private TextView signInButton;
    private View loginChangeButton;
    private View signUpChangeButton;

    private View signUpContainer;

    private EditText setPasswordEmailField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView signUpButton;

    private KeyboardDetectorRelativeLayout setPasswordContainer;

    private View setPasswordView;
    private View setPasswordDescription;

    /**
     * Holds the latest fade assigned by the login-change button, showSetPasswordScreen and
     * onBackPressed. Back presses do nothing while it is running, so two panel transitions never
     * overlap through that path.
     */
    private ValueAnimator currentAnimator;

    /**
     * Provider number from the sign-up path: 1 after Google Sign-In, 2 after Account Kit. The
     * sign-up request turns it into a code through ProviderCodes.
     */
    private int pendingLoginType;
    /**
     * Name sent with sign-up: the Google display name, or otherwise the part of the email before
     * "@".
     */
    private String pendingName;
    /**
     * Created lazily by the first Account Kit configuration and registered for "switch-login-type"
     * local broadcasts. onDestroy unregisters it.
     */
    private BroadcastReceiver loginTypeReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The email scope is requested so that the GoogleSignInAccount read in onActivityResult
        // carries an address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();

        // The layout must be inflated before any of the findViewById calls below. The window
        // background keeps the splash drawable behind the fading panels.
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);

        loginContainer = (KeyboardDetectorRelativeLayout)findViewById(R.id.activity_login_loginContainer);
        loginContainer.setKeyboardStateChangedListener(this);

        blurView = findViewById(R.id.activity_login_blur);
        welcomeView = findViewById(R.id.activity_login_welcomeView);
        welcomeDescription = findViewById(R.id.activity_login_welcomeDescription);

        loginEmailField = (EditText)findViewById(R.id.activity_login_email);
        loginPasswordField = (EditText)findViewById(R.id.activity_login_password);

        signInButton = (TextView)findViewById(R.id.activity_login_signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (final View view) {
                // Returns early, with no request sent, when the validator rejects the
                // email/password pair. The fields are passed along with their text.
                if(!InputValidator.isValidLogin(loginEmailField, loginPasswordField, loginEmailField.getText().toString(), loginPasswordField.getText().toString())){
                    return;
                }

                try {
                    // Sends email, password and the default locale's country code; for example, a
                    // default locale of en_US sends "US". Only the success path is handled here.
                    apiService
                        .signIn(loginEmailField.getText().toString(), loginPasswordField.getText().toString(), Locale.getDefault().getCountry())
                        .enqueue(new BaseCallback<QnfApi.LoginResponse>(){
                            @Override
                            protected void onSuccess (QnfApi.LoginResponse response) {
                                // The session user is built from the server's user object plus the
                                // password read back from the field.
                                UserVO userVO = new UserVO(response.login.User, loginPasswordField.getText().toString());
                                app.getUserSession().setUser(userVO);
                                app.getUserSession().setAccessToken(response.login.Secret.AccessToken);

                                // The button is disabled before leaving, so it cannot start a
                                // second sign-in while this activity finishes.
                                view.setEnabled(false);

                                // The Firebase token is sent only after the user and access token
                                // have been stored in the session.
                                FcmTokenSender.sendRegistrationToServer(app, FirebaseInstanceId.getInstance().getToken());

                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Finishing removes the login screen from the back stack, so back
                                // from MainActivity does not return here.
                                finish();
                            }
                        });
                } catch (Exception e) {
                    // Only exceptions thrown while building or enqueueing the call land here; they
                    // are printed and the screen stays as it is.
                    e.printStackTrace();
                }

            }
        });

        TextView forgotText = (TextView) findViewById(R.id.activity_login_forgotPassword);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.error("LoginActivity", "forgotText click");
                // The progress dialog opens before the email check and is closed on every path:
                // request success, request error and empty email.
                final UploadDialog uploadDialog = new UploadDialog(LoginActivity.this);
                uploadDialog.showMessage("Waiting...");

                // Only an empty field is refused here; a whitespace-only address is still sent.
                if(!loginEmailField.getText().toString().equals("")){
                    apiService
                        .forgotPassword(loginEmailField.getText().toString())
                        .enqueue(new BaseCallback<QnfApi.PasswordResponse>(){
                            @Override
                            protected void onSuccess (QnfApi.PasswordResponse response) {
                                Logger.error("LoginActivity", "성공");

                                uploadDialog.close();


                                // The OK button only dismisses the confirmation; the user stays on
                                // the login panel.
                                new TintedAlertDialog.Builder(LoginActivity.this)
                                    .setTitle("FORGOT PASSWORD?")
                                    .setMessage("We sent an email to your address.")
                                    .setPositiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveText("OK")
                                    .setPositiveColor(ContextCompat.getColor(LoginActivity.this, R.color.greenBlue))
                                    .build();
                            }
                        }.setErrorListener(new BaseCallback.ErrorListener() {
                            // A failed request just closes the progress dialog; no message is
                            // shown from this listener.
                            @Override
                            public void onError(QnfApi.QnfError error) {
                                uploadDialog.close();
                            }
                        }));
                } else {
                    uploadDialog.close();

                    loginEmailField.setError("Your email address");
                }
            }
        });

        signUpChangeButton = findViewById(R.id.activity_login_signUpChange);
        signUpChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the fade-out completes and the sign-up fade
                // starts, so a double tap cannot queue a second transition.
                signUpChangeButton.setEnabled(false);
                // The keyboard is dismissed before the login panel fades away.
                hideKeyboard();
                ViewAnimators.fadeOut(loginContainer, 300, new ViewAnimators.AnimationCallback() {
                    @Override public void onUpdate (View target, ValueAnimator valueAnimator) {}
                    @Override public void onFinished () {
                        ViewAnimators.fadeIn(signUpContainer, 300);

                        signUpChangeButton.setEnabled(true);
                    }
                });
            }
        });

        // Assigned after the listener above is installed. That listener reads it only when its
        // fade finishes, which is after onCreate returns.
        signUpContainer = findViewById(R.id.activity_login_signUpContainer);

        loginChangeButton = findViewById(R.id.activity_login_LoginChange);

        loginChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enabled only after the fade-out finishes, mirroring the sign-up change
                // button.
                loginChangeButton.setEnabled(false);

                currentAnimator = ViewAnimators.fadeOut(signUpContainer, 300, new ViewAnimators.AnimationCallback() {
                    @Override
                    public void onUpdate(View target, ValueAnimator valueAnimator) {
                    }

                    @Override
                    public void onFinished() {
                        ViewAnimators.fadeIn(loginContainer, 300);

                        loginChangeButton.setEnabled(true);
                    }
                });

            }
        });


        setPasswordContainer = (KeyboardDetectorRelativeLayout)findViewById(R.id.activity_login_setPasswordContainer);
        // Both keyboard-detecting containers report to this activity; onKeyboardShown decides
        // which headers to hide by checking which container is visible.
        setPasswordContainer.setKeyboardStateChangedListener(this);

        setPasswordView = findViewById(R.id.activity_login_setPasswordView);
        setPasswordDescription = findViewById(R.id.activity_login_setPasswordDescription);

        setPasswordEmailField = (EditText)findViewById(R.id.activity_login_setPasswordEmail);
        newPasswordField = (EditText)findViewById(R.id.activity_login_setNewPassword);
        confirmPasswordField = (EditText)findViewById(R.id.activity_login_setConfirmPassword);

        signUpButton = (TextView)findViewById(R.id.activity_login_signUpButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Only the new and confirm password fields are checked; the email was filled from
                // the identity provider.
                if(!InputValidator.isValidPassword(newPasswordField, confirmPasswordField, newPasswordField.getText().toString(), confirmPasswordField.getText().toString())){
                    return;
                }

                try {
                    // Sends the email shown in the set-password panel, the new password,
                    // pendingName, the country code and the provider code for pendingLoginType.
                    // All of these were set by showSetPasswordScreen before this panel became
                    // visible.
                    apiService
                        .signUp(setPasswordEmailField.getText().toString(), newPasswordField.getText().toString(), pendingName, Locale.getDefault().getCountry(), ProviderCodes.getInstance().getCode(pendingLoginType))
                        .enqueue(new BaseCallback<QnfApi.LoginResponse>(){
                            @Override
                            protected void onSuccess (QnfApi.LoginResponse response) {
                                // The success path matches sign-in, except that the stored
                                // password comes from the new password field.
                                UserVO userVO = new UserVO(response.login.User, newPasswordField.getText().toString());
                                app.getUserSession().setUser(userVO);
                                app.getUserSession().setAccessToken(response.login.Secret.AccessToken);

                                view.setEnabled(false);

                                FcmTokenSender.sendRegistrationToServer(app, FirebaseInstanceId.getInstance().getToken());

                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            }
                        });
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        });

        centerLogoView = (ImageView)findViewById(R.id.activity_login_centerLogo);

        // A stored session skips the panels entirely; showWelcomeTask stays null in this branch.
        if (app.getUserSession().isLoggedIn()) {
            goToMainIfLoggedIn();
        } else {
            Logger.warning("LoginActivity", "test~~~~~~");
            // The task fades the logo out over 700 ms. Then it fades the blur and login container
            // in together over 300 ms, and only after that wires the sign-up agreement controls.
            showWelcomeTask = new Runnable(){
                @Override public void run () {
                    ViewAnimators.fadeOut(centerLogoView, 700, new ViewAnimators.AnimationCallback() {
                        @Override public void onUpdate (View target, ValueAnimator valueAnimator) {}

                        @Override public void onFinished () {
                            ViewAnimators.fadeIn(blurView, 300);
                            ViewAnimators.fadeIn(loginContainer, 300);

                            setupSignUpAgreement();
                        }
                    });

                    welcomeShown = true;
                }
            };
        }
    }

    /**
     * Wires the terms checkbox, the terms link and the Google and email sign-up buttons. Both
     * buttons proceed only while the checkbox is selected; otherwise they turn the checkbox and
     * text red as a warning.
     */
    private void setupSignUpAgreement(){
        Arrays.asList("public_profile", "email");

        final ImageView agreeCheckBox = (ImageView)findViewById(R.id.activity_login_signUpAgreeCheckBox);
        agreeCheckBox.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.btn_agree_check));

        final TextView agreeTextView = (TextView) findViewById(R.id.activity_login_signUpAgreeTextView);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                agreeCheckBox.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.btn_agree_check));
                // The selected state is the agreement flag. Each tap also resets the background
                // and turns the text white, which clears any red warning left by a refused sign-up
                // tap.
                agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                agreeTextView.setLinkTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
                agreeTextView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
            }
        });

        SpannableString ss = new SpannableString(getString(R.string.activity_login_agreeMessage));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens WebActivity with type 2 and the terms page under the app's base URL.
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("EXTRA_TYPE", 2);
                intent.putExtra("EXTRA_URL", app.getBaseUrl()+"/qweb/term.html");
                startActivity(intent);
            }
        };

        ss.setSpan(clickableSpan, getString(R.string.activity_login_agreeMessage).indexOf(getString(R.string.activity_login_agreeClickText)), getString(R.string.activity_login_agreeMessage).indexOf(getString(R.string.activity_login_agreeClickText))+getString(R.string.activity_login_agreeClickText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTextView.setText(ss);
        agreeTextView.setLinkTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
        // A transparent highlight keeps the link from flashing a color when tapped.
        agreeTextView.setHighlightColor(ContextCompat.getColor(LoginActivity.this, android.R.color.transparent));
        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpan.
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.activity_login_googleSignUpButton)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    if (agreeCheckBox.isSelected()){
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        // Request code 1002 routes the result to the Google branch of
                        // onActivityResult.
                        startActivityForResult(signInIntent, 1002);
                    } else {

                        // The refused tap switches the checkbox to the unselected drawable and
                        // colors the text red until the next checkbox tap.
                        agreeCheckBox.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.btn_login_chk_unselected));
                        agreeTextView.setLinkTextColor(ContextCompat.getColor(LoginActivity.this, R.color.lightish_red));
                        agreeTextView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.lightish_red));
                    }
                }
            });

        findViewById(R.id.activity_login_emailSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreeCheckBox.isSelected()) {
                    // With agreement given, email sign-up goes through Account Kit rather than
                    // straight to the set-password panel.
                    startEmailSignUp();
                } else {
                    Logger.warning("LoginActivity", "1111");
                    agreeCheckBox.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.btn_login_chk_unselected));
                    Logger.warning("LoginActivity", "222");
                    agreeTextView.setLinkTextColor(ContextCompat.getColor(LoginActivity.this, R.color.lightish_red));
                    agreeTextView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.lightish_red));
                }
            }
        });
    }

    /**
     * Builds an Account Kit configuration for the given login type that asks for a token response
     * and uses the app's themed UI manager. The receiver is created and registered once, on the
     * first call only. Any broadcast whose "loginType" extra is a valid LoginType name restarts
     * email sign-up, whatever that type is.
     */
    private AccountKitConfiguration.AccountKitConfigurationBuilder buildAccountKitConfiguration(final LoginType loginType){
        final AccountKitConfiguration.AccountKitConfigurationBuilder configBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, AccountKitActivity.ResponseType.TOKEN);

        if(loginTypeReceiver == null) {
            loginTypeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String loginTypeString = intent.getStringExtra("loginType");
                    if (loginTypeString != null) {
                        LoginType loginType = LoginType.valueOf(loginTypeString);
                        if (loginType != null) {
                            startEmailSignUp();
                        }
                    }
                }
            };

            LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(loginTypeReceiver, new IntentFilter("switch-login-type"));
        }

        // The UI manager is always built for LoginType.EMAIL, independent of the loginType
        // argument.
        ReverbUIManager reverbUIManager =
                new ReverbUIManager(
                        null,
                        null,
                        LoginType.EMAIL,
                        null,
                        R.style.AppLoginTheme_Reverb_C);

        configBuilder.setUIManager(reverbUIManager);

        // The same theme given to the UI manager is set on the builder.
        configBuilder.setTheme(R.style.AppLoginTheme_Reverb_C);

        return configBuilder;
    }

    /**
     * Launches AccountKitActivity with an email configuration; request code 1003 routes the result
     * back to the Account Kit branch.
     */
    private void startEmailSignUp(){
        final Intent intent = new Intent(this, AccountKitActivity.class);
        final AccountKitConfiguration configuration;

        configuration = buildAccountKitConfiguration(LoginType.EMAIL).build();
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

        startActivityForResult(intent, 1003);
    }

    /**
     * Starts MainActivity only when the 700 ms logo fade finishes, then finishes so back does not
     * return to the splash.
     */
    private void goToMainIfLoggedIn () {
        Logger.error("LoginActivity", "이미 로긴 MainActivity 으로 이동");

        ViewAnimators.fadeOut(centerLogoView, 700, new ViewAnimators.AnimationCallback() {
            @Override public void onUpdate (View target, ValueAnimator valueAnimator) {}

            @Override public void onFinished () {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });
    }


    @Override
    protected void onResume () {
        super.onResume();

        // Each resume re-posts the welcome task with a fresh one-second delay until it has run.
        if (!welcomeShown) {
            handler.postDelayed(showWelcomeTask, 1000);
        }
    }

    @Override
    protected void onPause () {
        super.onPause();

        if (!welcomeShown) {
            // A pause before the task runs cancels it, so the panels never appear while the
            // activity is in the background.
            handler.removeCallbacks(showWelcomeTask);
        }
    }

    @Override
    protected void onDestroy () {
        // Undoes the registration made in buildAccountKitConfiguration.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginTypeReceiver);
        super.onDestroy();

        // Detaches this activity from both keyboard-detecting containers as it is destroyed.
        if (loginContainer != null) {
            loginContainer.clearListener();
        }

        if (setPasswordContainer != null) {
            setPasswordContainer.clearListener();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes by the request codes used in this class: 1003 for Account Kit and 1002 for
        // Google. Any other code is ignored.
        switch (requestCode) {
            case 1003:
                AccountKitLoginResult loginResult = data.getParcelableExtra(
                        AccountKitLoginResult.RESULT_KEY);

                // Errors and cancellations leave the current panel unchanged.
                if (loginResult.getError() != null) {
                    loginResult.getError().getErrorType().getMessage();
                    break;
                } else if (loginResult.wasCancelled()) {
                    break;
                }

                // Fetch the signed-in account to read its email address.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        String email = account.getEmail();
                        // The name is the part of the email before "@"; for example, "abc@host"
                        // gives "abc".
                        String name = email.substring(0, email.indexOf("@"));
                        // The Account Kit path tags the pending login type as 2.
                        showSetPasswordScreen(2, email, name);
                    }
                    @Override
                    public void onError(final AccountKitError error) {
                        Log.e("LoginActivity", "AccountKitError: " + error.toString());
                    }
                });
                break;

            case 1002:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();

                    String email = account.getEmail();
                    String name = account.getDisplayName();

                    // A missing or empty display name falls back to the email's local part, as on
                    // the Account Kit path.
                    if(name == null || name.equals("")){
                        name = email.substring(0, email.indexOf("@"));
                    }

                    // The Google path tags the pending login type as 1.
                    showSetPasswordScreen(1, email, name);
                }

                break;

        }
    }

    /**
     * The pending login type and name are stored, and the trimmed email is shown, only once the
     * sign-up panel has faded out. Both values are therefore in place before the set-password
     * panel fades in and its sign-up button can be pressed.
     */
    private void showSetPasswordScreen(final int loginType, final String email, final String name) {
        currentAnimator = ViewAnimators.fadeOut(signUpContainer, 300, new ViewAnimators.AnimationCallback() {
            @Override
            public void onUpdate(View target, ValueAnimator valueAnimator) {
            }

            @Override
            public void onFinished() {
                pendingLoginType = loginType;
                pendingName = name;

                setPasswordEmailField.setText(email.trim());

                currentAnimator = ViewAnimators.fadeIn(setPasswordContainer, 300);
            }
        });
    }


    /**
     * Back steps from the set-password panel to sign-up, and from sign-up to login. It leaves the
     * activity only when neither panel is visible. While the tracked fade runs, presses are
     * ignored; a finished animator left in currentAnimator does not block.
     */
    @Override public void onBackPressed () {
        if (setPasswordContainer.getVisibility() == View.VISIBLE && (currentAnimator == null || !currentAnimator.isRunning())) {
            currentAnimator = ViewAnimators.fadeOut(setPasswordContainer, 300, new ViewAnimators.AnimationCallback() {
                @Override
                public void onUpdate(View target, ValueAnimator valueAnimator) {
                }

                @Override
                public void onFinished() {
                    ViewAnimators.fadeIn(signUpContainer, 300);
                }
            });

        } else if(signUpContainer.getVisibility() == View.VISIBLE && (currentAnimator == null || !currentAnimator.isRunning())){
            currentAnimator = ViewAnimators.fadeOut(signUpContainer, 300, new ViewAnimators.AnimationCallback() {
                @Override
                public void onUpdate(View target, ValueAnimator valueAnimator) {
                }

                @Override
                public void onFinished() {
                    ViewAnimators.fadeIn(loginContainer, 300);
                }
            });

        } else if (currentAnimator == null || !currentAnimator.isRunning()) {
            super.onBackPressed();
        }
    }

    /**
     * While the keyboard is up, the visible panel's header and description are hidden to make
     * room. The login panel is checked first.
     */
    @Override
    public void onKeyboardShown () {
        if (loginContainer.getVisibility() == View.VISIBLE) {
            if (welcomeView.getVisibility() == View.VISIBLE) {
                welcomeView.setVisibility(View.GONE);
                welcomeDescription.setVisibility(View.GONE);
            }

        } else if (setPasswordContainer.getVisibility() == View.VISIBLE) {
            if (setPasswordView.getVisibility() == View.VISIBLE) {
                setPasswordView.setVisibility(View.GONE);
                setPasswordDescription.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onKeyboardHidden () {
        if (loginContainer.getVisibility() == View.VISIBLE) {
            if (welcomeView.getVisibility() == View.GONE) {
                welcomeView.setVisibility(View.VISIBLE);
                welcomeDescription.setVisibility(View.VISIBLE);
            }

        } else if (setPasswordContainer.getVisibility() == View.VISIBLE) {
            if (setPasswordView.getVisibility() == View.GONE) {
                setPasswordView.setVisibility(View.VISIBLE);
                setPasswordDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    /**
     * Otto subscriber: a NeutralOption event shows the incorrect email/password dialog, whose
     * button only dismisses it.
     */
    @Subscribe
    public void onSignInError(DialogModels.NeutralOption response){
        Logger.error("LoginActivity", "EventBus onSignInError");
        new TintedAlertDialog.Builder(LoginActivity.this)
            .setTitle("EMAIL/PW ERROR")
            .setMessage("The Email/Password you entered is incorrect.\nPlease try again.")
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveText("TRY AGAIN")
            .setPositiveColor(ContextCompat.getColor(LoginActivity.this, R.color.greenBlue))
            .build();

    }

    /**
     * Otto subscriber: a DismissOption event shows the existing-account dialog.
     */
    @Subscribe
    public void onSignUpError(DialogModels.DismissOption response){
        Logger.error("LoginActivity", "EventBus v2 signUpError");
        new TintedAlertDialog.Builder(LoginActivity.this)
            .setTitle("EMAIL ERROR")
            .setMessage("You already have an account.")
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveText("TRY AGAIN")
            .setPositiveColor(ContextCompat.getColor(LoginActivity.this, R.color.greenBlue))
            .build();
    }

    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is caught
     * and printed, so nothing happens.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(
                INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
