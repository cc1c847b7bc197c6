/*
 * Shows a quote adjustment as the new estimate sheet above the previous one, and lets the user
 * accept or reject it. The adjustment comes from the EXTRA_ADJUSTMENT intent extra or, if that is
 * absent, from a getAdjustment request for the signed-in user. showAdjustment flattens it into a
 * mixed list of section titles, totals and service items, and the subclassed QuoteAdapter binds
 * that list by view type. Accepting or rejecting posts a decision through adjustEstimateSheet.
 * Success returns to MainActivity, and error 2014 opens PaymentErrorActivity. Two Otto @Subscribe
 * handlers respond to payment-failure and cancel events by fetching fresh data and opening a
 * screen in a new task.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.AdjustmentVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PaymentFailVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

import retrofit2.Call;

public class AdjustmentActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;

    private RecyclerView recyclerView;
    private TextView acceptButton;
    private TextView rejectButton;

    /**
     * Runs the base binding first, then fills each holder from adapter.getItems() at the same
     * position. The casts depend on the list holding a String for type 0, a ServiceItemType for
     * type 1 and an OverallPriceType for type 5, which is how showAdjustment builds it.
     */
    private QuoteAdapter adapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // 0: section title, 1: service item, 5: overall price
            switch (getItemViewType(position)) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    String titleText = (String) adapter.getItems().get(position);
                    // An empty title leaves the holder's current text in place.
                    if (!TextUtils.isEmpty(titleText)) {
                        titleViewHolder.titleText.setText(titleText);
                    }
                    break;
                case 1:
                    SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
                    ServiceItemType serviceItemType = (ServiceItemType) adapter.getItems().get(position);
                    if (serviceItemType != null) {
                        selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(AdjustmentActivity.this, R.drawable.ic_list_service));
                        selectViewHolder.rightIcon.setVisibility(View.GONE);
                        selectViewHolder.rightText.setVisibility(View.VISIBLE);
                        // Adds the "$" sign to the stored price; for example, a price string of
                        // "120.00" shows as "$120.00".
                        selectViewHolder.rightText.setText("$" + serviceItemType.getPrice());
                        // Types 0 and 1 both use warm grey. Any other type keeps whatever colour
                        // the base binding left.
                        switch (serviceItemType.getType()) {
                            case 0:
                                selectViewHolder.rightText.setTextColor(ContextCompat.getColor(AdjustmentActivity.this, R.color.warm_grey));
                                break;
                            case 1:
                                selectViewHolder.rightText.setTextColor(ContextCompat.getColor(AdjustmentActivity.this, R.color.warm_grey));
                                break;
                        }
                        selectViewHolder.titleText.setText(serviceItemType.getName());
                        // A null or empty description hides the subtitle. Setting the visibility
                        // on both branches keeps a reused row from showing an earlier description.
                        if (serviceItemType.getDescription() != null && !serviceItemType.getDescription().equals("")) {
                            selectViewHolder.subtitleText.setVisibility(View.VISIBLE);
                            selectViewHolder.subtitleText.setText(serviceItemType.getDescription());
                        } else {
                            selectViewHolder.subtitleText.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 5:
                    OverallPriceViewHolder overallPriceViewHolder = (OverallPriceViewHolder) holder;
                    OverallPriceType overallPriceItem = (OverallPriceType) adapter.getItems().get(position);
                    // The price string already includes "$", which showAdjustment adds, so it is
                    // shown as is.
                    overallPriceViewHolder.priceText.setText(overallPriceItem.getPrice());
                    // In showAdjustment, type 0 is the new quote's total, shown in greenBlue, and
                    // type 1 is the previous total, shown in warm grey.
                    switch (overallPriceItem.getType()) {
                        case 0:
                            overallPriceViewHolder.priceText.setTextColor(ContextCompat.getColor(AdjustmentActivity.this, R.color.greenBlue));
                            break;
                        case 1:
                            overallPriceViewHolder.priceText.setTextColor(ContextCompat.getColor(AdjustmentActivity.this, R.color.warm_grey));
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Null until it is read from the extra or loaded. While it is null, the accept and reject
     * buttons ignore taps.
     */
    private AdjustmentVO adjustment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjustment);

        initViews();

        adjustment = getIntent().getParcelableExtra("EXTRA_ADJUSTMENT");

        if (adjustment != null) {
            showAdjustment(adjustment);
        } else {
            // Without the extra, the list stays empty and the buttons do nothing until the request
            // returns an adjustment.
            loadAdjustment();
        }
    }

    // Sets up the toolbar, the list and the accept/reject buttons.
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);
        titleView.setText("QUOTE ADJUSTMENT REQUEST");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.blank_menu);


        recyclerView = (RecyclerView) findViewById(R.id.activity_adjustment_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        acceptButton = (TextView) findViewById(R.id.activity_adjustment_acceptButton);
        rejectButton = (TextView) findViewById(R.id.activity_adjustment_rejectButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adjustment != null) {
                    submitDecision(adjustment, true);
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adjustment != null) {
                    submitDecision(adjustment, false);
                }
            }
        });
    }

    // Loads the pending adjustment from the server.
    private void loadAdjustment() {
        apiService.getAdjustment(app.getUserSession().getUser().getId())
                .enqueue(new BaseCallback<QnfApi.AdjustmentResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.AdjustmentResponse response) {
                        Logger.warning("AdjustmentActivity", "adjustmentResponse = " + response.adjustment);
                        // A response without an adjustment leaves the screen empty and the field
                        // null.
                        if (response.adjustment != null) {
                            adjustment = new AdjustmentVO(response.adjustment);
                            showAdjustment(adjustment);
                        }
                    }
                });
    }

    /**
     * The list order is: "NEW QUOTE", new total, new entries, "PREVIOUS QUOTE", previous total,
     * previous entries. With one entry in each sheet that makes 6 items, and they replace the
     * adapter's whole list.
     */
    private void showAdjustment(AdjustmentVO adjustmentVO) {
        ArrayList<Object> objects = new ArrayList<>();

        objects.add("NEW QUOTE");
        OverallPriceType overallPriceType = new OverallPriceType();
        overallPriceType.setType(0);
        overallPriceType.setPrice("$" + adjustmentVO.getEstimateSheetVO().getTotal_price_str());
        objects.add(overallPriceType);
        for (EntryVO e : adjustmentVO.getEstimateSheetVO().getEntries()) {
            ServiceItemType serviceItemType = new ServiceItemType();
            // Entries from both sheets use type 0, so every service row's price is drawn in the
            // same grey.
            serviceItemType.setType(0);
            serviceItemType.setName(e.getService_type_string());
            serviceItemType.setDescription(e.getMain_desc());
            serviceItemType.setPrice(e.getPrice_str());
            objects.add(serviceItemType);
        }

        objects.add("PREVIOUS QUOTE");
        OverallPriceType overallPriceTypePrev = new OverallPriceType();
        overallPriceTypePrev.setType(1);
        overallPriceTypePrev.setPrice("$" + adjustmentVO.getEstimateSheetPrevVO().getTotal_price_str());
        objects.add(overallPriceTypePrev);
        for (EntryVO e : adjustmentVO.getEstimateSheetPrevVO().getEntries()) {
            ServiceItemType serviceItemType = new ServiceItemType();
            serviceItemType.setType(0);
            serviceItemType.setName(e.getService_type_string());
            serviceItemType.setDescription(e.getMain_desc());
            serviceItemType.setPrice(e.getPrice_str());
            objects.add(serviceItemType);
        }
        adapter.setItems(objects);
    }

    /**
     * The decision decides which sheet's quote and estimate-sheet ids are sent, as well as the
     * status code.
     */
    private void submitDecision(final AdjustmentVO adjustmentVO, boolean accept) {

        Call<QnfApi.EstimateSheetResponse> call;

        // 7: adjustment accepted, 8: adjustment rejected
        if (accept) {
            // Accepting sends the ids of the new sheet from getEstimateSheetVO.
            call = apiService.adjustEstimateSheet(app.getUserSession().getUser().getId(), adjustmentVO.getEstimateSheetVO().getQuote_id(), adjustmentVO.getEstimateSheetVO().getEstimate_sheet_id(), 7);
        } else {
            // Rejecting sends the ids of the previous sheet from getEstimateSheetPrevVO.
            call = apiService.adjustEstimateSheet(app.getUserSession().getUser().getId(), adjustmentVO.getEstimateSheetPrevVO().getQuote_id(), adjustmentVO.getEstimateSheetPrevVO().getEstimate_sheet_id(), 8);
        }

        // The dialog opens before the request is queued, and each outcome below closes it.
        final UploadDialog dialog = new UploadDialog(AdjustmentActivity.this);
        dialog.showUploading();

        call.enqueue(new BaseCallback<QnfApi.EstimateSheetResponse>() {
            @Override
            protected void onSuccess(QnfApi.EstimateSheetResponse response) {
                Logger.warning("AdjustmentActivity", "estimateSheetResponse = " + response);
                dialog.showDone();
                // After 1000 ms showing the done state, the dialog closes, MainActivity opens and
                // this screen finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.close();
                        Intent intent = new Intent(AdjustmentActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        }.setErrorListener(new BaseCallback.ErrorListener() {
            @Override
            public void onError(QnfApi.QnfError qnfError) {
                Logger.warning("AdjustmentActivity", "QnfError qnfError = " + qnfError);
                dialog.close();
                // Only error code 2014 leads anywhere. Any other error just closes the dialog and
                // leaves the user on this screen to try again.
                if (qnfError != null) {
                    if (qnfError.errorCode == 2014) {
                        Logger.warning("AdjustmentActivity", "2014에러?");
                        Intent intent = new Intent(AdjustmentActivity.this, PaymentErrorActivity.class);
                        // The adjustment goes on under the same EXTRA_ADJUSTMENT key this activity
                        // reads.
                        intent.putExtra("EXTRA_ADJUSTMENT", adjustmentVO);
                        startActivity(intent);
                    }
                }
            }
        }).setMessageListener(new BaseCallback.MessageListener() {
            @Override
            public void onMessage(String message) {
                // A server message only closes the dialog, with no navigation.
                dialog.close();
            }
        }));
    }

    @Subscribe
    public void onChargeError(DialogModels.ConfirmOption co) {
        apiService.getPaymentFail(app.getUserSession().getUser().getId(), 2013)
                .enqueue(new BaseCallback<QnfApi.PaymentFailResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.PaymentFailResponse response) {
                        Logger.log(Logger.LogLevel.WARN, "AdjustmentActivity", "paymentFailResponse = " + response.paymentFail);
                        if (response.paymentFail != null) {
                            PaymentFailVO paymentFailVO = new PaymentFailVO(response.paymentFail);
                            Intent intent = new Intent(AdjustmentActivity.this, PaymentErrorActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is set because the stack is cleared right
                            // after the launch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_PAYMENTFAIL", paymentFailVO);
                            startActivity(intent);
                            // The activity the app reports as current, along with the activities
                            // below it in its task, is finished only after the new screen has been
                            // started.
                            AdjustmentActivity.this.app.getCurrentActivity().finishAffinity();
                        }
                    }
                }.setErrorListener(new BaseCallback.ErrorListener() {
                    @Override
                    public void onError(QnfApi.QnfError qnfError) {
                        // On error the stack is still cleared, but no other screen opens.
                        app.getCurrentActivity().finishAffinity();
                    }
                }));
    }

    @Subscribe
    public void onAdjustment(DialogModels.CancelOption co) {
        app.getCurrentActivity().finishAffinity();
        apiService.getAdjustment(app.getUserSession().getUser().getId())
                .enqueue(new BaseCallback<QnfApi.AdjustmentResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.AdjustmentResponse response) {
                        if (response.adjustment != null) {
                            AdjustmentVO adjustmentVO = new AdjustmentVO(response.adjustment);
                            Intent intent = new Intent(AdjustmentActivity.this, AdjustmentActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_ADJUSTMENT", adjustmentVO);
                            startActivity(intent);
                            AdjustmentActivity.this.app.getCurrentActivity().finishAffinity();
                        }
                    }
                }.setErrorListener(new BaseCallback.ErrorListener() {
                    @Override
                    public void onError(QnfApi.QnfError qnfError) {
                        app.getCurrentActivity().finishAffinity();
                    }
                }));
    }


}
