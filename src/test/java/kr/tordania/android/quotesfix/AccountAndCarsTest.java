/*
 * Drives the account and car screens under Robolectric against a server whose /qapi endpoints
 * serve the app and whose /stub endpoints let tests arm errors, expire tokens and read stored
 * records. Each test sets up server state with direct HTTP calls, then opens activities, fills
 * fields and clicks views. It then checks both the app's user session and what the server stored.
 * Slow work is awaited by polling with waitUntil or by running the main looper, and returnResult
 * hands an activity's result back to its opener. The private helpers at the end chain screens:
 * googleSetPasswordPanel builds on signUpPanel, which builds on launchLogin.
 */
package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import kr.tordania.android.quotesfix.activities.AccountActivity;
import kr.tordania.android.quotesfix.activities.AddVehicleActivity;
import kr.tordania.android.quotesfix.activities.ChangePasswordActivity;
import kr.tordania.android.quotesfix.activities.ChangePhoneNumberActivity;
import kr.tordania.android.quotesfix.activities.LoginActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.MyCarDetailActivity;
import kr.tordania.android.quotesfix.activities.PaymentMethodsActivity;
import kr.tordania.android.quotesfix.activities.PhoneNumbersActivity;
import kr.tordania.android.quotesfix.activities.SelectVehicleMakerActivity;
import kr.tordania.android.quotesfix.activities.ServiceHistoryActivity;
import kr.tordania.android.quotesfix.activities.WebActivity;
import kr.tordania.android.quotesfix.dialogs.CommonDialogActivity;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import okhttp3.Request;

/** The account and car jobs (issue 7), run from the screens that open them. */
public class AccountAndCarsTest extends AppTestBase {
    // ===== sign in, forgot password, sign up =====

