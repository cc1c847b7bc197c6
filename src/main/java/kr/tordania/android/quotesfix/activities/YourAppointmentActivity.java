/*
 * Shows a quote's shop location and its available appointment slots, then either sends the chosen
 * slot on to a payment screen or books it directly. `initContent` picks the bottom button label
 * from whether the quote names an insurance company, and `initViews` fetches the shop's slots and
 * fills the adapter with section titles, an address row, a map row and, when slots exist, a date
 * row. The date row's picker writes `selectedScheduleIndex`, which the button listener reads to
 * get start and end times. A direct booking sets reminder alarms and returns RESULT_OK with the
 * car id. The payment path finishes with RESULT_OK when request 101 comes back OK.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.dialogs.WheelPickerDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Schedule;
import kr.tordania.android.quotesfix.infrastructure.objects.type.DateType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ScheduleVO;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.alarm.AlarmUtils;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class YourAppointmentActivity extends BaseQuoteDetailActivity {

    private QuotesVO quotes;
    /**
     * Null until the schedules response brings at least one slot. The button listener's guard
     * depends on this.
     */
    private DateType dateType;
    /**
     * Shared by the picker's index listener, which writes it, and by the date row bind and button
     * listener, which read it. It only indexes `dateType`'s slot list, which the picker is built
     * from.
     */
    private int selectedScheduleIndex = 0;
    /**
     * Set once in `initContent` and compared by exact text in the button listener to choose
     * payment or direct booking.
     */
    private String actionLabel;
    /**
     * Taken from the launching intent and passed on unchanged, either as a payment extra or as the
     * last `createSchedule` argument.
     */
    private String additionalServices;
    /**
     * Assigned in the schedules success callback. It is used both for the static map URL and for
     * the geo intent of the address row.
     */
    private LatLng shopLocation;

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the slot at selectedScheduleIndex, which the picker's index listener updates.
            // Until a pick is made this is index 0, the first slot in the server's list. Without
            // slots, none arrived yet or the shop has none, the tap does nothing.
            if (dateType == null) return;
            // Start and end come from the same slot, so the pair always belongs to one
            // appointment.
            final long startAt = dateType.getScheduleVOList().get(selectedScheduleIndex).getStartAt();
            final long endAt = dateType.getScheduleVOList().get(selectedScheduleIndex).getEndAt();

            // "NEXT" is chosen when the quote has no insurance company, so the payment screen is
            // only reached for those quotes.
            if (actionLabel.equals("NEXT")) {
                Intent intent = new Intent(YourAppointmentActivity.this, PaymentMethodsActivity.class);
                intent.putExtra("EXTRA_KEY_QUOTE", quotes);
                intent.putExtra("EXTRA_KEY_START_AT", startAt);
                intent.putExtra("EXTRA_KEY_END_AT", endAt);
                intent.putExtra("EXTRA_KEY_ADDITIONAL_SERVICES", additionalServices);

                // Request code 101 is matched in `onActivityResult`, which closes this screen once
                // payment returns OK.
                startActivityForResult(intent, 101);
            } else {
                // Insurance quotes are booked straight away, with a progress dialog shown while
                // the request runs.
                final UploadDialog uploadDialog = new UploadDialog(YourAppointmentActivity.this);
                uploadDialog.showUploading();
                // The fourth argument joins the user's email and the car's VIN with a comma, for
                // example "user@mail,VIN". Start and end are the selected slot's times.
                apiService.createSchedule(
                        quotes.getQuotesId(),
                        quotes.getEstimateSheetVO().getShop_id(),
                        1,
                        app.getUserSession().getUser().getEmail() + "," + quotes.getCarVO().getVinNumber(),
                        quotes.getCarVO().getTitle(),
                        quotes.getStatus(),
                        startAt,
                        endAt,
                        additionalServices)
                        .enqueue(new BaseCallback<QnfApi.ScheduleResponse>() {
                            @Override
                            protected void onSuccess(QnfApi.ScheduleResponse response) {
                                // The dialog switches to its done state. Closing is delayed 1000
                                // ms so that state stays visible for a second before the screen
                                // finishes.
                                uploadDialog.showDone();
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadDialog.close();
                                        // Both reminders are keyed by quote id and the slot's
                                        // start time, so they refer to the booked appointment.
                                        AlarmUtils.getInstance().scheduleTwelveHourAlarm(app.getApplicationContext(), quotes.getQuotesId(), startAt);
                                        AlarmUtils.getInstance().scheduleThreeHourAlarm(app.getApplicationContext(), quotes.getQuotesId(), startAt);

                                        Intent intent = new Intent();
                                        // The caller receives the car's user car id alongside
                                        // RESULT_OK.
                                        intent.putExtra("PAGE_CHANGE_USER_CAR_ID", quotes.getCarVO().getUserCarId());

                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, 1000L);
                            }
                        }.setErrorListener(new BaseCallback.ErrorListener() {
                            @Override
                            public void onError(QnfApi.QnfError error) {
                                // On failure only the dialog closes and an error is shown. The
                                // screen stays open, so the user can tap again to retry.
                                uploadDialog.close();
                                showErrorDialog("Can\u2019t make an appointment. Please try again.");
                            }
                        }));
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The quote must be loaded first, because the label choice and `initViews` both read it.
        quotes = getQuote();
        additionalServices = getIntent().getStringExtra("EXTRA_KEY_ADDITIONAL_SERVICES");

        setToolbarTitle("YOUR APPOINTMENT");
        // `TextUtils.isEmpty` is true for both null and "", so a quote without an insurance
        // company gets "NEXT".
        actionLabel = TextUtils.isEmpty(quotes.getInsuranceCompany()) ? "NEXT" : "MAKE AN APPOINTMENT";
        setBottomButton(actionLabel, actionClickListener);
        // The adapter is attached before the asynchronous fetch starts, so `setItems` in the
        // callback updates the visible list.
        setAdapter(adapter);
        initViews();
    }

    /**
     * Builds the whole list only after the slot request succeeds. No error listener is set here,
     * so on failure nothing is added.
     */
    private void initViews() {
        apiService.getAvailableSchedules(quotes.getEstimateSheetVO().getShop_vo().getShop_id())
                .enqueue(new BaseCallback<QnfApi.AvailableSchedulesResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.AvailableSchedulesResponse response) {
                        List<ScheduleVO> scheduleVOList = new ArrayList<>();
                        for (Schedule schedule : response.schedules) {
                            scheduleVOList.add(new ScheduleVO(schedule));
                        }

                        // Row order is title, address, map, then the date title and date row. The
                        // bind switch casts view type 0 to String, 1 to ServiceItemType, 6 to
                        // LocationType and 7 to DateType.
                        List<Object> itemList = new ArrayList<>();
                        itemList.add("SHOP LOCATION");

                        ServiceItemType shopInfoDesc = new ServiceItemType();
                        shopInfoDesc.setName(quotes.getEstimateSheetVO().getShop_vo().getAddress());
                        itemList.add(shopInfoDesc);

                        LocationType locationType = new LocationType();
                        locationType.setShopId(quotes.getEstimateSheetVO().getShop_vo().getShop_id());
                        locationType.setName(quotes.getEstimateSheetVO().getShop_vo().getShop_name());
                        locationType.setAddress(quotes.getEstimateSheetVO().getShop_vo().getAddress());
                        shopLocation = new LatLng(
                                quotes.getEstimateSheetVO().getShop_vo().getLatitude(),
                                quotes.getEstimateSheetVO().getShop_vo().getLongitude());
                        locationType.setLatLng(shopLocation);
                        // Requests a Google Static Maps PNG, 500x500 at zoom 17, centred on the
                        // shop with a mid-size marker at the same point. The API key comes from
                        // string resources.
                        locationType.setMapImageUrl("https://maps.googleapis.com/maps/api/staticmap?" +
                                "center=" + shopLocation.latitude + "," + shopLocation.longitude +
                                "&zoom=17" +
                                "&size=500x500" +
                                "&format=png" +
                                "&markers=size:mid|color:0x00d786|" +
                                shopLocation.latitude + "," + shopLocation.longitude +
                                "&key=" + getString(R.string.googleAndroidAPIkey));
                        itemList.add(locationType);

                        // Logs the same map URL without the key.
                        Logger.error("YourAppointmentActivity", "result = https://maps.googleapis.com/maps/api/staticmap?" +
                                "center=" + shopLocation.latitude + "," + shopLocation.longitude +
                                "&zoom=17" +
                                "&size=500x500" +
                                "&format=png" +
                                "&markers=size:mid|color:0x00d786|" +
                                shopLocation.latitude + "," + shopLocation.longitude);

                        // With no slots the date section is omitted, so `dateType` stays null and
                        // the bottom button does nothing.
                        if (scheduleVOList.size() != 0) {
                            itemList.add("DATE AND TIME");

                            dateType = new DateType();
                            dateType.setScheduleVOList(scheduleVOList);
                            itemList.add(dateType);
                        }

                        adapter.setItems(itemList);
                    }
                });
    }

    /**
     * Only an OK result for request 101, the payment screen, is handled. This screen then returns
     * RESULT_OK with no data and closes, and any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Each bind first lets the base `QuoteAdapter` bind, then fills the row from the item at that
     * position according to its view type.
     */
    private QuoteAdapter adapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {
                case 0: {
                    TitleViewHolder viewHolder = (TitleViewHolder)holder;
                    String title = (String)adapter.getItems().get(position);
                    // An empty title leaves whatever text the holder already shows.
                    if (!TextUtils.isEmpty(title))
                        viewHolder.titleText.setText(title);
                    break;
                }

                case 1: {
                    SelectViewHolder viewHolder = (SelectViewHolder)holder;
                    // This is the shop address row. Only its name is set in `initViews`, so the
                    // subtitle is hidden because the description is null or empty.
                    final ServiceItemType serviceType = (ServiceItemType)adapter.getItems().get(position);
                    viewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(
                            YourAppointmentActivity.this, R.drawable.ic_list_map));
                    viewHolder.rightIcon.setVisibility(View.VISIBLE);
                    viewHolder.rightIcon.setImageDrawable(ContextCompat.getDrawable(
                            YourAppointmentActivity.this, R.drawable.ic_list_more));
                    viewHolder.titleText.setText(serviceType.getName());
                    if (serviceType.getDescription() == null || serviceType.getDescription().equals(""))
                        viewHolder.subtitleText.setVisibility(View.GONE);
                    else {
                        viewHolder.subtitleText.setVisibility(View.VISIBLE);
                        viewHolder.subtitleText.setText(serviceType.getDescription());
                    }
                    // Tapping opens a "geo:lat,lng" URI, for example "geo:37.5,127.0", restricted
                    // to the Google Maps app. If that app cannot resolve the intent, the tap does
                    // nothing.
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri gmmIntentUri = Uri.parse("geo:" + shopLocation.latitude + "," + shopLocation.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            }
                        }
                    });
                    break;
                }

                case 6: {
                    MapViewHolder viewHolder = (MapViewHolder) holder;
                    LocationType locationType = (LocationType) adapter.getItems().get(position);
                    viewHolder.setLocation(locationType);
                    // `invalidate` asks the map view to redraw after the new location is set.
                    viewHolder.mapView.invalidate();
                    break;
                }

                case 7: {
                    final DateViewHolder viewHolder = (DateViewHolder)holder;
                    // This local variable holds the same object as the field, since the field's
                    // instance is the item that was added to the list.
                    final DateType dateType = (DateType)adapter.getItems().get(position);
                    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d h:mma", Locale.ENGLISH);
                    // The row always shows the slot at `selectedScheduleIndex`, so a rebind keeps
                    // the picked slot. For example, a start on March 5 at 14:30 formats as "March
                    // 5 2:30PM" in the device time zone.
                    String dateText = sdf.format(dateType.getScheduleVOList().get(selectedScheduleIndex).getStartAt());
                    viewHolder.dateText.setText(dateText);
                    viewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final TextView textView = (TextView)view;

                            WheelPickerDialog wheelPickerDialog = new WheelPickerDialog(YourAppointmentActivity.this);
                            wheelPickerDialog.setTitle("Select a date and time");
                            wheelPickerDialog.setButtonText("OK");
                            // Two listeners are needed: the value listener updates the visible
                            // text, and the index listener records which slot the bottom button
                            // will book.
                            wheelPickerDialog.setValueListener(new WheelPickerDialog.OnValueSelectedListener() {
                                @Override
                                public void onSelected(String value) {
                                    viewHolder.dateText.setText(value);
                                }
                            });
                            wheelPickerDialog.setIndexListener(new WheelPickerDialog.OnIndexSelectedListener() {
                                @Override
                                public void onSelected(int index) {
                                    selectedScheduleIndex = index;
                                }
                            });

                            // Labels use the same formatter as the row text, so the current text
                            // passed to `setItems` matches one of the picker's entries.
                            List<String> dateStrings = new ArrayList<>();
                            for (int i = 0; i < dateType.getScheduleVOList().size(); ++i) {
                                dateStrings.add(sdf.format(dateType.getScheduleVOList().get(i).getStartAt()));
                            }
                            wheelPickerDialog.setItems(dateStrings, textView.getText().toString());
                            wheelPickerDialog.show();
                        }
                    });
                    break;
                }
            }
        }
    };
}
