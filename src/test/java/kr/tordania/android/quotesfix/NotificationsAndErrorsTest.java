/*
 * Drives the app's push, reminder and error-handling paths against the server started by
 * AppTestBase. PaymentsTest.Setup creates a signed-in user with cars, cards and quotes. Firebase
 * services are built through Robolectric and given tokens or RemoteMessages, and the notifications
 * they post are tapped through their content intents into MainActivity, which must then open the
 * right screen. The error tests switch a server mode on with a /stub/ post, open a screen whose
 * call fails, and follow the dialog activity started from the application context. Each mode is
 * switched off in a finally block, so later tests meet a normal server.
 */
package kr.tordania.android.quotesfix;

import static kr.tordania.android.quotesfix.PaymentsTest.await;
import static kr.tordania.android.quotesfix.PaymentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.PaymentMethodsActivity;
import kr.tordania.android.quotesfix.activities.ReceivedActivity;
import kr.tordania.android.quotesfix.activities.UpComingAppointmentActivity;
import kr.tordania.android.quotesfix.dialogs.CommonDialogActivity;
import kr.tordania.android.quotesfix.dialogs.MaintenanceDialogActivity;
import kr.tordania.android.quotesfix.dialogs.NetworkDialogActivity;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.fcm.MyFirebaseInstanceIDService;
import kr.tordania.android.quotesfix.infrastructure.fcm.MyFirebaseMessagingService;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Quote;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PushVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;

