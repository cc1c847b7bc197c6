package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.User;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qapi.QapiServer;

/**
 * Runs the app under Robolectric against the stand-in server from stubs/qapi, started once on the
 * port of the app's own base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected QNFApplication app;

    @Before
    public void startServer() throws Exception {
        app = (QNFApplication) RuntimeEnvironment.getApplication();
        synchronized (System.class) {
            if (System.getProperty("qapi.running") == null) {
                QapiServer.start(Uri.parse(app.getBaseUrl()).getPort());
                System.setProperty("qapi.running", "true");
            }
        }
    }

    /** Runs the main looper until the condition holds, while the app's calls travel to the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Lets the main looper run for the given time, with the calls in flight. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A form POST to the stand-in server (the shops' side under /stub/, or a sign-up). */
    protected JsonObject post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(app.getBaseUrl() + path).post(form.build()).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            String body = response.body().string();
            return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    protected static String newEmail() {
        return "u" + System.nanoTime() + "@example.com";
    }

    /** Signs a new user up on the server and keeps them in the app's session, as a sign-in does. */
    protected UserVO signedInUser(String password) throws Exception {
        JsonObject login = post("/qapi/1/signup", "email", newEmail(), "passwd", password, "nick", "Tester",
                "lang", "US", "from", "email").getAsJsonObject("login");
        JsonObject json = login.getAsJsonObject("user");
        User user = new User();
        user.Id = json.get("user_id").getAsLong();
        user.Email = json.get("email").getAsString();
        user.Nick = json.get("nick").getAsString();
        UserVO userVO = new UserVO(user, password);
        app.getUserSession().setUser(userVO);
        app.getUserSession().setAccessToken(login.getAsJsonObject("secret").get("access_token").getAsString());
        return userVO;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }
}
