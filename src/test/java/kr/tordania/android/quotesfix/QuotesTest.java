/*
 * Walks a user through requesting quotes, reading estimates, booking with a card or insurance,
 * moving an appointment and reviewing a finished job. It drives the app's real screens under
 * Robolectric and checks what reached the server. Each test first calls user() to sign in with
 * catalogue cars and a card. Then quote() pushes a quote to a given status over API and stub
 * routes, so the screens open on that state. Views are found and clicked by their shown text, and
 * every asynchronous step is awaited with until, which moves the main looper's clock. The fields
 * userId and userCarId, set by user(), are shared by the precondition helpers and the assertions.
 */
package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kr.tordania.android.quotesfix.activities.AddVehicleActivity;
import kr.tordania.android.quotesfix.activities.ChooseServiceActivity;
import kr.tordania.android.quotesfix.activities.GetAQuoteActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.MyCarDetailActivity;
import kr.tordania.android.quotesfix.activities.PaymentMethodsActivity;
import kr.tordania.android.quotesfix.activities.ReceivedActivity;
import kr.tordania.android.quotesfix.activities.ReviewDetailActivity;
import kr.tordania.android.quotesfix.activities.SelectVehicleActivity;
import kr.tordania.android.quotesfix.activities.SelectVehicleMakerActivity;
import kr.tordania.android.quotesfix.activities.ServiceHistoryActivity;
import kr.tordania.android.quotesfix.activities.UpComingAppointmentActivity;
import kr.tordania.android.quotesfix.activities.UpComingAppointmentDetailActivity;
import kr.tordania.android.quotesfix.activities.YourAppointmentActivity;
import kr.tordania.android.quotesfix.activities.YourRequestActivity;
import kr.tordania.android.quotesfix.activities.YourReviewActivity;
import kr.tordania.android.quotesfix.dialogs.CommonDialogActivity;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.views.WheelView;

/** Quotes, appointments and reviews, run through the app's screens against the stand-in server. */
@Config(qualifiers = "w400dp-h2400dp")
public class QuotesTest extends AppTestBase {
    /**
     * Set by user() before any quote is filed or any server list is filtered.
     */
    private long userId;
    /**
     * The user_car_id of the first catalogue car passed to user(). quote() and schedule() always
     * use it.
     */
    private long userCarId;

