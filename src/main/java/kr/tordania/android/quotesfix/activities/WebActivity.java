/*
 * Shows one web page in a WebView. The "EXTRA_URL" extra gives the address, and "EXTRA_TYPE" picks
 * the toolbar title: 0 is FAQ, 1 is privacy policy, 2 is terms of use, and any other value gives
 * an empty title. onCreate sets the title and logs the screen view. It then sets up the WebView
 * with JavaScript, a chrome client that shows script alerts in a tinted dialog, and a client that
 * keeps every link inside the view and closes the activity on a load error. Finally it loads the
 * URL and finishes at once if none was given. The back key steps through the WebView's history
 * before it leaves the activity.
 */
package kr.tordania.android.quotesfix.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.utils.AnalyticsHelper;
import kr.tordania.android.quotesfix.utils.Logger;

public class WebActivity extends BaseActivity {

    private Toolbar toolbar;
    private WebView webView;
    private TextView titleView;
    private Handler handler;
    private String pageTitle;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Bundle bundle = getIntent().getExtras();
        // If EXTRA_TYPE is absent, pageTitle stays null, and string concatenation turns it into
        // "null" in the logged screen name.
        if (bundle.containsKey("EXTRA_TYPE")) {
            int type = bundle.getInt("EXTRA_TYPE");
            switch (type) {
                case 0:
                    pageTitle = "FAQ";
                    break;
                case 1:
                    pageTitle = "PRIVACY POLICY";
                    break;
                case 2:
                    pageTitle = "TERMS OF USE";
                    break;
                default:
                    pageTitle = "";
                    break;
            }
        }
        AnalyticsHelper.getInstance(app).logScreenView("WebActivity", pageTitle + " 페이지");

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);
        titleView.setText(pageTitle);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(WebActivity.this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.blank_menu);

        handler = new Handler();

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
        // Page scripts see an object named "heybugs", and JsInterface declares no methods.
        webView.addJavascriptInterface(new JsInterface(), "heybugs");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new DialogChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("WebActivity", "shouldOverrideUrlLoading = " + url);
                view.loadUrl(url);
                return true;
            }
        });
        loadUrl(getUrl(bundle));
    }

    private String getUrl(Bundle bundle) {
        if (bundle != null && bundle.containsKey("EXTRA_URL")) {
            return bundle.getString("EXTRA_URL");
        }
        return null;
    }

    private void loadUrl(String url) {
        Logger.error("WebActivity", "loadUrl : " + url);
        // A null or empty URL closes the activity right away, even while onCreate is still
        // running.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back moves to the previous page and the key is consumed;
        // otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class JsInterface {

    }

    private class DialogChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                new TintedAlertDialog.Builder(WebActivity.this)
                        .setMessage(message)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveText("OK")
                        .setPositiveColor(ContextCompat.getColor(WebActivity.this, R.color.greenBlue))
                        .show();
            } catch (Exception e) {
                result.cancel();
            }
            return true;
        }
    }

}