public class NotificationsAndErrorsTest extends AppTestBase {
    @Test
    public void aNewDeviceTokenIsSentToTheServer() throws Exception {
        PaymentsTest.Setup setup = new PaymentsTest.Setup(this);
        // startCommand runs the token service as the system would, and its result is expected to
        // reach the server under the Setup's user.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The upload is asynchronous, so the test polls the server until that user's device_token
        // is non-empty, and then compares it with the token Firebase reports.
        await(() -> !deviceToken(setup).isEmpty());
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), deviceToken(setup));
    }

    @Test
    public void aPushWhileSignedInShowsANotificationThatOpensTheQuote() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // This push arrives before Setup has created any user, and the assertion requires that it
        // posts no notification at all.
        service.onMessageReceived(push(0, 1, 1, "An estimate"));
        assertEquals(0, shadowOf(notifications).size());

        PaymentsTest.Setup setup = new PaymentsTest.Setup(this);
        setup.addCar(2);
        long quoteId = setup.quoteWithEstimate(setup.addCar(3));
        service.onMessageReceived(push(0, quoteId, 1, "Sunset Auto Care sent you an estimate"));
        // The notification is posted with the quote id as its id, which is why it is looked up
        // with (int) quoteId.
        Notification notification = shadowOf(notifications).getNotification((int) quoteId);
        assertEquals("Sunset Auto Care sent you an estimate", notification.extras.getString(Notification.EXTRA_TEXT));

        // Opening from the tap must lead to ReceivedActivity carrying the pushed quote and the
        // shop id from "sid". It must also move both the main pager and the quote pager to their
        // second page, index 1.
        MainActivity main = tap(notification);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent received = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceivedActivity.class.getName(), received.getComponent().getClassName());
        QuotesVO quote = received.getParcelableExtra("QUOTE_KEY");
        assertEquals(quoteId, quote.getQuotesId());
        assertEquals(1, quote.getEstimateSheetVO().getShop_id());
        // Polled, because the pagers may change only after MainActivity's network answer comes
        // back.
        await(() -> ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem() == 1
                && ((ViewPager) main.findViewById(R.id.fragment_get_quote_pager)).getCurrentItem() == 1);
    }

    @Test
    public void theRemindersSetAtBookingShowNotificationsThatOpenTheAppointment() throws Exception {
        PaymentsTest.Setup setup = new PaymentsTest.Setup(this);
        setup.addCard("4242424242424242");
        long quoteId = setup.quoteWithEstimate(setup.addCar(1));
        // The first free slot of shop 1 supplies the booking's start and end times.
        JsonObject slot = call("GET", "/qapi/1/shops/1/schedules/available").getAsJsonArray("schedules")
                .get(0).getAsJsonObject();
        long startAt = slot.get("start_at").getAsLong();
        // The quote is fetched as JSON and converted through the Quote dto. Its first estimate
        // sheet is set as the one being booked, which is what the payment screen receives.
        QuotesVO quote = new QuotesVO(new Gson().fromJson(setup.quote(quoteId), Quote.class));
        quote.setEstimateSheetVO(quote.getEstimateSheets().get(0));
        Intent booking = new Intent().putExtra("EXTRA_KEY_QUOTE", quote).putExtra("EXTRA_KEY_START_AT", startAt)
                .putExtra("EXTRA_KEY_END_AT", slot.get("end_at").getAsLong());
        PaymentMethodsActivity payment = open(PaymentMethodsActivity.class, booking);
        assertNotNull(textView(payment, "*4242"));
        // Booking takes the pay button and then the confirmation alert's positive button. The
        // screen finishes once the booking has gone through, and only then are the alarms checked.
        payment.findViewById(R.id.activity_base_payment_bottomButton).performClick();
        clickPositive();
        await(payment::isFinishing);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Booking must leave exactly two alarms, one for each reminder.
        assertEquals(2, alarms.size());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            ((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance()).onReceive(app, fired);
            // Which reminder this is comes from its trigger time. 12 h is 43,200,000 ms, so with
            // startAt = 1,000,000,000,000 the 12-hour alarm is at 999,956,800,000. Any other time
            // must then equal startAt minus 3 h (10,800,000 ms), which the next assertion checks.
            String hours = alarm.triggerAtTime == startAt - 12 * 3600000L ? "12" : "3";
            assertEquals(startAt - Long.parseLong(hours) * 3600000L, alarm.triggerAtTime);
            // Both reminders post under the quote id, so each one replaces the previous
            // notification and this check reads the one just posted.
            assertEquals("You have an appointment in " + hours + "hours.",
                    shadowOf(notifications).getNotification((int) quoteId).extras.getString(Notification.EXTRA_TEXT));
        }

        // The reminder left in place is tapped; it must open UpComingAppointmentActivity for the
        // same quote.
        MainActivity main = tap(shadowOf(notifications).getNotification((int) quoteId));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent appointment = shadowOf(main).getNextStartedActivity();
        assertEquals(UpComingAppointmentActivity.class.getName(), appointment.getComponent().getClassName());
        assertEquals(quoteId, ((QuotesVO) appointment.getParcelableExtra("QUOTE_KEY")).getQuotesId());
    }

    @Test
    public void maintenanceAndANewVersionOpenTheMaintenanceDialog() throws Exception {
        new PaymentsTest.Setup(this);
        // With maintenance switched on and a message, the payment screen's call must lead to
        // MaintenanceDialogActivity showing exactly that message.
        post("/stub/maintenance", "message", "Back at 5 pm");
        AlertDialog dialog;
        PaymentMethodsActivity payment;
        try {
            payment = open(PaymentMethodsActivity.class, new Intent());
            dialog = openDialog(MaintenanceDialogActivity.class);
        } finally {
            // Switched off in finally, so a failed wait here still leaves later tests with a
            // normal server.
            post("/stub/maintenance/off");
        }
        assertEquals("Back at 5 pm", dialogText(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // Confirming the maintenance alert must finish the screen whose call met maintenance.
        assertTrue(payment.isFinishing());

        post("/stub/version");
        try {
            open(PaymentMethodsActivity.class, new Intent());
            dialog = openDialog(MaintenanceDialogActivity.class);
        } finally {
            post("/stub/version/off");
        }
        assertEquals("There’s a new version available. Please update QNF.", dialogText(dialog));
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The update button must start, from the application context, a market details URI for
        // this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // an answer with a failing HTTP status has no body, and is shown as maintenance too
        new BaseCallback<QnfApi.PasswordResponse>() {
            @Override
            protected void onSuccess(QnfApi.PasswordResponse response) {
            }
        }.onResponse(app.getApiService().forgotPassword("a@b.example"), Response.error(503, ResponseBody.create(null, "")));
        // With no server message available, the dialog must show the app's default maintenance
        // text.
        assertEquals("QNF is currently under maintenance. We will be back soon!", dialogText(openDialog(MaintenanceDialogActivity.class)));
    }

    @Test
    public void withNoNetworkTryAgainRepeatsTheCall() throws Exception {
        PaymentsTest.Setup setup = new PaymentsTest.Setup(this);
        setup.addCard("4242424242424242");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        PaymentMethodsActivity payment;
        AlertDialog dialog;
        // offline: no active network, and the device's connections lead nowhere (a closed port)
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves that port with nothing
        // listening, so proxied connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // Emptying nonProxyHosts stops the JVM from sending localhost directly, which it does by
        // default, so even calls to the local server go to the dead proxy.
        System.setProperty("http.nonProxyHosts", "");
        try {
            payment = open(PaymentMethodsActivity.class, new Intent());
            dialog = openDialog(NetworkDialogActivity.class);
        } finally {
            // Restored in finally, so later tests run online even when the dialog never appears.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
        // The title "NETWORK ERROR" and the message "Retry?" are joined by dialogText's newline.
        assertEquals("NETWORK ERROR\nRetry?", dialogText(dialog));
        // The card list failed to load, so the card ending in 4242 must not be on screen yet.
        assertTrue(textView(payment, "*4242") == null);
        // Retry runs after connectivity and the proxy settings have been restored, so the repeated
        // call succeeds and the card row appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(textView(payment, "*4242"));
    }

    @Test
    public void notFoundServerErrorAndBadRequestOpenTheCommonDialog() throws Exception {
        new PaymentsTest.Setup(this);
        // Each pair gives the HTTP status the server will answer with and the fixed text the
        // common dialog must show. The "Error N" message posted to the server is never what the
        // user sees.
        String[][] answers = {{"404", "Sorry, there’s unknown error on QNF"},
                {"500", "Sorry, something wrong with our server"}, {"400", "Sorry, the parameter is incorrect"}};
        for (String[] answer : answers) {
            post("/stub/error/" + answer[0], "message", "Error " + answer[0]);
            open(PaymentMethodsActivity.class, new Intent());
            // The dialog activity is started from the application context, so the test watches the
            // application's started activities, not the payment screen's.
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(CommonDialogActivity.class.getName(), next.getComponent().getClassName());
            open(CommonDialogActivity.class, next);
            assertEquals(answer[1], dialogText(ShadowDialog.getLatestDialog()));
        }
    }

    // ===== helpers =====

    private String deviceToken(PaymentsTest.Setup setup) {
        try {
            JsonObject answer = call("GET", "/stub/users/" + setup.user.getId());
            // A user with no stored token yields an empty string, so await keeps polling. Checked
            // exceptions are wrapped because the BooleanSupplier given to await cannot throw them.
            return answer.has("device_token") ? answer.get("device_token").getAsString() : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A push as the app's dto expect it: "aps" holds the alert, "hb" the type, quote id and shop id. */
    private static RemoteMessage push(int type, long quoteId, long shopId, String alert) {
        // The alert text is put into the JSON unescaped, so it must not contain double quotes or
        // backslashes. For example, push(0, 12, 1, "Hi") gives hb = {"type":0,"id":12,"sid":1}.
        return new RemoteMessage.Builder("qnf").addData("aps", "{\"alert\":\"" + alert + "\",\"sound\":\"default\"}")
                .addData("hb", "{\"type\":" + type + ",\"id\":" + quoteId + ",\"sid\":" + shopId + "}").build();
    }

    /** Taps a notification: its content intent opens MainActivity with the push. */
    private MainActivity tap(Notification notification) throws Exception {
        // Sending the content PendingIntent records the started activity on the application, where
        // it is read next.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent must carry the parsed push under ARG_PUSH, which MainActivity uses to
        // choose the screen to open.
        assertNotNull(opened.<PushVO>getParcelableExtra("ARG_PUSH"));
        return open(MainActivity.class, opened);
    }

    /** Opens the dialog screen that BaseCallback started, and lets its alert come 300 ms later. */
    private AlertDialog openDialog(Class<? extends android.app.Activity> type) {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        open(type, next);
        // settle moves the looper clock on in 50 ms steps while real time passes, so an alert
        // posted with a delay after the activity opens has been shown before the latest dialog is
        // read.
        settle(400);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
