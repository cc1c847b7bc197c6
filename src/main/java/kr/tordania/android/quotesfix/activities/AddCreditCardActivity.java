/*
 * Collects a credit card's number, expiry and CVV, keeps each field formatted while typing, and
 * sends the card to the backend for the session user. Text watchers rebuild the number as
 * dash-separated groups of four and the expiry as MM/YY through extractDigits, insertSeparators
 * and isFormatted, and swap the brand logo once enough digits are in. Tapping the toolbar menu
 * validates the fields, builds a JSON card object and calls addCard behind an upload dialog.
 * Success closes the screen after a one-second done state and posts an event on the bus, while
 * failures close the dialog and show an error dialog.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stripe.android.model.Card;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditCardActivity extends BaseActivity {

    // UI References
    private Toolbar toolbar;
    private TextView titleText;

    /**
     * Starts with the layout's image. updateCardLogo cross-fades it to a brand icon, and clearing
     * the number resets it to the empty card image.
     */
    private ImageView cardLogo;

    private TextView cardNumberText;
    private TextView cardExpiryText;
    private TextView cardCvvText;

    // Functions
    public static Drawable getCardIcon(Context context, String name) {

        // Maps a brand name, as read from Stripe's Card.getType(), to its logo, with the
        // empty-card image for any other string. name must be non-null because equals is called on
        // it, and matching is exact and case-sensitive, so "VISA" gets the empty image.
        int drawableResId = R.drawable.img_credit_empty;

        if (name.equals("American Express")) {
            drawableResId = R.drawable.img_credit_ae;
        } else if (name.equals("Discover")) {
            drawableResId = R.drawable.img_credit_discover;
        } else if (name.equals("JCB")) {
            drawableResId = R.drawable.img_credit_jcb;
        } else if (name.equals("Diners Club")) {
            drawableResId = R.drawable.img_credit_dinersclub;
        } else if (name.equals("Visa")) {
            drawableResId = R.drawable.img_credit_visa;
        } else if (name.equals("MasterCard")) {
            drawableResId = R.drawable.img_credit_master;
        }

        return ContextCompat.getDrawable(context, drawableResId);
    }

    //***********************************************************************************************
    // Overridden Methods
    //***********************************************************************************************
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        findViews();

        // Must follow findViews(), which fills the view fields used here and in
        // addTextWatchers().
        initialize();

        addTextWatchers();
    }

    //***********************************************************************************************
    // Private Methods
    //***********************************************************************************************
    private void findViews() {

        // Binds the view fields. Everything after it in onCreate dereferences them.
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleText = (TextView) findViewById(R.id.include_toolbar_title);

        cardLogo = (ImageView) findViewById(R.id.activity_add_credit_card_cardLogo);

        cardNumberText = (TextView) findViewById(R.id.activity_add_credit_card_cardNumberText);
        cardExpiryText = (TextView) findViewById(R.id.activity_add_credit_card_cardMMYYText);
        cardCvvText = (TextView) findViewById(R.id.activity_add_credit_card_cardCVVText);
    }

    private void initialize() {

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        toolbar.inflateMenu(R.menu.activity_add_creadit_card_menu);
        titleText.setText("ADD CREDIT CARD");

        // The listener never checks which item was tapped, so any menu item submits. Every path
        // returns true to mark the click handled, including validation failures that only set a
        // field error.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Get card number digits
                final String cardNumberString;
                // Dashes and spaces are stripped, so "4242-4242-4242-4242" becomes 16 digits. The
                // number watcher already caps the field at 16 digits, so only the lower bound of
                // 14 is checked here.
                String tempCardNumberString = cardNumberText.getText().toString().replace('-', ' ').replaceAll(" ", "");
                if (tempCardNumberString.length() < 14) {

                    cardNumberText.setError("Please enter credit card number.");
                    return true;
                }
                cardNumberString = tempCardNumberString;

                // Get exp date digits
                final String mmString;
                final String yyString;
                // "12/27" becomes "1227". Exactly four digits are required, cut into month "12"
                // and year "27", and sent as exp_month "12" and exp_year "2027".
                String tempExpiryDateString = cardExpiryText.getText().toString().replace('/', ' ').replaceAll(" ", "");
                Logger.error("AddCreditCardActivity", "dateText = " + tempExpiryDateString);
                if (tempExpiryDateString.length() != 4) {

                    cardExpiryText.setError("Please enter expiry date.");
                    return true;
                }

                mmString = tempExpiryDateString.substring(0, 2);
                yyString = tempExpiryDateString.substring(2, 4);

                // Get CVV digits
                final String cardCvvString;
                String tempCvcString = cardCvvText.getText().toString();
                // The CVV watcher deletes anything past three characters, so this check in
                // practice rejects only shorter input.
                if (tempCvcString.length() != 3) {

                    cardCvvText.setError("Please enter CVV.");
                    return true;
                }
                cardCvvString = tempCvcString;

                JSONObject cardJsonObject = new JSONObject();
                try {

                    cardJsonObject.put("number", cardNumberString);
                    cardJsonObject.put("exp_month", mmString);
                    cardJsonObject.put("exp_year", "20" + yyString);
                    cardJsonObject.put("cvc", cardCvvString);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final UploadDialog uploadDialog = new UploadDialog(AddCreditCardActivity.this);
                uploadDialog.showUploading();

                apiService.addCard(app.getUserSession().getUser().getId(), 0, String.valueOf(cardJsonObject)).enqueue(new BaseCallback<QnfApi.CardAddResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.CardAddResponse data) {

                        uploadDialog.showDone();

                        // Keep the done state visible briefly before closing
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                uploadDialog.close();
                                eventBus.post(new DialogModels.EmptyOption());

                                finish();
                            }
                        }, 1000);
                    }
                }.setErrorListener(new BaseCallback.ErrorListener() {
                    // Both failure paths close the upload dialog before reporting. An error object
                    // gets the fixed registration text, while a message string is shown as-is in
                    // the payment error dialog.
                    @Override
                    public void onError(QnfApi.QnfError error) {

                        uploadDialog.close();
                        showRegistrationError();
                    }
                }).setMessageListener(new BaseCallback.MessageListener() {
                    @Override
                    public void onMessage(String message) {

                        uploadDialog.close();
                        showPaymentError(message);
                    }
                }));

                return true;
            }
        });
    }

    /**
     * Builds a Stripe Card from the number alone to read its brand. The image currently in
     * cardLogo becomes the first layer of a 300 ms cross-fade to that brand's icon.
     */
    private void updateCardLogo() {

        Card cardInfo = new Card(cardNumberText.getText().toString(), null, null, null);
        Logger.error("AddCreditCardActivity", "card.getType() = " + cardInfo.getType());

        Drawable[] drawables = {cardLogo.getDrawable(), getCardIcon(this, cardInfo.getType())};
        TransitionDrawable crossFader = new TransitionDrawable(drawables);

        cardLogo.setImageDrawable(crossFader);

        crossFader.startTransition(300);
    }

    private void addTextWatchers() {
        cardNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // The text is rewritten only when it breaks the pattern, because replace()
                // re-enters this watcher and the rebuilt text then passes isFormatted, ending the
                // recursion. Typing a fifth digit into "1234" gives "12345", whose index 4 is not
                // '-', so it is rebuilt as "1234-5".
                if (!isFormatted(s, 19, 5, '-')) {

                    s.replace(0, s.length(), insertSeparators(extractDigits(s, 16), 4, '-'));
                }

                // Length 17 is 14 digits plus three dashes, the minimum the submit check accepts,
                // so the brand is detected as soon as the number can be valid.
                if (s.length() == 17) {
                    updateCardLogo();
                }

                // Clearing the field resets the logo straight to the empty image, with no fade.
                if (s.length() == 0) {

                    cardLogo.setImageDrawable(ContextCompat.getDrawable(AddCreditCardActivity.this, R.drawable.img_credit_empty));
                }
            }
        });

        cardExpiryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Same scheme for MM/YY: "12" stays as typed, a third digit turns "123" into
                // "12/3", and digits past four are dropped by extractDigits.
                if (!isFormatted(s, 5, 3, '/')) {

                    s.replace(0, s.length(), insertSeparators(extractDigits(s, 4), 2, '/'));
                }
            }
        });

        cardCvvText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Trims to three characters. The delete re-enters this watcher, which then sees
                // length 3 and stops; it does not filter non-digits.
                if (s.length() > 3) {

                    s.delete(3, s.length());
                }
            }
        });
    }

    /**
     * Position index must hold separator when index+1 is a multiple of sepInterval, and a digit
     * everywhere else, within maxLength. For (19, 5, '-') that means dashes at indices 4, 9 and
     * 14, and for (5, 3, '/') a slash at index 2. Partial input such as "1234" or "1234-" passes,
     * as does empty text.
     */
    private boolean isFormatted(Editable digits, int maxLength, int sepInterval, char separator) {

        boolean isFormatted = digits.length() <= maxLength;
        for (int index = 0; index < digits.length(); index++) {

            if (index > 0 && (index + 1) % sepInterval == 0) {

                isFormatted &= separator == digits.charAt(index);
            } else {

                isFormatted &= Character.isDigit(digits.charAt(index));
            }
        }

        return isFormatted;
    }

    /**
     * Slots left as '\0' by extractDigits are skipped. A separator follows each digit in a slot
     * whose 1-based position is a multiple of sepInterval, except the array's last slot, so a full
     * number has no trailing separator. With 16 slots and interval 4, twelve digits give
     * "1234-5678-9012-" and sixteen give "1234-5678-9012-3456".
     */
    private String insertSeparators(char[] digits, int sepInterval, char separator) {

        StringBuilder separated = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {

            if (digits[i] != 0) {

                separated.append(digits[i]);

                if (i > 0 && i < (digits.length - 1) && (i + 1) % sepInterval == 0) {

                    separated.append(separator);
                }
            }
        }

        return separated.toString();
    }

    /**
     * Copies the digits of s in order into exactly maxLength slots, skipping separators and any
     * other character. Digits past maxLength are dropped, and unused slots keep the default '\0'.
     * Pasting "4242 4242 4242 4242 99" keeps only the first sixteen digits.
     */
    private char[] extractDigits(Editable s, int maxLength) {

        char[] digits = new char[maxLength];

        int strIndex = 0;
        int digitIndex = 0;

        while (strIndex < s.length() && digitIndex < maxLength) {

            char c = s.charAt(strIndex);

            if (Character.isDigit(c)) {

                digits[digitIndex] = c;
                digitIndex++;
            }

            strIndex++;
        }

        return digits;
    }

    /**
     * Uses the inherited error dialog with a fixed message, for failures that carry no server
     * text.
     */
    private void showRegistrationError() {
        showErrorDialog("Can't register your credit card. Please try again.");
    }

    /**
     * Builds a tinted alert around the given message. The OK button only dismisses it, and nothing
     * here clears the fields, so the form stays filled for another try.
     */
    public void showPaymentError(String message) {

        Logger.error("AddCreditCardActivity", "showPaymentErrorDialog");

        new TintedAlertDialog.Builder(this)
                .setTitle("PAYMENT ERROR")
                .setMessage(message)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveText("OK")
                .setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue))
                .build();
    }
}
