/*
 * Base class for the app's Robolectric tests. Before each test it takes the application and starts
 * QapiServer once, on the port named by the app's base URL, so the app's own calls and the tests'
 * OkHttp calls reach the same server. post and call send requests to that server directly, with
 * call using the token the app stored. signedInUser creates an account and writes it into the
 * app's session, and open, openNext and returnResult move between activities as Android would. App
 * calls finish on other threads and post back to the main looper, so waitUntil and settle keep
 * that looper running in real time while the finders inspect the views and dialogs it produced.
 */
package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.User;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.views.WheelView;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import qapi.QapiServer;

/**
 * Runs the app under Robolectric against the stand-in server from stubs/qapi, started once on the
 * port of the app's own base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One client serves every test; answer closes each response so its connection is released.
     */
    protected static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Set again in startServer before every test, since each Robolectric test runs with its own
     * application instance.
     */
    protected QNFApplication app;

    @Before
    public void startServer() throws Exception {
        app = (QNFApplication) RuntimeEnvironment.getApplication();
        // The check and the start sit under one lock, and the marker is a system property rather
        // than a field, so the server is started only once however many tests and test classes
        // run.
        synchronized (System.class) {
            if (System.getProperty("qapi.running") == null) {
                QapiServer.start(Uri.parse(app.getBaseUrl()).getPort());
                System.setProperty("qapi.running", "true");
            }
        }
    }

    /** Runs the main looper until the condition holds, while the app's calls travel to the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, null);
    }

    /**
     * Runs the main looper until the condition holds; given a clock step, each round checks first and then moves
     * the looper's clock on by that step, else it runs only what is due and then checks.
     */
    protected static void waitUntil(BooleanSupplier condition, Duration clockStep) {
        // Real-time limit of 15 s; the 20 ms sleeps between rounds give background HTTP threads
        // time to answer and post their results.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Without a step, idle runs only the tasks already due on the looper's clock, so work
            // posted with a delay stays pending until something moves the clock.
            if (clockStep == null) shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that becomes true
            // on the last round still passes.
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            // With a step, the check comes before the clock moves, so a condition already true
            // returns without advancing time. Each later round advances the clock by the step:
            // with Duration.ofMillis(100), five failed rounds move it 500 ms.
            if (clockStep != null) shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper run for the given time, with the calls in flight. */
    protected static void settle(long millis) {
        // Unlike waitUntil there is no condition. Each round moves the looper clock 50 ms and then
        // sleeps at least 20 ms of real time, so settle(400) makes at most 20 rounds and advances
        // the looper clock by up to 1 s.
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
        // keysAndValues alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException when reading the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The path is appended unchanged to the base URL text, and the answer is parsed whatever
        // the HTTP status.
        return answer(new Request.Builder().url(app.getBaseUrl() + path).post(form.build()).build());
    }

    /**
     * A call to the server as the signed-in user, with the token the app keeps; the fields go as a multipart
     * form, those named car_image... as the files at the paths given.
     */
    protected JsonObject call(String method, String path, String... keysAndValues) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A field whose name starts with car_image is read as a file from the path given as
            // its value, and sent as an image/jpeg part under the file's name. For example,
            // ("car_image1", "/tmp/a.jpg") uploads a.jpg.
            if (keysAndValues[i].startsWith("car_image")) {
                File file = new File(keysAndValues[i + 1]);
                form.addFormDataPart(keysAndValues[i], file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            } else {
                form.addFormDataPart(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // A GET must carry no body in OkHttp. Other methods with no fields get an empty body
        // instead of the multipart form, because a MultipartBody with no parts cannot be built and
        // methods such as POST require a body.
        RequestBody body = method.equals("GET") ? null : keysAndValues.length == 0 ? RequestBody.create(null, new byte[0]) : form.build();
        // The Access-Token header is read from the app's preferences at call time, so it follows
        // whatever token the session currently holds.
        return answer(new Request.Builder().url(app.getBaseUrl() + path).header("Access-Token", token()).method(method, body).build());
    }

    private static JsonObject answer(Request request) throws Exception {
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            // The body is read whole. An empty body becomes an empty JsonObject, while a body that
            // is not a JSON object makes getAsJsonObject throw.
            String body = response.body().string();
            return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    /** The token the app keeps (UserSession's preferences). */
    protected String token() {
        // Reads the "access_token" key of the "user_session" preferences file in private mode,
        // falling back to the default when nothing is stored.
        return app.getSharedPreferences("user_session", 0).getString("access_token", "");
    }

    protected static String newEmail() {
        // nanoTime makes each address distinct within a run, so repeated sign-ups never reuse an
        // email the server already holds.
        return "u" + System.nanoTime() + "@example.com";
    }

    /** Signs a new user up on the server and keeps them in the app's session, as a sign-in does. */
    protected UserVO signedInUser(String password) throws Exception {
        // The sign-up answer's "login" object holds "user" and "secret". Only user_id, email and
        // nick are copied into the User dto, and the password given here is kept alongside it in
        // UserVO.
        JsonObject login = post("/qapi/1/signup", "email", newEmail(), "passwd", password, "nick", "Tester",
                "lang", "US", "from", "email").getAsJsonObject("login");
        JsonObject json = login.getAsJsonObject("user");
        User user = new User();
        user.Id = json.get("user_id").getAsLong();
        user.Email = json.get("email").getAsString();
        user.Nick = json.get("nick").getAsString();
        UserVO userVO = new UserVO(user, password);
        // Both the user and the token go through the app's own session object, so the app's
        // screens and token() see the same signed-in state.
        app.getUserSession().setUser(userVO);
        app.getUserSession().setAccessToken(login.getAsJsonObject("secret").get("access_token").getAsString());
        return userVO;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; the idle
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // getNextStartedActivity also removes the intent from the queue of started activities, so
        // a later call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** Hands the finished screen's result back to the one that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        // receiveResult uses the finished activity's own intent to find the request code the
        // caller started it with, then delivers the result code and data to the caller's
        // onActivityResult.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given type in the tree from view (itself included) that passes the test; null if none. */
    protected static <T extends View> T firstOf(View view, Class<T> type, Predicate<? super T> test) {
        // Depth-first, a parent before its children, in child order. The predicate only runs on
        // views that are of the type.
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown TextView whose text is the given one, or (startsWith) starts with it; null if none. */
    protected static TextView shownText(View view, String text, boolean startsWith) {
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // hidden matches are skipped.
        return firstOf(view, TextView.class, found -> found.isShown()
                && (startsWith ? found.getText().toString().startsWith(text) : found.getText().toString().equals(text)));
    }

    /** The latest dialog, which must be a shown AlertDialog. */
    protected static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog exists, when the latest one is of another kind, or when it
        // has already been dismissed.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The latest alert's message. */
    protected static String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The title (if any) and message of an AppCompat alert, one per line. */
    protected static String dialogText(Dialog dialog) {
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // For example, the title "NETWORK ERROR" with the message "Retry?" gives "NETWORK
        // ERROR\nRetry?"; a missing or hidden title gives only the message.
        return title != null && title.isShown() ? title.getText() + "\n" + message : message;
    }

    /** Clicks the latest alert's positive button. */
    protected static void clickPositive() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the wheel picker from the field, turns it to the given row and confirms it. */
    protected static void pick(Activity activity, int field, int row) {
        // The dialog from before the click is remembered, so the wait ends only when a new dialog
        // appears, not on one left over from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(field).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        // The settle lets the picker lay out, so its rows have their heights before the scroll
        // offset is computed.
        settle(400);
        WheelView wheel = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class, any -> true);
        // Rows are taken to be of equal height, so the offset is row times the first row's height.
        // For example, row 2 with 40 px rows scrolls to y = 80.
        wheel.scrollTo(0, row * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        settle(300);
        // Confirming happens after another settle, so the wheel has stopped on the row before its
        // value is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_bottom_positiveButton).performClick();
        settle(400);
    }

    /** Writes a small JPEG to the file. */
    protected static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Draws a 64 by 48 bitmap filled with one colour and compresses it as JPEG at quality 90,
        // giving a real image file for upload tests.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
