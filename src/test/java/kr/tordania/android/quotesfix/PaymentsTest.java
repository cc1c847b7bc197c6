/*
 * Drives the card list, add-card, payment-error and adjustment screens under Robolectric, then
 * checks each outcome both on screen and through the server's JSON routes. Every test first builds
 * a Setup, which signs a user in and adds cards, a car and a booked quote through calls made by
 * AppTestBase. Screens are opened from an intent, or taken from the activity that the previous
 * screen started. Each asynchronous step is awaited by polling a condition or by the waiting
 * textView lookup. Results are read back from the server to prove that the screen really sent
 * them: the card list, the quote's charge card and the accepted total.
 */
package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.tordania.android.quotesfix.activities.AddCreditCardActivity;
import kr.tordania.android.quotesfix.activities.AdjustmentActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.PaymentErrorActivity;
import kr.tordania.android.quotesfix.activities.PaymentMethodsActivity;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;

/**
 * Relies on AppTestBase for opening activities, making server calls, waiting on the looper,
 * searching views for text and reading dialogs; the helpers below add only what these tests need.
 */
public class PaymentsTest extends AppTestBase {
    @Test
    public void addsACardFromThePaymentMethodsList() throws Exception {
        Setup setup = new Setup(this);
        PaymentMethodsActivity list = open(PaymentMethodsActivity.class, new Intent());
        // The list loads asynchronously, so the test waits for the ADD CREDIT CARD label first.
        // The click then goes to the label's parent, which is the row that handles clicks.
        await(() -> textView(list, "ADD CREDIT CARD") != null);
        ((View) textView(list, "ADD CREDIT CARD").getParent()).performClick();
        // The list activity stays alive behind the add screen, so its refreshed rows can be
        // checked after the add screen finishes.
        AddCreditCardActivity add = openNext(list, AddCreditCardActivity.class);

        // Each digit is typed as its own key, so the field regroups the sixteen digits into fours
        // with dashes, and the card logo changes while typing.
        EditText number = type(add, R.id.activity_add_credit_card_cardNumberText, "4242424242424242");
        assertEquals("4242-4242-4242-4242", number.getText().toString());
        Drawable logo = ((ImageView) add.findViewById(R.id.activity_add_credit_card_cardLogo)).getDrawable();
        // The logo is a TransitionDrawable, and layer 1 is the image it fades to. The resource id
        // that layer was created from shows which logo the number produced: the Visa image here.
        assertEquals(R.drawable.img_credit_visa, shadowOf(((TransitionDrawable) logo).getDrawable(1)).getCreatedFromResId());
        // The four keys 1240 come back as 12/40. The CVV field keeps only three of the four digits
        // typed, so the fourth key is dropped.
        assertEquals("12/40", type(add, R.id.activity_add_credit_card_cardMMYYText, "1240").getText().toString());
        assertEquals("123", type(add, R.id.activity_add_credit_card_cardCVVText, "1234").getText().toString());
        save(add);

        // Both conditions are needed: the add screen must finish, and the list must reload with
        // the new card's last four digits. Either one alone can hold before the other.
        await(() -> add.isFinishing() && textView(list, "*4242") != null);
        ImageView icon = ((View) textView(list, "*4242").getParent()).findViewById(R.id.list_item_quote_payment_list_leftIcon);
        assertEquals(R.drawable.img_credit_visa, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The server's stored card confirms that the form sent the number, and not just a
        // formatted copy of it.
        assertEquals("4242", setup.cards().get(0).getAsJsonObject().get("last4").getAsString());
    }

    @Test
    public void aBadCardIsRefusedOnItsFieldOrByTheServer() throws Exception {
        Setup setup = new Setup(this);
        AddCreditCardActivity add = open(AddCreditCardActivity.class, new Intent());
        // Thirteen digits are refused on the number field itself when saving.
        EditText number = type(add, R.id.activity_add_credit_card_cardNumberText, "4242424242424");
        save(add);
        assertEquals("Please enter credit card number.", number.getError().toString());
        // One more digit moves the next refusal to the expiry field. The three keys 124 are an
        // incomplete expiry.
        type(add, R.id.activity_add_credit_card_cardNumberText, "4");
        EditText expiry = type(add, R.id.activity_add_credit_card_cardMMYYText, "124");
        save(add);
        assertEquals("Please enter expiry date.", expiry.getError().toString());
        // Appending 0 completes the expiry as 1240, which shows as 12/40, so the two-digit CVV
        // becomes the refused field.
        type(add, R.id.activity_add_credit_card_cardMMYYText, "0");
        EditText cvv = type(add, R.id.activity_add_credit_card_cardCVVText, "12");
        save(add);
        assertEquals("Please enter CVV.", cvv.getError().toString());
        // None of the three field refusals opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // the server's refusals (2001-2012) show its text in the PAYMENT ERROR dialog, and the form stays
        String[][] refused = {{"4242424242424241", "12/40", "123", "Your card number is incorrect."},
                {"4242424242424242", "01/20", "123", "Your card has expired."},
                {"4242424242424242", "12/40", "12a", "Your card's security code is incorrect."}};
        for (String[] card : refused) {
            // The number is cleared, then typed key by key so it is regrouped. Expiry and CVV are
            // set whole, already in their shown form.
            number.setText("");
            type(add, R.id.activity_add_credit_card_cardNumberText, card[0]);
            ((EditText) add.findViewById(R.id.activity_add_credit_card_cardMMYYText)).setText(card[1]);
            ((EditText) add.findViewById(R.id.activity_add_credit_card_cardCVVText)).setText(card[2]);
            // The previous dialog is kept so that the wait only ends on a new AlertDialog, not on
            // the one left from the last round.
            Dialog before = ShadowDialog.getLatestDialog();
            save(add);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
            // dialogText joins the dialog's title and message with a newline, so the title PAYMENT
            // ERROR comes first.
            assertEquals("PAYMENT ERROR\n" + card[3], dialogText(ShadowDialog.getLatestDialog()));
            // The dialog is dismissed so that the next round starts with the form in front again.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After all three refusals the form is still open, and the server holds no card.
        assertTrue(!add.isFinishing() && setup.cards().size() == 0);
    }

    @Test
    public void aLongPressDeletesACard() throws Exception {
        Setup setup = new Setup(this);
        // The card is added through the API before the list opens, so the list's first load
        // already shows it.
        setup.addCard("5555555555554444");
        PaymentMethodsActivity list = open(PaymentMethodsActivity.class, new Intent());
        await(() -> textView(list, "*4444") != null);
        ((View) textView(list, "*4444").getParent()).performLongClick();
        // A long press asks for confirmation before anything is deleted, and the positive button
        // confirms.
        assertEquals("Do you really\nwant to delete this Card?", dialogText(alert()));
        clickPositive();
        // Once the card is gone, only the ADD CREDIT CARD row remains. Waiting for the null result
        // takes textView's full three-second poll on each check.
        await(() -> textView(list, "*4444") == null && textView(list, "ADD CREDIT CARD") != null);
        assertEquals(0, setup.cards().size());
    }

    @Test
    public void aFailedChargeIsPaidAgainFromThePaymentErrorScreen() throws Exception {
        Setup setup = new Setup(this);
        long quoteId = setup.bookedQuote();
        // The fail_charge route marks the booked quote's charge as failed. MainActivity then
        // starts the payment-error screen by itself and finishes.
        post("/stub/quotes/" + quoteId + "/fail_charge");
        MainActivity main = open(MainActivity.class, new Intent());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        PaymentErrorActivity payment = openNext(main, PaymentErrorActivity.class);
        assertTrue(main.isFinishing());

        TextView card = textView(payment, "*4242");
        // The error mark lives in the row container two levels above the card label. It is visible
        // on the card whose charge failed.
        View failedMark = ((View) card.getParent().getParent()).findViewById(R.id.list_item_quote_payment_list_errorTextView);
        assertEquals(View.VISIBLE, failedMark.getVisibility());
        RecyclerView rows = payment.findViewById(R.id.activity_base_payment_recyclerView);
        // The price and shop rows sit at the end of the RecyclerView and may not be laid out yet.
        // Scrolling to the last item makes them findable.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // $100.00 is the estimate that Setup.quoteWithEstimate asked shop 1 to give.
        assertNotNull(textView(payment, "$100.00"));
        assertNotNull(textView(payment, "Sunset Auto Care"));
        TextView payNow = payment.findViewById(R.id.activity_base_payment_bottomButton);
        assertEquals("PAY NOW", payNow.getText().toString());
        ((View) card.getParent()).performClick();
        payNow.performClick();

        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        // A successful payment goes back to MainActivity and finishes the payment screen.
        assertEquals(MainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payment.isFinishing());
        assertEquals("4242", setup.quote(quoteId).getAsJsonObject("charge").getAsJsonObject("card").get("last4").getAsString());
    }

    @Test
    public void anAdjustedEstimateIsRejectedOrAccepted() throws Exception {
        Setup setup = new Setup(this);
        long quoteId = setup.bookedQuote();
        // The adjust route asks for 150 against the booked 100. Opening MainActivity then starts
        // AdjustmentActivity, which shows both prices.
        post("/stub/quotes/" + quoteId + "/adjust", "price", "150");
        MainActivity main = open(MainActivity.class, new Intent());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        AdjustmentActivity adjustment = openNext(main, AdjustmentActivity.class);
        assertNotNull(textView(adjustment, "NEW QUOTE"));
        assertNotNull(textView(adjustment, "$150.00"));
        assertNotNull(textView(adjustment, "PREVIOUS QUOTE"));
        assertNotNull(textView(adjustment, "$100.00"));
        // Rejecting returns to MainActivity, and the accepted total stays at the original 100.00.
        adjustment.findViewById(R.id.activity_adjustment_rejectButton).performClick();
        await(() -> shadowOf(adjustment).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(adjustment).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100.00", setup.acceptedTotal(quoteId));

        // opened with no adjustment in its intent, the screen asks the server for the waiting one
        post("/stub/quotes/" + quoteId + "/adjust", "price", "120");
        AdjustmentActivity second = open(AdjustmentActivity.class, new Intent());
        assertNotNull(textView(second, "$120.00"));
        second.findViewById(R.id.activity_adjustment_acceptButton).performClick();
        // Accepting only finishes this screen; the estimate sheet's total becomes the new 120.00.
        await(() -> second.isFinishing());
        assertEquals("120.00", setup.acceptedTotal(quoteId));
    }

    @Test
    public void acceptingAnAdjustmentThatNeedsACardGoesThroughThePaymentScreen() throws Exception {
        Setup setup = new Setup(this);
        long quoteId = setup.bookedQuote();
        // The card the quote was booked with is deleted and a different card is added. The only
        // card left is then not the one on the booking.
        call("POST", "/qapi/1/users/" + setup.user.getId() + "/card/delete",
                "card_id", setup.cards().get(0).getAsJsonObject().get("card_id").getAsString());
        setup.addCard("5555555555554444");
        post("/stub/quotes/" + quoteId + "/adjust", "price", "150");
        AdjustmentActivity adjustment = open(AdjustmentActivity.class, new Intent());
        assertNotNull(textView(adjustment, "$150.00"));
        adjustment.findViewById(R.id.activity_adjustment_acceptButton).performClick();
        await(() -> shadowOf(adjustment).peekNextStartedActivity() != null);
        // In this state, accepting does not just finish: it opens the payment-error screen to
        // settle the charge.
        PaymentErrorActivity payment = openNext(adjustment, PaymentErrorActivity.class);

        assertNotNull(textView(payment, "*4444"));
        // In this mode the service-type row is absent and the bottom button reads ACCEPT instead
        // of PAY NOW.
        assertNull(textView(payment, "CHOOSE TYPE OF SERVICE"));
        TextView accept = payment.findViewById(R.id.activity_base_payment_bottomButton);
        assertEquals("ACCEPT", accept.getText().toString());
        accept.performClick();
        await(() -> payment.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals("150.00", setup.acceptedTotal(quoteId));
        // The quote is charged to the newly added card, so its last four digits are 4444.
        assertEquals("4444", setup.quote(quoteId).getAsJsonObject("charge").getAsJsonObject("card").get("last4").getAsString());
    }

    // ===== helpers =====

    /** Runs the main looper, its clock moving on, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Uses the same AppTestBase.waitUntil with a 100 ms step as QuotesTest.until, but without
        // the extra idle afterwards.
        waitUntil(condition, Duration.ofMillis(100));
    }

    /** The shown TextView whose text is exactly the given one, waiting for it a while; null if none comes. */
    static TextView textView(Activity activity, String text) {
        // A three-second wall-clock deadline. Each pass searches the whole window for an exact
        // match, which is the false argument. It then moves the main looper's clock by 100 ms so
        // that posted work and delays can run. A missing view is only reported after the full
        // deadline.
        long end = System.currentTimeMillis() + 3000;
        do {
            TextView found = shownText(activity.getWindow().getDecorView(), text, false);
            if (found != null) return found;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Types into a field one key at a time, as a user does. */
    private static EditText type(Activity activity, int id, String keys) {
        EditText field = activity.findViewById(id);
        // append is called once per character, so the field sees each key as a separate edit, as
        // it would from a keyboard.
        for (char key : keys.toCharArray()) field.append(String.valueOf(key));
        return field;
    }

    /**
     * Saving is a toolbar menu item, not a view with a click listener, so it is fired by its item
     * id through the toolbar's menu.
     */
    private static void save(AddCreditCardActivity add) {
        ((Toolbar) add.findViewById(R.id.include_toolbar)).getMenu()
                .performIdentifierAction(R.id.activity_add_credit_card_menu_save, 0);
    }

    /** Preconditions set up over the server's routes: a signed-in user, their cards, car and a booked quote. */
    static final class Setup {
        /**
         * Kept so that the Setup methods can make server calls through the test's call and post.
         */
        private final AppTestBase test;
        /**
         * Tests read its id to build user-scoped routes themselves.
         */
        final UserVO user;

        /**
         * The user is signed in here, once, so every other method can rely on user being set.
         */
        Setup(AppTestBase test) throws Exception {
            this.test = test;
            user = test.signedInUser("secret1");
        }

        /**
         * The card goes in as a JSON string field, with a fixed expiry of 12/2040 and CVC 123.
         */
        void addCard(String number) throws Exception {
            test.call("POST", "/qapi/1/users/" + user.getId() + "/card", "card",
                    "{\"number\":\"" + number + "\",\"exp_month\":\"12\",\"exp_year\":\"2040\",\"cvc\":\"123\"}");
        }

        /**
         * The cards are in the first payments entry. Tests read index 0 only where a single card
         * exists.
         */
        JsonArray cards() throws Exception {
            return test.call("GET", "/qapi/1/users/" + user.getId() + "/payments").getAsJsonArray("payments")
                    .get(0).getAsJsonObject().getAsJsonArray("cards");
        }

        /**
         * Returns user_car_id, the user's own car entry, not the catalogue car_id that was passed
         * in.
         */
        long addCar(long carId) throws Exception {
            return test.call("POST", "/qapi/1/users/" + user.getId() + "/car", "car_id", String.valueOf(carId), "vin", "VIN" + carId,
                    "phone_num", "3235550199").getAsJsonObject("user_car").get("user_car_id").getAsLong();
        }

        /** A quote for the car with shop 1's estimate of $100 (status 1). */
        long quoteWithEstimate(long userCarId) throws Exception {
            // The create call's reply is not used. The quote is then found by scanning every quote
            // in the stub list for this user's id.
            test.call("POST", "/qapi/1/users/" + user.getId() + "/quote", "user_car_id", String.valueOf(userCarId),
                    "location", "[34.09,-118.33]", "service_type_id", "1", "service_ids", "[1]", "main_desc", "Oil");
            long quoteId = 0;
            for (Object quote : quotes()) {
                JsonObject json = (JsonObject) quote;
                // The last match wins, so if the user has several quotes, the one listed last is
                // taken. If none matches, quoteId stays 0.
                if (json.get("user_id").getAsLong() == user.getId()) quoteId = json.get("quote_id").getAsLong();
            }
            // Shop 1 answers with 100, which the screens show as $100.00 and the estimate sheet as
            // 100.00.
            test.post("/stub/quotes/" + quoteId + "/estimate", "shop_id", "1", "price", "100");
            return quoteId;
        }

        private JsonArray quotes() throws Exception {
            return test.call("GET", "/stub/quotes").getAsJsonArray("quotes");
        }

        /** A quote booked at shop 1's first free slot, paid with a new Visa card ending 4242. */
        long bookedQuote() throws Exception {
            // The card is added first because the booking below takes its card_id from
            // cards().get(0).
            addCard("4242424242424242");
            long quoteId = quoteWithEstimate(addCar(1));
            // The booking uses the first free slot's own start and end values, as returned by the
            // server.
            JsonObject slot = test.call("GET", "/qapi/1/shops/1/schedules/available").getAsJsonArray("schedules").get(0).getAsJsonObject();
            test.call("POST", "/qapi/1/quotes/" + quoteId + "/schedule", "shop_id", "1", "type", "1", "title", "Camry",
                    "main_desc", "", "status", "1", "start_at", slot.get("start_at").getAsString(),
                    "end_at", slot.get("end_at").getAsString(), "payment_type", "0",
                    "card_id", cards().get(0).getAsJsonObject().get("card_id").getAsString());
            return quoteId;
        }

        /**
         * The user route needs the quote's user_car_id, so it is looked up in the stub list first.
         */
        JsonObject quote(long quoteId) throws Exception {
            for (Object quote : quotes()) {
                JsonObject json = (JsonObject) quote;
                if (json.get("quote_id").getAsLong() == quoteId) {
                    return test.call("GET", "/qapi/1/users/" + user.getId() + "/cars/" + json.get("user_car_id").getAsLong()
                            + "/quotes/" + quoteId).getAsJsonObject("quote");
                }
            }
            // An id that is not in the stub list fails the test here, instead of returning null.
            throw new AssertionError("no quote " + quoteId);
        }

        String acceptedTotal(long quoteId) throws Exception {
            // The first estimate sheet's formatted total: 100.00 after booking, 150.00 or 120.00
            // after an adjustment is accepted.
            return quote(quoteId).getAsJsonArray("estimate_sheets").get(0).getAsJsonObject().get("total_price_str").getAsString();
        }
    }
}
