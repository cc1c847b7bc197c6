/*
 * Reports screen views both to Firebase Analytics and to a Google Analytics tracker taken from the
 * application. A single lazily created instance keeps the application passed on the first
 * getInstance call and ignores the arguments of later calls. logScreenView builds one name and
 * sends it through both the Firebase event and the tracker screen view.
 */
package kr.tordania.android.quotesfix.utils;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;

public class AnalyticsHelper {

    private static AnalyticsHelper instance;

    public static AnalyticsHelper getInstance(QNFApplication application) {
        if (null == instance) {
            instance = new AnalyticsHelper(application);
        }
        return instance;
    }

    private QNFApplication application;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker tracker;

    private AnalyticsHelper(QNFApplication application) {
        this.application = application;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
        this.tracker = application.getTracker();
    }

    public void logScreenView(String className, String from) {
        // Name example: a debug build with className Main and from push gives (D)_Main_(push); any
        // other build uses the (L)_ prefix.
        String state = "(L)_";
        if (application.isDebug()) {
            state = "(D)_";
        }
        String name = state + className + "_(" + from + ")";

        Logger.error("AnalyticsUtil", state + className + "_(" + from + ")");

        // we need these both
        logSelectContent(name, "screen");
        setScreenName(name);
    }

    public void logSelectContent(String id, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("content_type", contentType);
        // Logged as a select_content event with item_id and content_type parameters.
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    public void setScreenName(String screenName) {
        // The tracker keeps this screen name for later hits, so it is set before the screen view
        // hit is built and sent.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
