/*
 * Builds the app-wide services once in onCreate and hands them out through the static instance, so
 * code without a Context reaches them through getInstance(). The session is made before the HTTP
 * client because the client's interceptor reads its token on every request, so a later
 * setAccessToken applies to the next call without rebuilding anything. Retrofit callbacks are
 * posted to the main thread, where Otto's default bus expects its posts.
 */
package kr.tordania.android.quotesfix.infrastructure;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import kr.tordania.android.quotesfix.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: one event bus, one API service and one user session for the whole app, and the
 * activity in front, which BaseCallback uses to close the app from its dialogs.
 */
public class QNFApplication extends Application {
    private static QNFApplication instance;

    private Bus eventBus;
    private QnfApi apiService;
    private UserSession userSession;
    private Tracker tracker;
    private Activity currentActivity;

    public static QNFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance() works for anything onCreate triggers; before this it
        // returns null.
        instance = this;
        // Fresco must be initialised before any Fresco drawee view is inflated.
        Fresco.initialize(this);
        eventBus = new Bus();
        userSession = new UserSession(this);
        // Every call carries the session's access token; the server answers 401 without it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // newBuilder copies the outgoing request; header() replaces any Access-Token
                    // already on it.
                    Request.Builder request = chain.request().newBuilder();
                    String accessToken = userSession.getAccessToken();
                    // With no token, as before sign-in or after logout, the request goes out
                    // without the header.
                    if (accessToken != null) {
                        request.header("Access-Token", accessToken);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                // Android's own main-thread delivery, stated so that it holds on any host.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(QnfApi.class);
    }

    public QnfApi getApiService() {
        return apiService;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    /**
     * The server's address without a trailing slash: BaseCallback compares request URLs with
     * getBaseUrl() + "/qapi/1/signin".
     */
    public String getBaseUrl() {
        return getString(R.string.qnf_base_url);
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isDebug() {
        // Bit test on the manifest's debuggable flag, true for debug builds.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Synchronized so that concurrent first calls still create only one Tracker, named after the
     * package.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }
}