    @Test
    public void signInKeepsTheUserAndSendsTheDeviceToken() throws Exception {
        String email = newEmail();
        // The account is made on the server directly, so only the sign-in screen is under test.
        post("/qapi/1/signup", "email", email, "passwd", "secret123", "nick", "Sam", "lang", "US", "from", "email");
        LoginActivity login = launchLogin();
        signIn(login, email, "secret123");
        // getNextStartedActivity takes the intent off the queue, whereas peekNextStartedActivity
        // in signIn only looks at it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(email, app.getUserSession().getUser().getEmail());
        assertEquals("secret123", app.getUserSession().getUser().getPass());
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        long userId = app.getUserSession().getUser().getId();
        // The device token reaches the server later than the sign-in, so the server's copy of the
        // user is polled until it holds the Firebase token.
        waitUntil(() -> {
            JsonObject user = stubUser(userId);
            return user.has("device_token") && deviceToken.equals(user.get("device_token").getAsString());
        });
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        String email = newEmail();
        post("/qapi/1/signup", "email", email, "passwd", "secret123", "nick", "Sam", "lang", "US", "from", "email");
        LoginActivity login = launchLogin();
        signIn(login, email, "wrong1234");
        assertTrue(dialogText().contains("EMAIL/PW ERROR"));
        // A refused sign-in leaves the session without a user.
        assertNull(app.getUserSession().getUser());

        // Arms the server so the next request it gets answers 500; the empty field has to be
        // caught before any call would use that up.
        post("/stub/error/500", "message", "armed");
        EditText password = login.findViewById(R.id.activity_login_password);
        ((EditText) login.findViewById(R.id.activity_login_email)).setText(email);
        password.setText("");
        login.findViewById(R.id.activity_login_signInButton).performClick();
        settle(300);
        // The empty password is refused on the screen itself with a field error.
        assertEquals("Type your password", password.getError().toString());
        // the armed error is still waiting: the app made no call
        assertEquals(500, post("/qapi/1/forgot", "email", email).getAsJsonObject("error").get("error_code").getAsInt());
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAddressThenSendsTheEmail() throws Exception {
        String email = newEmail();
        post("/qapi/1/signup", "email", email, "passwd", "secret123", "nick", "Sam", "lang", "US", "from", "email");
        LoginActivity login = launchLogin();
        // an address with no account: the server's refusal, and no dialog left after its OK
        ((EditText) login.findViewById(R.id.activity_login_email)).setText("nobody" + email);
        login.findViewById(R.id.activity_login_forgotPassword).performClick();
        // The refusal opens CommonDialogActivity from the app, so the start is found on the
        // application's shadow rather than the login's.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(CommonDialogActivity.class, shadowOf(app).getNextStartedActivity());
        clickPositive();
        // After OK, no dialog the app has shown may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());

        ((EditText) login.findViewById(R.id.activity_login_email)).setText(email);
        login.findViewById(R.id.activity_login_forgotPassword).performClick();
        waitUntil(() -> dialogText().contains("We sent an email to your address."));
    }

    @Test
    public void signUpWithGoogleThenSetAPassword() throws Exception {
        String email = newEmail();
        // The Google result carries the display name "Goo Gle", which becomes the nick.
        LoginActivity login = googleSetPasswordPanel(email);
        assertEquals(email, ((TextView) login.findViewById(R.id.activity_login_setPasswordEmail)).getText().toString());
        setPassword(login, "newpass12");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Goo Gle", app.getUserSession().getUser().getNick());
        // The server records google as where the account came from.
        assertEquals("google", stubUser(app.getUserSession().getUser().getId()).get("from").getAsString());
        // the account exists on the server with that password
        assertNotNull(post("/qapi/1/signin", "email", email, "passwd", "newpass12", "lang", "US").get("login"));
    }

    @Test
    public void signUpWithAnEmailThatHasAnAccountIsRefused() throws Exception {
        String email = newEmail();
        post("/qapi/1/signup", "email", email, "passwd", "secret123", "nick", "Sam", "lang", "US", "from", "email");
        LoginActivity login = googleSetPasswordPanel(email);
        // Five characters fail the length check, and the field shows its error.
        setPassword(login, "short");
        assertEquals("8-15 characters",
                ((EditText) login.findViewById(R.id.activity_login_setNewPassword)).getError().toString());
        setPassword(login, "newpass12");
        // newpass12 passes the length check, so the refusal for the existing account comes from
        // the server.
        waitUntil(() -> dialogText().contains("You already have an account."));
        // No screen starts after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpWithAnEmailVerifiedByAccountKit() throws Exception {
        LoginActivity login = signUpPanel();
        login.findViewById(R.id.activity_login_emailSignUp).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        AccountKitActivity kit = open(AccountKitActivity.class, request);
        // "sign in another way" goes through ReverbUIManager's broadcast back to LoginActivity
        button(kit, "Sign in another way").performClick();
        // Idling delivers the local broadcast, and LoginActivity answers it by starting a new
        // AccountKit request.
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountKitActivity.class.getName(), request.getComponent().getClassName());
        kit = open(AccountKitActivity.class, request);
        String email = newEmail();
        // The first EditText on the kit screen takes the email.
        firstOf(kit.getWindow().getDecorView(), EditText.class, any -> true).setText(email);
        button(kit, "Next").performClick();
        // The kit's result goes back to LoginActivity, which shows the set-password panel with the
        // verified email.
        returnResult(login, kit);
        settle(1000);
        assertEquals(email, ((TextView) login.findViewById(R.id.activity_login_setPasswordEmail)).getText().toString());
        setPassword(login, "newpass12");
        waitUntil(() -> app.getUserSession().getUser() != null);
        // The nick comes out as the part of the email before the '@'.
        assertEquals(email.substring(0, email.indexOf('@')), app.getUserSession().getUser().getNick());
        assertEquals("email", stubUser(app.getUserSession().getUser().getId()).get("from").getAsString());
    }

    // ===== pages =====

    @Test
    public void termsPrivacyAndFaqPagesOpen() throws Exception {
        LoginActivity login = signUpPanel();
        // The first clickable span in the agreement text opens the terms page.
        TextView agree = login.findViewById(R.id.activity_login_signUpAgreeTextView);
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);
        WebActivity terms = openNext(login, WebActivity.class);
        assertPage(terms, "TERMS OF USE", "/qweb/term.html");

