/*
 * Lists the user's saved cards fetched from the server, lets the user pick one, and, when the
 * screen was opened with a quote, books an appointment charged to that card. initContent reads the
 * quote and time window from the intent, installs the adapter and starts reloadPaymentMethods,
 * which rebuilds a flat item list of title strings, PaymentType card rows and a trailing
 * AddPaymentType row. The adapter binds those rows by view type and keeps one card checked at a
 * time, and each refresh event on the bus repeats the reload. The bottom button's listener takes
 * the checked card, asks for confirmation, sends the schedule request and, on success, sets two
 * reminders and hands the car id back to the caller.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Payment;
import kr.tordania.android.quotesfix.infrastructure.objects.type.AddPaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CardVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PaymentVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.alarm.AlarmUtils;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class PaymentMethodsActivity extends BasePaymentActivity {

    /**
     * Null when the screen is opened without EXTRA_KEY_QUOTE; the screen then only manages cards,
     * with no booking button, no selection indicator and no notice text.
     */
    private QuotesVO quote;
    /**
     * Defaults to 0 when the extra is absent. It is sent unchanged in the schedule request and is
     * the reference time for both reminders.
     */
    private long startAt;
    /**
     * Defaults to 0 when the extra is absent, and is forwarded unchanged as the end of the booked
     * slot.
     */
    private long endAt;
    /**
     * Null if the extra is missing; it is passed as-is as the last argument of the schedule
     * request.
     */
    private String additionalServices;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        quote = getIntent().getParcelableExtra("EXTRA_KEY_QUOTE");
        startAt = getIntent().getLongExtra("EXTRA_KEY_START_AT", 0);
        endAt = getIntent().getLongExtra("EXTRA_KEY_END_AT", 0);
        additionalServices = getIntent().getStringExtra("EXTRA_KEY_ADDITIONAL_SERVICES");
        setToolbarTitle("PAYMENT METHODS");
        // The booking button only exists when a quote was passed, which is why
        // confirmClickListener can read quote without a null check.
        if (quote != null) setBottomButton("MAKE AN APPOINTMENT", confirmClickListener);
        // The adapter is installed before the request starts, so the later setItems call fills a
        // list that is already on screen.
        setAdapter(paymentAdapter);
        reloadPaymentMethods();
    }

    @Override
    protected void reloadPaymentMethods() {
        // This reloads the whole list from the server. It runs at start and
        // again on every refresh event.
        apiService.getPayments(app.getUserSession().getUser().getId()).enqueue(new BaseCallback<QnfApi.PaymentsResponse>() {
            @Override
            protected void onSuccess(QnfApi.PaymentsResponse result) {
                // The list mixes String title rows with PaymentType and AddPaymentType rows, and
                // onBindViewHolder casts each item according to its view type.
                List<Object> list = new ArrayList<>();
                List<PaymentVO> payments = new ArrayList<>();
                for (Payment payment : result.payments) payments.add(new PaymentVO(payment));
                if (payments.size() != 0) {
                    for (PaymentVO payment : payments) {
                        if (payment.getCardVOList() != null) {
                            List<CardVO> cardVOList = payment.getCardVOList();
                            for (CardVO cardVO : cardVOList) {
                                // A title row goes in just before the first card of each payment
                                // whose card list is non-null, so a payment with an empty or null
                                // list adds no header.
                                if (cardVOList.indexOf(cardVO) == 0) list.add("PAYMENT METHODS");
                                PaymentType paymentType = new PaymentType();
                                paymentType.setType(payment.getType());
                                paymentType.setCard_id(cardVO.getCard_id());
                                paymentType.setBrand(cardVO.getBrand());
                                paymentType.setLast4CardNumber(cardVO.getLast4());
                                // A card starts checked only when its id equals its payment's
                                // default id. For example, with cards A and B and default B, A is
                                // unchecked and B is checked.
                                if (cardVO.getCard_id().equals(payment.getDefault())) {
                                    paymentType.setChecked(true);
                                } else {
                                    paymentType.setChecked(false);
                                }
                                list.add(paymentType);
                            }
                        }
                    }
                }
                Logger.error(screenName, "result = ");
                // The add section is appended even when the server returns no payments, so an
                // empty result shows just this title and the add row.
                list.add("ADD PAYMENT METHOD");
                list.add(new AddPaymentType());
                // The whole list is replaced on each reload, so any selection the user made is
                // reset to the server's defaults.
                paymentAdapter.setItems(list);
            }
        });
    }

    /**
     * Each EmptyOption event posted on the bus reloads the card list from the server.
     */
    @Subscribe
    public void onCardRefresh(DialogModels.EmptyOption option) {
        Logger.error(screenName, "EventBus onCardRefresh");
        reloadPaymentMethods();
    }

    private QuoteAdapter paymentAdapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Types 0, 8 and 9 are the title, card and add rows built in reloadPaymentMethods. Any other
            // type gets only the base binding.
            switch (getItemViewType(position)) {
                // section title row
                case 0:
                    final TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    // Type 0 rows come from the String titles added in reloadPaymentMethods, so
                    // the item is read back as a String.
                    String title = (String) paymentAdapter.getItems().get(position);
                    if (!TextUtils.isEmpty(title)) titleViewHolder.titleText.setText(title);
                    break;
                // saved card row
                case 8:
                    final PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
                    final PaymentType paymentType = (PaymentType) paymentAdapter.getItems().get(position);
                    paymentViewHolder.leftIcon.setImageDrawable(AddCreditCardActivity.getCardIcon(PaymentMethodsActivity.this,
                            paymentType.getBrand()));
                    paymentViewHolder.cardText.setText("*" + paymentType.getLast4CardNumber());
                    // The selection indicator is shown only in booking mode; without a quote it is
                    // hidden.
                    if (quote != null) {
                        paymentViewHolder.rightIcon.setVisibility(View.VISIBLE);
                        paymentViewHolder.rightIcon.setSelected(((PaymentType) getItems().get(position)).isChecked());
                    } else {
                        paymentViewHolder.rightIcon.setVisibility(View.GONE);
                    }
                    // A tap marks only the card at the position captured at bind time and clears
                    // every other PaymentType, then redraws all rows so the indicators match. For
                    // example, tapping the second card unchecks the first.
                    paymentViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.error(screenName, "PAYMENT_TYPE");
                            for (int i = 0; i < getItems().size(); i++) {
                                if (getItems().get(i) instanceof PaymentType) {
                                    if (i == position) {
                                        ((PaymentType) getItems().get(i)).setChecked(true);
                                    } else {
                                        ((PaymentType) getItems().get(i)).setChecked(false);
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // A long press asks to delete this card through the base class. Returning
                    // false leaves the long press unconsumed.
                    paymentViewHolder.itemButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            confirmDeleteCard(paymentType);
                            return false;
                        }
                    });
                    break;
                // "add payment method" row
                case 9:
                    final AddPaymentViewHolder addPaymentViewHolder = (AddPaymentViewHolder) holder;
                    AddPaymentType addPaymentType = (AddPaymentType) paymentAdapter.getItems()
                            .get(position);
                    // The notice that the card is not charged yet is shown only in booking mode.
                    if (quote != null) {
                        addPaymentViewHolder.messageText.setVisibility(View.VISIBLE);
                        addPaymentViewHolder.messageText.setText("Your payment method will not be charged at this time. If the repair work is successfully completed, your payment method will be charged.");
                    } else {
                        addPaymentViewHolder.messageText.setVisibility(View.GONE);
                    }
                    // Opens the card entry screen; this screen's list only changes when it is
                    // reloaded.
                    addPaymentViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.error(screenName, "ADD_PAYMENT_TYPE");
                            Intent intent = new Intent(PaymentMethodsActivity.this,
                                    AddCreditCardActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Installed only when a quote was passed, so every use of quote inside this listener relies on
     * that check in initContent.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PaymentType paymentType = getSelectedPaymentType(paymentAdapter);
            // With no card selected, nothing is sent and the add-a-payment-method prompt opens.
            if (paymentType == null) {
                showAddPaymentMethodDialog();
                Logger.error(screenName, "card not select");
            } else {
                Logger.error(screenName, "card ok");
                // The request is sent only from the OK button of this confirmation dialog; CANCEL
                // just dismisses it.
                new TintedAlertDialog.Builder(PaymentMethodsActivity.this)
                        .setTitle("Do you want to make an appointment?")
                        .setMessage("See you at the shop mate!")
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The progress dialog stays up until the request succeeds or
                                // fails, and each path closes it.
                                final UploadDialog uploadDialog = new UploadDialog(PaymentMethodsActivity.this);
                                uploadDialog.showUploading();
                                // The user's email and the car's VIN are joined with a comma into
                                // one argument, and the chosen card's type and id identify the
                                // payment method.
                                apiService.createScheduleWithPayment(quote.getQuotesId(),
                                        quote.getEstimateSheetVO().getShop_id(),
                                        1,
                                        app.getUserSession().getUser().getEmail()
                                                + ","
                                                + quote.getCarVO().getVinNumber(),
                                        quote.getCarVO().getTitle(),
                                        quote.getStatus(),
                                        startAt,
                                        endAt,
                                        paymentType.getType(),
                                        paymentType.getCard_id(),
                                        additionalServices
                                ).enqueue(new BaseCallback<QnfApi.ScheduleResponse>() {
                                    @Override
                                    protected void onSuccess(QnfApi.ScheduleResponse result) {
                                        // The done state is shown for 1000 ms before the dialog
                                        // closes and the screen finishes.
                                        uploadDialog.showDone();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadDialog.close();
                                                // Two reminders are set before the appointment, both
                                                // keyed by the quote id and counted from startAt.
                                                AlarmUtils.getInstance().
                                                        scheduleTwelveHourAlarm(app.getApplicationContext(),
                                                                quote.getQuotesId(),
                                                                startAt);
                                                AlarmUtils.getInstance().
                                                        scheduleThreeHourAlarm(app.getApplicationContext(),
                                                                quote.getQuotesId(),
                                                                startAt);
                                                Intent intent = new Intent();
                                                intent.putExtra("PAGE_CHANGE_USER_CAR_ID",
                                                        quote.getCarVO().getUserCarId());
                                                // RESULT_OK carries the quote's user car id back to
                                                // the caller under PAGE_CHANGE_USER_CAR_ID.
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }.setErrorListener(new BaseCallback.ErrorListener() {
                                    // A QnfError shows the generic appointment error, while a
                                    // server message is shown as a payment error. Both paths close
                                    // the progress dialog first.
                                    @Override
                                    public void onError(QnfApi.QnfError error) {
                                        uploadDialog.close();
                                        showAppointmentError();
                                    }
                                }).setMessageListener(new BaseCallback.MessageListener() {
                                            @Override
                                            public void onMessage(String message) {
                                                uploadDialog.close();
                                                showPaymentError(message);
                                            }
                                        }
                                ));

                            }
                        })
                        .setPositiveText("OK")
                        .setPositiveColor(ContextCompat.getColor(PaymentMethodsActivity.this, R.color.greenBlue))
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeText("CANCEL")
                        .setNegativeColor(ContextCompat.getColor(PaymentMethodsActivity.this, R.color.greenBlue))
                        .build();
            }
        }
    };
}