    @Test
    public void requestAQuoteFromTheQuotesTab() throws Exception {
        // Two cars are added, so GET A QUOTE starts on the first one and the picker has another to
        // switch to.
        user(1, 6);
        // The location and gallery photo must exist before GET A QUOTE and the album screen read
        // them.
        phoneWithAPhotoOnSunsetBlvd();

        MainActivity main = quotesTab();
        main.findViewById(R.id.fragment_quotes_floatingButton).performClick();
        GetAQuoteActivity getAQuote = openNext(main, GetAQuoteActivity.class);
        // The address line shows the last known position with six decimals. Seeing it means the
        // location has been read.
        until(() -> text(getAQuote, "34.097900, -118.323700") != null);

        click(getAQuote, "2017 Toyota Camry LE");
        SelectVehicleActivity select = openNext(getAQuote, SelectVehicleActivity.class);
        click(select, "2018 Honda Civic EX");
        returnResult(getAQuote, select);

        ChooseServiceActivity choose = dentAndBodyWithAPhoto(getAQuote);
        TextView button = choose.findViewById(R.id.activity_dent_removal_addPhotosButton);

        // no description: the alert, and nothing is sent
        button.performClick();
        // With no description the button only raises an alert. settle lets any request run, and
        // the server still holds no quote for the user.
        assertEquals("You need to tell us about damaged parts on your car.", alertMessage());
        settle(300);
        assertEquals(0, quotesOf(userId).size());

        clickPositive();
        ((EditText) choose.findViewById(R.id.list_item_quote_photo_pager_editText)).setText("Dent on the rear door");
        // With a description set, the same button sends the quote and finishes the service screen.
        button.performClick();
        until(choose::isFinishing);
        JsonObject quote = quotesOf(userId).get(0).getAsJsonObject();
        JsonObject sent = call("GET", "/qapi/1/users/" + userId + "/cars/" + quote.get("user_car_id") + "/quotes/" + quote.get("quote_id"))
                .getAsJsonObject("quote");
        // Status 0 is a fresh request. The city, service name and car image field show that the
        // place, choice and photo all reached the server.
        assertEquals(0, sent.get("status").getAsInt());
        assertEquals("Los Angeles", sent.get("city").getAsString());
        assertEquals("Dent removal", sent.getAsJsonArray("services").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(sent.has("car_image_url_1"));
        // Handing the result back finishes GET A QUOTE. The Quotes tab then turns its pager to
        // page 1: the second of the two cars, which was the one picked.
        returnResult(getAQuote, choose);
        assertTrue(getAQuote.isFinishing());
        until(() -> text(main, "WAITING FOR QUOTES") != null
                && ((ViewPager) main.findViewById(R.id.fragment_get_quote_pager)).getCurrentItem() == 1);
    }

    /**
     * user() with no ids starts without cars. Three are added through the screens and quoted in
     * turn, picking a different one each time.
     */
    @Test
    @Config(qualifiers = "w1200dp-h2400dp")
    public void theVehiclePickedIsTheOneTheQuoteIsFor() throws Exception {
        user();
        phoneWithAPhotoOnSunsetBlvd();
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        addVehicle(main, "Kia", 0);
        // Model row 2 under Honda is expected to be the motorcycle named in added; the other makes
        // use their first model.
        addVehicle(main, "Honda", 2);
        addVehicle(main, "Subaru", 0);

        List<String> added = Arrays.asList("2018 Kia Optima LX", "2018 Honda CBR500R ABS", "2018 Subaru Outback Premium");

        // the select screen lists the cars first, then the motorcycle; the last pick is the first row again
        for (String vehicle : new String[] {added.get(2), added.get(1), added.get(0)}) {
            main.findViewById(R.id.fragment_my_cars_floatingButton).performClick();
            GetAQuoteActivity getAQuote = openNext(main, GetAQuoteActivity.class);
            until(() -> text(getAQuote, "34.097900, -118.323700") != null);
            // The prefix 2018 matches whichever added vehicle GET A QUOTE is showing, so the
            // picker opens whatever the current choice is.
            click(getAQuote, "2018 ");
            SelectVehicleActivity select = openNext(getAQuote, SelectVehicleActivity.class);
            click(select, vehicle);
            returnResult(getAQuote, select);
            until(() -> text(getAQuote, vehicle) != null);

            ChooseServiceActivity choose = dentAndBodyWithAPhoto(getAQuote);
            ((EditText) choose.findViewById(R.id.list_item_quote_photo_pager_editText)).setText("A scratch");
            choose.findViewById(R.id.activity_dent_removal_addPhotosButton).performClick();
            until(choose::isFinishing);
            JsonArray mine = quotesOf(userId);
            // The user's newest quote is taken as the last one in the list. Its user_car_id is
            // matched among the user's cars to check that its title is the vehicle picked.
            long userCarId = mine.get(mine.size() - 1).getAsJsonObject().get("user_car_id").getAsLong();
            for (JsonElement car : call("GET", "/qapi/1/users/" + userId + "/cars").getAsJsonArray("user_cars")) {
                if (car.getAsJsonObject().get("user_car_id").getAsLong() == userCarId) {
                    assertEquals(vehicle, car.getAsJsonObject().getAsJsonObject("car").get("title").getAsString());
                }
            }
            returnResult(getAQuote, choose);
            // the Quotes tab pages through the vehicles in the order they were added, and turns to this one
            until(() -> ((ViewPager) main.findViewById(R.id.fragment_get_quote_pager)).getCurrentItem() == added.indexOf(vehicle)
                    && text(main, "WAITING FOR QUOTES") != null);
            ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(0).select();
        }
    }

    @Test
    public void aRiderWithOnlyAMotorcyclePicksIt() throws Exception {
        // Catalogue car 15 is the user's only vehicle. GET A QUOTE shows it, and picking it again
        // keeps it shown.
        user(15);
        phoneWithAPhotoOnSunsetBlvd();
        MainActivity main = quotesTab();
        main.findViewById(R.id.fragment_quotes_floatingButton).performClick();
        GetAQuoteActivity getAQuote = openNext(main, GetAQuoteActivity.class);
        until(() -> text(getAQuote, "34.097900, -118.323700") != null);
        click(getAQuote, "2018 Honda CBR500R ABS");
        SelectVehicleActivity select = openNext(getAQuote, SelectVehicleActivity.class);
        click(select, "2018 Honda CBR500R ABS");
        returnResult(getAQuote, select);
        assertNotNull(text(getAQuote, "2018 Honda CBR500R ABS"));
    }

    @Test
    public void seeMyRequestAndDeleteIt() throws Exception {
        user(1);
        // No insurance and status 0: the request stays waiting for quotes, with a row whose text
        // starts with Request on.
        quote("", 0);
        MainActivity main = quotesTab();
        until(() -> text(main, "WAITING FOR QUOTES") != null && text(main, "Request on") != null);
        click(main, "Request on");
        YourRequestActivity request = openNext(main, YourRequestActivity.class);
        assertNotNull(text(request, "Dent & Body"));
        assertNotNull(text(request, "Dent removal"));
        assertNotNull(text(request, "Dent on the rear door"));
        // Tapping the photo pager opens the zoomable view of the same photo.
        request.findViewById(R.id.pager_item_photo_view).performClick();
        assertEquals(View.VISIBLE, request.findViewById(R.id.activity_quote_detail_zoomableView).getVisibility());

        // MainActivity is still alive behind the request screen, so its row can be long-pressed
        // directly.
        longClick(main, "Request on");
        assertEquals("Do you really\nwant to delete this Quote?", alertMessage());
        clickPositive();
        until(() -> text(main, "WAITING FOR QUOTES") == null);
        assertEquals(0, quotesOf(userId).size());
    }

    @Test
    public void deletingAnAnsweredQuoteShowsTheRefusal() throws Exception {
        user(1);
        // The first quote already has an estimate; only the second, still waiting, shows a Request
        // on row.
        quote("", 1);
        long quoteId = quote("", 0);
        MainActivity main = quotesTab();
        until(() -> text(main, "Request on") != null);
        longClick(main, "Request on");
        // The estimate arrives after the delete dialog is up but before OK, so the delete meets a
        // quote that a shop has already answered.
        post("/stub/quotes/" + quoteId + "/estimate", "shop_id", "1");
        clickPositive();
        until(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A shop has already answered") != null);
        // The second quote now has status 1 and is still on the server.
        assertEquals(1, quotesOf(userId).get(1).getAsJsonObject().get("status").getAsInt());
        // after the OK no dialog is left, and another quote opens
        clickPositive();
        // The refusal's OK leaves no dialog showing over the list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        // The answered quote's row, named after shop 2, still opens its received estimate.
        click(main, "Main Street Body Shop");
        openNext(main, ReceivedActivity.class);
    }

    @Test
    public void estimatesShowOneRowEachAndOpenWithTheShop() throws Exception {
        user(1);
        long quoteId = quote("", 1);
        // Shop 1 also answers, with 199, so the quote has estimates from two shops and each gets
        // its own row.
        post("/stub/quotes/" + quoteId + "/estimate", "shop_id", "1", "price", "199");
        MainActivity main = quotesTab();
        until(() -> text(main, "QUOTES YOU RECEIVED") != null && text(main, "Sunset Auto Care") != null);
        click(main, "Main Street Body Shop");
        // The screen opened is shop 2's, with its address and its $240 estimate.
        ReceivedActivity received = openNext(main, ReceivedActivity.class);
        until(() -> text(received, "SHOP LOCATION") != null);
        assertNotNull(text(received, "Dent removal"));
        assertNotNull(text(received, "1420 Main St, Santa Monica"));
        assertNotNull(text(received, "$240"));
        click(received, "Car wash");
        View row = text(received, "Car wash");
        while (row.findViewById(R.id.list_item_quote_select_list_rightIcon) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.list_item_quote_select_list_rightIcon).isSelected());
    }

    @Test
    public void bookWithACardSetsTheReminders() throws Exception {
        user(1);
        long quoteId = quote("", 1);
        MainActivity main = quotesTab();
        until(() -> text(main, "Main Street Body Shop") != null);
        click(main, "Main Street Body Shop");
        ReceivedActivity received = openNext(main, ReceivedActivity.class);
        until(() -> text(received, "Car wash") != null);
        click(received, "Car wash");

        // without free slots (the server failed to send them) NEXT does nothing
        post("/stub/error/500");
        click(received, "BOOK APPOINTMENT");
        YourAppointmentActivity noSlots = openNext(received, YourAppointmentActivity.class);
        // The dialog activity is started through the application, so it is looked for on the
        // application's shadow, not on the screen's.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CommonDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(noSlots, "NEXT");
        assertNull(shadowOf(noSlots).getNextStartedActivity());

        click(received, "BOOK APPOINTMENT");
        YourAppointmentActivity appointment = openNext(received, YourAppointmentActivity.class);
        until(() -> text(appointment, "DATE AND TIME") != null);
        // The returned start is shop 2's second free slot, as checked inside pickSecondSlot.
        long start = pickSecondSlot(appointment);
        click(appointment, "NEXT");
        PaymentMethodsActivity payment = openNext(appointment, PaymentMethodsActivity.class);
        until(() -> text(payment, "*4242") != null);
        click(payment, "*4242");
        // Booking asks for confirmation; the positive button sends it, and the payment screen
        // finishes.
        click(payment, "MAKE AN APPOINTMENT");
        clickPositive();
        until(payment::isFinishing);
        assertReminders(start);
        assertEquals(start, schedule(quoteId).get("start_at").getAsLong());
        // Results are handed back down the chain so that MainActivity refreshes and shows the
        // booking.
        returnResult(appointment, payment);
        returnResult(received, appointment);
        until(() -> text(main, "UPCOMING APPOINTMENT") != null);
    }

    @Test
    public void bookWithInsuranceNeedsNoCard() throws Exception {
        user(1);
        // With an insurance company on the quote, the appointment screen books by itself: no
        // payment screen is started.
        long quoteId = quote("Allstate", 1);
        MainActivity main = quotesTab();
        until(() -> text(main, "Main Street Body Shop") != null);
        click(main, "Main Street Body Shop");
        ReceivedActivity received = openNext(main, ReceivedActivity.class);
        until(() -> text(received, "SHOP LOCATION") != null);
        click(received, "BOOK APPOINTMENT");
        YourAppointmentActivity appointment = openNext(received, YourAppointmentActivity.class);
        until(() -> text(appointment, "DATE AND TIME") != null);
        click(appointment, "MAKE AN APPOINTMENT");
        until(appointment::isFinishing);
        assertNull(shadowOf(appointment).getNextStartedActivity());
        // The booking took a slot without pickSecondSlot, so the reminders are checked against the
        // start the server stored.
        assertReminders(schedule(quoteId).get("start_at").getAsLong());
        returnResult(received, appointment);
        until(() -> text(main, "UPCOMING APPOINTMENT") != null);
    }

    @Test
    public void changeTheAppointmentTimeMovesTheReminders() throws Exception {
        user(1);
        // Status 2 is already booked at shop 2's first free slot, so it shows as an upcoming
        // appointment.
        long quoteId = quote("", 2);
        MainActivity main = quotesTab();
        until(() -> text(main, "UPCOMING APPOINTMENT") != null && text(main, "Main Street Body Shop") != null);
        click(main, "Main Street Body Shop");
        UpComingAppointmentActivity upcoming = openNext(main, UpComingAppointmentActivity.class);
        click(upcoming, "Dent removal");
        UpComingAppointmentDetailActivity detail = openNext(upcoming, UpComingAppointmentDetailActivity.class);
        until(() -> text(detail, "$240") != null);
        assertNotNull(text(detail, "Dent on the rear door"));

        // NO keeps the booked time on the date row
        String booked = ((TextView) upcoming.findViewById(R.id.list_item_quote_date_dateText)).getText().toString();
        pickSecondSlot(upcoming);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle gives any change a chance to reach the date row before it is compared with the
        // booked text.
        settle(300);
        assertEquals(booked, ((TextView) upcoming.findViewById(R.id.list_item_quote_date_dateText)).getText().toString());

        // Picking again and answering yes moves the booking to the second free slot.
        long start = pickSecondSlot(upcoming);
        assertEquals("Would you change the appointment time?", alertMessage());
        clickPositive();
        // The reminders are set only after the change is confirmed, so the test waits for alarms
        // to exist before comparing them.
        until(() -> !shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertReminders(start);
        assertEquals(start, schedule(quoteId).get("start_at").getAsLong());
    }

    @Test
    public void reviewAFinishedJob() throws Exception {
        user(1);
        // Status 3 is a finished job, waiting for the user's review.
        long quoteId = quote("", 3);
        MainActivity main = quotesTab();
        until(() -> text(main, "Main Street Body Shop") != null);
        click(main, "Main Street Body Shop");
        YourReviewActivity review = openNext(main, YourReviewActivity.class);
        until(() -> text(review, "ATTACHED PHOTO") != null);
        ((RatingBar) review.findViewById(R.id.list_item_quote_review_ratingBar)).setRating(5f);
        review.findViewById(R.id.list_item_quote_photo_pager_addImage).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CHOOSE FROM GALLERY");
        // The gallery pick is answered by hand with a JPEG written into the cache dir. The review
        // screen then starts UCropActivity, whose result is handed back.
        Intent pick = shadowOf(review).getNextStartedActivity();
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "after.jpg")))));
        UCropActivity crop = openNext(review, UCropActivity.class);
        returnResult(review, crop);

        // no text: refused before the call
        click(review, "SAVE");
        assertEquals("Tell us about your experience!", alertMessage());
        clickPositive();
        // Without text nothing is sent, and the quote keeps status 3.
        assertEquals(3, quotesOf(userId).get(0).getAsJsonObject().get("status").getAsInt());

        ((EditText) review.findViewById(R.id.list_item_quote_photo_pager_editText)).setText("Like new again");
        click(review, "SAVE");
        until(review::isFinishing);
        JsonObject reviewed = call("GET", "/qapi/1/users/" + userId + "/cars/" + userCarId + "/quotes/" + quoteId).getAsJsonObject("quote");
        assertEquals(10, reviewed.getAsJsonObject("review").get("point").getAsInt());
        assertTrue(reviewed.getAsJsonObject("review").has("car_image_url_1"));
        // Once the review is saved, the WAITING FOR REVIEW label leaves the Quotes tab.
        until(() -> text(main, "WAITING FOR REVIEW") == null);

        ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(0).select();
        until(() -> text(main, "2017 Toyota Camry LE") != null);
        click(main, "2017 Toyota Camry LE");
        MyCarDetailActivity car = openNext(main, MyCarDetailActivity.class);
        until(() -> text(car, "Main Street Body Shop") != null);
        click(car, "Main Street Body Shop");
        ServiceHistoryActivity history = openNext(car, ServiceHistoryActivity.class);
        // The car's service history shows the job as PAID, the card that user() added, and the
        // review text just saved.
        until(() -> text(history, "PAID") != null);
        assertNotNull(text(history, "*4242"));
        assertNotNull(text(history, "Like new again"));
    }

    @Test
    public void readACustomerReviewFromMyCars() throws Exception {
        user(1);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // No quote is made in this test, yet the My Cars tab shows this review. Its detail shows
        // the shop, the service and a rating of 4.
        until(() -> text(main, "The dent is gone") != null);
        click(main, "The dent is gone");
        ReviewDetailActivity detail = openNext(main, ReviewDetailActivity.class);
        until(() -> text(detail, "WORK DETAILS") != null);
        assertNotNull(text(detail, "1420 Main St, Santa Monica"));
        assertNotNull(text(detail, "Dent removal"));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.list_item_quote_review_ratingBar)).getRating(), 0f);
    }

    // ===== preconditions through the server's routes =====

    /** A quote for the user's first car with one photo, brought to the given status by the shop (shop 2, $240). */
    private long quote(String insurance, int status) throws Exception {
        // The quote is filed through the user route with a JPEG written into the cache dir. The
        // user's last quote in the stub list is then taken as the new one.
        call("POST", "/qapi/1/users/" + userId + "/quote", "user_car_id", String.valueOf(userCarId), "location", "[34.0979,-118.3237]",
                "state", "CA", "city", "Los Angeles", "service_type_id", "3", "service_ids", "[6]", "insurance_company", insurance,
                "insurance_claim_no", "", "main_desc", "Dent on the rear door", "car_image_1", jpeg(new File(app.getCacheDir(), "dent.jpg")).getPath());
        JsonArray mine = quotesOf(userId);
        long quoteId = mine.get(mine.size() - 1).getAsJsonObject().get("quote_id").getAsLong();
        // Each status builds on the one before. 1 adds shop 2's estimate of 240. 2 also books shop
        // 2's first free slot for two hours (7200000 ms). 3 also marks the job finished. For
        // example, quote("", 2) estimates and books but does not finish.
        if (status >= 1) post("/stub/quotes/" + quoteId + "/estimate", "shop_id", "2", "price", "240");
        if (status >= 2) {
            long start = call("GET", "/qapi/1/shops/2/schedules/available").getAsJsonArray("schedules").get(0).getAsJsonObject().get("start_at").getAsLong();
            call("POST", "/qapi/1/quotes/" + quoteId + "/schedule", "shop_id", "2", "start_at", String.valueOf(start),
                    "end_at", String.valueOf(start + 7200000L), "type", "1", "title", "2017 Toyota Camry LE", "main_desc", "booked");
        }
        if (status >= 3) post("/stub/quotes/" + quoteId + "/finish");
        return quoteId;
    }

    private JsonObject schedule(long quoteId) throws Exception {
        // Reads through userCarId, so it only finds quotes filed for the first car.
        return call("GET", "/qapi/1/users/" + userId + "/cars/" + userCarId + "/quotes/" + quoteId).getAsJsonObject("quote").getAsJsonObject("schedule");
    }

    /** A signed-in user with the given catalogue cars. */
    private UserVO user(long... carIds) throws Exception {
        // Permissions are granted first, so location and gallery reads succeed when the screens
        // open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserVO user = signedInUser("secret1");
        userId = user.getId();
        for (int i = 0; i < carIds.length; i++) {
            long id = call("POST", "/qapi/1/users/" + userId + "/car", "car_id", String.valueOf(carIds[i]), "vin", "VIN" + carIds[i],
                    "phone_num", "3235550100").getAsJsonObject("user_car").get("user_car_id").getAsLong();
            // Only the first car's id is kept. With no ids, userCarId stays at its default of 0.
            if (i == 0) userCarId = id;
        }
        // Every user gets a card ending 4242, which the booking and history screens show as *4242.
        call("POST", "/qapi/1/users/" + userId + "/card", "card", "{\"number\":\"4242424242424242\",\"exp_month\":\"12\",\"exp_year\":\"2040\",\"cvc\":\"123\"}");
        return user;
    }

    private JsonArray quotesOf(long user) throws Exception {
        JsonArray mine = new JsonArray();
        // The stub list holds every user's quotes, so it is filtered by user_id while keeping its
        // order. Tests take the last element as the newest.
        for (JsonElement quote : call("GET", "/stub/quotes").getAsJsonArray("quotes")) {
            if (quote.getAsJsonObject().get("user_id").getAsLong() == user) mine.add(quote);
        }
        return mine;
    }

    // ===== driving the screens =====

    private MainActivity quotesTab() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The Quotes tab is only selected once both tabs exist. After that, the test waits for its
        // content view to become visible.
        until(() -> ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabCount() == 2);
        ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(1).select();
        until(() -> main.findViewById(R.id.fragment_get_quote_contentsView) != null
                && main.findViewById(R.id.fragment_get_quote_contentsView).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Runs the main looper, its clock going on, until the condition holds; then lets the views lay out. */
    private static void until(BooleanSupplier condition) {
        waitUntil(condition, Duration.ofMillis(100));
        // The extra 50 ms idle after the condition lets layout pass run, so the views found next
        // have been measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView whose text is or starts with the given one. */
    private static TextView text(View view, String text) {
        // Prefix match (the true argument). Unlike PaymentsTest.textView this does no polling of
        // its own; callers wait with until first.
        return shownText(view, text, true);
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or the nearest parent, that listens for clicks around the given text. */
    private static void click(View root, String text) {
        View view = text(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the wheel from the date row, turns it to the second free slot and confirms; returns that slot's start. */
    private long pickSecondSlot(Activity activity) throws Exception {
        // An empty prefix matches whatever the date row shows. Clicking that text opens the wheel
        // dialog.
        click(activity, text(activity.findViewById(R.id.list_item_quote_date_dateText), "").getText().toString());
        until(() -> ShadowDialog.getLatestDialog() != null && firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class, any -> true) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView wheel = firstOf(dialog, WheelView.class, any -> true);
        // The wheel must have more than three rows, laid out with a height, before a scroll
        // distance can be taken from them.
        until(() -> ((ViewGroup) wheel.getChildAt(0)).getChildCount() > 3 && wheel.getChildAt(0).getHeight() > 0);
        // Scrolling by one row's height moves the wheel one step. The label in child 2 of the
        // wheel's content is then read as the chosen slot.
        wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(1).getHeight());
        settle(300);
        String slot = ((TextView) ((ViewGroup) wheel.getChildAt(0)).getChildAt(2)).getText().toString();
        click(dialog, "OK");
        settle(300);
        // Always shop 2's schedule: the second free slot's start, formatted as English month name,
        // day and 12-hour time, must equal the wheel's label.
        long start = call("GET", "/qapi/1/shops/2/schedules/available").getAsJsonArray("schedules").get(1).getAsJsonObject().get("start_at").getAsLong();
        assertEquals(new SimpleDateFormat("MMMM d h:mma", Locale.ENGLISH).format(start), slot);
        return start;
    }

    /** The device's last known place is on Sunset Blvd, and its gallery holds one photo. */
    private void phoneWithAPhotoOnSunsetBlvd() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.0979);
        here.setLongitude(-118.3237);
        // The time is set to now so that the location counts as a fresh last-known fix.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "dent.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A gallery row is inserted first, and jpeg writes an image at the DATA path it was given,
        // so the album has a real file to show.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToNext();
            jpeg(new File(row.getString(0)));
        }
    }

    /** Opens Dent & Body from GET A QUOTE and adds the gallery's first photo, through the guide; the button then asks for the quote. */
    private static ChooseServiceActivity dentAndBodyWithAPhoto(GetAQuoteActivity getAQuote) {
        click(getAQuote, "Dent & Body");
        ChooseServiceActivity choose = openNext(getAQuote, ChooseServiceActivity.class);
        TextView button = choose.findViewById(R.id.activity_dent_removal_addPhotosButton);
        // The button is disabled until the screen is ready. Its first click offers a photo source.
        until(button::isEnabled);
        button.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CHOOSE FROM GALLERY");
        ((ViewPager) choose.findViewById(R.id.activity_dent_removal_guidePager)).setCurrentItem(2);
        click(choose, "I GOT IT");
        AlbumSelectActivity album = openNext(choose, AlbumSelectActivity.class);
        // The album's image list is the first child of the first child of the content view. Its
        // first row is the photo added to the gallery.
        ListView images = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        images.performItemClick(images.getChildAt(0), 0, 0);
        click(album, "Done");
        returnResult(choose, album);
        // Once a photo is attached, the button's label changes to the request-a-quote text, and
        // its next click sends the quote.
        until(() -> button.getText().toString().equals(choose.getString(R.string.activity_dent_removal_request_a_quote_button)));
        return choose;
    }

    /** Adds a vehicle from the My Cars tab through AddVehicleActivity: the make, its model in the given row, the first year and trim. */
    private static void addVehicle(MainActivity main, String make, int modelRow) {
        // Depending on how the My Cars tab is laid out, either the add tile or the add button is
        // shown, so the test waits for one of them.
        until(() -> main.findViewById(R.id.list_item_my_car_add_hori_addView) != null
                || main.findViewById(R.id.fragment_my_cars_addButton).isShown());
        View tile = main.findViewById(R.id.list_item_my_car_add_hori_addView);
        (tile != null ? tile : main.findViewById(R.id.fragment_my_cars_addButton)).performClick();
        AddVehicleActivity add = openNext(main, AddVehicleActivity.class);
        add.findViewById(R.id.activity_add_vehicle_makeChooseView).performClick();
        SelectVehicleMakerActivity makers = openNext(add, SelectVehicleMakerActivity.class);
        until(() -> makers.findViewById(R.id.list_item_select_car_maker_makerLogo) != null);
        ((SearchView) makers.findViewById(R.id.activity_select_vehicle_maker_searchView)).setQuery(make, false);
        settle(300);
        makers.findViewById(R.id.list_item_select_car_maker_makerLogo).performClick();
        // The model, year and trim pickers each open a list; the model takes modelRow, the others
        // their first row.
        pick(add, R.id.activity_add_vehicle_modelChooseView, modelRow);
        pick(add, R.id.activity_add_vehicle_yearChooseView, 0);
        pick(add, R.id.activity_add_vehicle_trimChooseView, 0);
        ((EditText) add.findViewById(R.id.activity_add_vehicle_contactNumberEditText)).setText("5550100");
        add.findViewById(R.id.activity_add_vehicle_addButton).performClick();
        until(add::isFinishing);
        returnResult(main, add);
    }

    private void assertReminders(long start) {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        // Exactly two alarms are expected, 12 h and 3 h before the start, whatever order they were
        // set in. For example, a start of 100000000 ms gives 56800000 and 89200000.
        assertEquals(Arrays.asList(start - 12 * 3600000L, start - 3 * 3600000L), times);
    }

    private static void longClick(Activity activity, String text) {
        View view = text(activity, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