        // Switches to a signed-in user so the main screen's menu can open the other pages.
        signedInUser("secret123");
        MainActivity main = openMain();
        // Menu row 3 opens the privacy policy, row 2 the FAQ, and row 1, in openAccount, the
        // account screen.
        WebActivity privacy = openFromMenu(main, 3, WebActivity.class);
        assertPage(privacy, "PRIVACY POLICY", "/qweb/privacy.html");
        WebActivity faq = openFromMenu(main, 2, WebActivity.class);
        assertTrue(texts(faq.getWindow().getDecorView()).contains("FAQ"));
        // For the FAQ, only the title and the fact that some URL was loaded are checked, not its
        // path.
        assertNotNull(shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ===== home, cars =====

    @Test
    public void homeShowsTheCarsAndReviewsAndSwitchesTabs() throws Exception {
        UserVO user = signedInUser("secret123");
        addCar(user, 1, "VIN111");
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // The pager holds two pages; the event bus post below must move it to the second.
        assertEquals(2, pager.getAdapter().getCount());
        // The reviews load after the screen opens, so the test waits for their header before
        // reading the car card.
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("CUSTOMER REVIEWS"));
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("VIN VIN111"));
        // An IntValue of 1 posted on the app's event bus selects page 1; settle gives the switch
        // time to run.
        app.getEventBus().post(new DialogModels.IntValue(1));
        settle(800);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void addAVehicleFromMyCars() throws Exception {
        UserVO user = signedInUser("secret123");
        MainActivity main = openMain();
        main.findViewById(R.id.fragment_my_cars_addButton).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        AddVehicleActivity add = open(AddVehicleActivity.class, request);
        add.findViewById(R.id.activity_add_vehicle_makeChooseView).performClick();
        SelectVehicleMakerActivity makers = openNext(add, SelectVehicleMakerActivity.class);
        // The maker list loads after the screen opens; the query then filters it so that makers
        // not matching it disappear.
        waitUntil(() -> texts(makers.getWindow().getDecorView()).contains("Subaru"));
        ((SearchView) makers.findViewById(R.id.activity_select_vehicle_maker_searchView)).setQuery("hond", false);
        settle(300);
        assertFalse(texts(makers.getWindow().getDecorView()).contains("Subaru"));
        // Clicks the first logo left after filtering; picking a maker closes the list screen and
        // fills the make field.
        makers.findViewById(R.id.list_item_select_car_maker_makerLogo).performClick();
        assertTrue(makers.isFinishing());
        assertEquals("Honda", text(add, R.id.activity_add_vehicle_makeChooseView));
        for (int id : new int[] {R.id.activity_add_vehicle_modelChooseView, R.id.activity_add_vehicle_yearChooseView,
                R.id.activity_add_vehicle_trimChooseView}) {
            // Model, year and trim each get their first choice, which must leave non-empty text.
            pick(add, id, 0);
            assertNotEquals("", text(add, id));
        }
        // no phone number: refused before the call
        add.findViewById(R.id.activity_add_vehicle_addButton).performClick();
        settle(300);
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.activity_add_vehicle_vinNumberEditText)).setText("VIN222");
        ((EditText) add.findViewById(R.id.activity_add_vehicle_contactNumberEditText)).setText("5550100");
        add.findViewById(R.id.activity_add_vehicle_addButton).performClick();
        waitUntil(add::isFinishing, Duration.ofMillis(200));
        // AddVehicleActivity's result goes back to MainActivity, which then shows the new car.
        returnResult(main, add);
        settle(800);
        assertTrue(texts(main.getWindow().getDecorView()).contains("VIN VIN222"));
        // The server holds exactly one car for the user, the one just added.
        assertEquals(1, api("GET", "/qapi/1/users/" + user.getId() + "/cars").getAsJsonArray("user_cars").size());
    }

    @Test
    public void carDetailShowsItsHistoryAndDeletesTheCar() throws Exception {
        UserVO user = signedInUser("secret123");
        // The setup below takes one quote on the server through estimate, saved card, booking of
        // the first free slot, finish and review, so the car has a service history entry.
        long userCarId = addCar(user, 1, "VIN333");
        long quoteId = quote(user, userCarId);
        post("/stub/quotes/" + quoteId + "/estimate", "shop_id", "1", "price", "80");
        api("POST", "/qapi/1/users/" + user.getId() + "/card", "card",
                "{\"number\":\"4242424242424242\",\"exp_month\":\"12\",\"exp_year\":\"2040\",\"cvc\":\"123\"}");
        JsonObject slot = api("GET", "/qapi/1/shops/1/schedules/available").getAsJsonArray("schedules").get(0).getAsJsonObject();
        api("POST", "/qapi/1/quotes/" + quoteId + "/schedule", "shop_id", "1", "type", "0",
                "start_at", slot.get("start_at").getAsString(), "end_at", slot.get("end_at").getAsString());
        post("/stub/quotes/" + quoteId + "/finish");
        api("POST", "/qapi/1/users/" + user.getId() + "/quotes/" + quoteId + "/review", "point", "9", "main_desc", "Fine");

        MainActivity main = openMain();
        // The car list fills in after the screen opens, so the test waits for a card to click.
        waitUntil(() -> main.findViewById(R.id.list_item_my_car_hori_carView) != null);
        main.findViewById(R.id.list_item_my_car_hori_carView).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        MyCarDetailActivity detail = open(MyCarDetailActivity.class, request);
        waitUntil(() -> detail.findViewById(R.id.list_item_quote_history_itemView) != null, Duration.ofMillis(100));
        detail.findViewById(R.id.list_item_quote_history_itemView).performClick();
        // A history row opens ServiceHistoryActivity; the test only checks that it starts.
        openNext(detail, ServiceHistoryActivity.class);

        ((Toolbar) detail.findViewById(R.id.include_toolbar)).getMenu()
                .performIdentifierAction(R.id.activity_mycar_detail_menu_delete, 0);
        // Confirms the delete in the dialog that the menu action shows.
        clickPositive();
        waitUntil(detail::isFinishing);
        // The detail screen finishes with RESULT_OK, the session has no car left, and the server
        // lists none.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse(app.getUserSession().hasCars());
        assertEquals(0, api("GET", "/qapi/1/users/" + user.getId() + "/cars").getAsJsonArray("user_cars").size());
    }

    @Test
    public void deletingACarWithAQuoteInProgressShowsTheRefusal() throws Exception {
        UserVO user = signedInUser("secret123");
        // The quote is never finished, so the server refuses the delete.
        quote(user, addCar(user, 2, "VIN444"));
        MainActivity main = openMain();
        waitUntil(() -> main.findViewById(R.id.list_item_my_car_hori_carView) != null);
        main.findViewById(R.id.list_item_my_car_hori_carView).performClick();
        MyCarDetailActivity detail = open(MyCarDetailActivity.class, shadowOf(main).getNextStartedActivity());
        ((Toolbar) detail.findViewById(R.id.include_toolbar)).getMenu()
                .performIdentifierAction(R.id.activity_mycar_detail_menu_delete, 0);
        clickPositive();
        waitUntil(() -> dialogText().contains("This car has quotes in progress, so it can't be deleted."));
        assertFalse(detail.isFinishing());
        // The refusal leaves the screen open and the car in the session.
        assertTrue(app.getUserSession().hasCars());
    }

    // ===== account =====

    @Test
    public void accountChangesThePasswordAndSignsOut() throws Exception {
        UserVO user = signedInUser("secret123");
        AccountActivity account = openAccount();
        assertEquals(user.getEmail(), text(account, R.id.activity_account_emailText));
        account.findViewById(R.id.activity_account_passButton).performClick();
        ChangePasswordActivity change = openNext(account, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.activity_change_pass_newPassEditText)).setText("changed99");
        ((EditText) change.findViewById(R.id.activity_change_pass_confirmNewPassEditText)).setText("changed99");
        change.findViewById(R.id.activity_change_pass_saveButton).performClick();
        // The session picks up the new password after the save's call, so it is polled; a sign-in
        // on the server with the new password must then succeed.
        waitUntil(() -> "changed99".equals(app.getUserSession().getUser().getPass()));
        assertNotNull(post("/qapi/1/signin", "email", user.getEmail(), "passwd", "changed99", "lang", "US").get("login"));

        account.findViewById(R.id.activity_account_paymentButton).performClick();
        // The test only checks that the payment screen opens.
        openNext(account, PaymentMethodsActivity.class);

        account.findViewById(R.id.activity_account_signOutButton).performClick();
        // Idling lets sign-out finish: the session is cleared and LoginActivity is started from
        // the app.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getUserSession().isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountChangesACarsPhoneNumber() throws Exception {
        UserVO user = signedInUser("secret123");
        long userCarId = addCar(user, 3, "VIN555");
        AccountActivity account = openAccount();
        account.findViewById(R.id.activity_account_phoneButton).performClick();
        PhoneNumbersActivity phones = openNext(account, PhoneNumbersActivity.class);
        phones.findViewById(R.id.list_item_phone_numbers_cars_listButton).performClick();
        ChangePhoneNumberActivity change = openNext(phones, ChangePhoneNumberActivity.class);
        // Saving an empty number is refused on the screen with a field error.
        change.findViewById(R.id.activity_change_phone_number_saveButton).performClick();
        assertEquals("Create your number",
                ((EditText) change.findViewById(R.id.activity_change_phone_number_numEditText)).getError().toString());
        ((EditText) change.findViewById(R.id.activity_change_phone_number_numEditText)).setText("5559999");
        change.findViewById(R.id.activity_change_phone_number_saveButton).performClick();
        // The session's car picks up the new number after the save, so it is polled.
        waitUntil(() -> "5559999".equals(app.getUserSession().getCars().get(0).getPhoneNumber()));
        JsonObject car = api("GET", "/qapi/1/users/" + user.getId() + "/cars").getAsJsonArray("user_cars").get(0).getAsJsonObject();
        assertEquals(userCarId, car.get("user_car_id").getAsLong());
        // The car's JSON is only searched for the number, whatever key holds it.
        assertTrue(car.toString(), car.toString().contains("5559999"));
    }

    @Test
    public void anExpiredTokenSignsInAgainAndRepeatsTheCall() throws Exception {
        signedInUser("secret123");
        String before = token();
        // Expires the server's tokens, so the first call MainActivity makes is refused.
        post("/stub/expire_tokens");
        MainActivity main = openMain();
        // An adapter on the pager shows the repeated call got through. The changed token shows the
        // app signed in again with the kept password.
        assertNotNull(((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getAdapter());
        assertNotEquals(before, token());
        assertTrue(app.getUserSession().isLoggedIn());
    }

    // ===== helpers =====

    private LoginActivity launchLogin() {
        // Built from the package's launcher intent, as a start from the home screen would be.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // Runs three seconds of the main looper's time so delayed start-up work is done before the
        // test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return login;
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.activity_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        login.findViewById(R.id.activity_login_signInButton).performClick();
        // Waits for either outcome: a started screen on success or a dialog on refusal.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
    }

    /** Opens the sign-up panel and ticks the agreement. */
    private LoginActivity signUpPanel() {
        LoginActivity login = launchLogin();
        login.findViewById(R.id.activity_login_signUpChange).performClick();
        // One second of looper time lets the panel change settle before the checkbox is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.activity_login_signUpAgreeCheckBox).performClick();
        return login;
    }

    private LoginActivity googleSetPasswordPanel(String email) {
        LoginActivity login = signUpPanel();
        login.findViewById(R.id.activity_login_googleSignUpButton).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // The sign-in hub's fields are found by their tags: email, displayName and ok.
        SignInHubActivity google = open(SignInHubActivity.class, request);
        ((EditText) google.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        ((EditText) google.getWindow().getDecorView().findViewWithTag("displayName")).setText("Goo Gle");
        google.getWindow().getDecorView().findViewWithTag("ok").performClick();
        // Hands the hub's result to LoginActivity, which then shows the set-password panel.
        returnResult(login, google);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    private static void setPassword(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.activity_login_setNewPassword)).setText(password);
        ((EditText) login.findViewById(R.id.activity_login_setConfirmPassword)).setText(password);
        // Both password fields get the same text, so any error comes from the length check or the
        // server.
        login.findViewById(R.id.activity_login_signUpButton).performClick();
    }

    private MainActivity openMain() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Stops waiting once the pager has an adapter or another activity has taken over, as when
        // the main screen sends the user elsewhere.
        waitUntil(() -> ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getAdapter() != null
                || app.getCurrentActivity() != main);
        settle(300);
        return main;
    }

    /** Clicks a row of MainActivity's toolbar menu and opens the screen it starts. */
    private <T extends Activity> T openFromMenu(MainActivity main, int row, Class<T> type) {
        ((Toolbar) main.findViewById(R.id.include_toolbar)).getMenu().performIdentifierAction(R.id.activity_main_munu_navi_more, 0);
        // Idling lets the overflow popup show before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getLatestListPopupWindow().performItemClick(row);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The start may be recorded on the activity or on the application, so both are checked.
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private AccountActivity openAccount() {
        return openFromMenu(openMain(), 1, AccountActivity.class);
    }

    private void assertPage(WebActivity page, String title, String path) throws Exception {
        assertTrue(texts(page.getWindow().getDecorView()).contains(title));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL must be the app's base URL plus the page path, and fetching it must give
        // 200 and HTML.
        assertEquals(app.getBaseUrl() + path, url);
        // try-with-resources closes the response and its body.
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("<html"));
        }
    }

    private long addCar(UserVO user, int carId, String vin) throws Exception {
        // Every car added this way gets the phone number 5550000; the new user_car_id is returned.
        return api("POST", "/qapi/1/users/" + user.getId() + "/car", "car_id", String.valueOf(carId), "vin", vin,
                "phone_num", "5550000").getAsJsonObject("user_car").get("user_car_id").getAsLong();
    }

    /** Asks for a quote on the car, as GetAQuoteActivity does, and returns its id. */
    private long quote(UserVO user, long userCarId) throws Exception {
        api("POST", "/qapi/1/users/" + user.getId() + "/quote", "user_car_id", String.valueOf(userCarId),
                "location", "[37.77,-122.41]", "service_ids", "[1]", "service_type_id", "1", "main_desc", "Oil",
                "car_image_1", jpeg(new File(app.getCacheDir(), "car.jpg")).getPath());
        // Reads the server's quote list and searches it from the end, so the latest quote for this
        // car is the one returned.
        JsonArray quotes = api("GET", "/stub/quotes").getAsJsonArray("quotes");
        for (int i = quotes.size() - 1; ; i--) {
            if (quotes.get(i).getAsJsonObject().get("user_car_id").getAsLong() == userCarId) {
                return quotes.get(i).getAsJsonObject().get("quote_id").getAsLong();
            }
        }
    }

    /** A call to the server as the kept user, with the kept token; it must not answer an error. */
    private JsonObject api(String method, String path, String... keysAndValues) throws Exception {
        JsonObject body = call(method, path, keysAndValues);
        // The message of a failed assertion is the whole body.
        assertNull(body.toString(), body.get("error"));
        return body;
    }

    /** What the server keeps of a user (GET /stub/users/{id}). */
    private JsonObject stubUser(long userId) {
        try {
            // Wraps checked exceptions in RuntimeException so callers, including the waitUntil
            // lambdas, need not handle them.
            return api("GET", "/stub/users/" + userId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string when no dialog is up keeps contains checks false while polling.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // A TextView ends the descent, so an EditText's or button's text is read whole. For
        // example, a title "FAQ" above a button "OK" gives "FAQ\nOK\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static View button(Activity activity, String label) {
        // Returns the first TextView, buttons included, whose text equals label exactly.
        return firstOf(activity.getWindow().getDecorView(), TextView.class, found -> label.contentEquals(found.getText()));
    }
}
