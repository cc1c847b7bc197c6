/*
 * Shows an upcoming appointment and lets the user move it to another free slot. initContent takes
 * the quote from the base activity, and initViews builds the rows: the request card, the shop
 * address that opens Google Maps, a static map of the shop, and the scheduled time. Tapping the
 * time, only while it is still in the future, fetches the shop's available schedules into a wheel
 * picker. The picked index goes to confirmTimeChange, which asks for confirmation, sends the
 * update, writes the new times into the quote's schedule, re-registers alarms and posts the user
 * car id on the event bus. The shop coordinates and the quote are shared with the binders through
 * fields.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.DialogInterface;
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
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.dialogs.WheelPickerDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Schedule;
import kr.tordania.android.quotesfix.infrastructure.objects.type.DateType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ScheduleVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.infrastructure.QnfApi.AvailableSchedulesResponse;
import kr.tordania.android.quotesfix.infrastructure.QnfApi.ScheduleUpdateResponse;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.alarm.AlarmUtils;
import kr.tordania.android.quotesfix.utils.DialogModels.LongValue;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class UpComingAppointmentActivity extends BaseQuoteDetailActivity {

    /**
     * Set by initViews before the items reach the adapter, so the address row's click listener can
     * read it.
     */
    private LatLng shopLocation;
    /**
     * Read by the picker and update calls; its schedule object is changed in place after a
     * successful update, and the date row reads that schedule on rebind.
     */
    private QuotesVO quotes;
    private String selectedTime;

    /**
     * Each case casts holder and item for its view type, so initViews must place an object of the
     * matching class at each position.
     */
    private QuoteAdapter adapter = new QuoteAdapter(this){
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            switch (getItemViewType(position)) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder)holder;
                    String title = (String) adapter.getItems().get(position);
                    if (!TextUtils.isEmpty(title)) titleViewHolder.titleText.setText(title);
                    break;
                case 1: {
                    QuoteAdapter.SelectViewHolder selectViewHolder = (QuoteAdapter.SelectViewHolder) holder;
                    ServiceItemType serviceItem = (ServiceItemType) adapter.getItems().get(position);

                    // The only type 1 row initViews adds is the shop address, so the map icon and
                    // the more icon are fixed.
                    selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(UpComingAppointmentActivity.this, R.drawable.ic_list_map));
                    selectViewHolder.rightIcon.setVisibility(View.VISIBLE);
                    selectViewHolder.rightIcon.setImageDrawable(ContextCompat.getDrawable(UpComingAppointmentActivity.this, R.drawable.ic_list_more));
                    selectViewHolder.titleText.setText(serviceItem.getName());
                    if (serviceItem.getDescription() != null && !serviceItem.getDescription().equals("")) {
                        selectViewHolder.subtitleText.setVisibility(View.VISIBLE);
                        selectViewHolder.subtitleText.setText(serviceItem.getDescription());
                    } else {
                        selectViewHolder.subtitleText.setVisibility(View.GONE);
                    }

                    // Tapping opens the shop's coordinates as a geo URI, e.g. latitude 37.5 and
                    // longitude 127.0 give geo:37.5,127.0, and setPackage limits the intent to the
                    // Google Maps app.
                    selectViewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("geo:" + shopLocation.latitude + "," + shopLocation.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            // If no installed activity can handle the intent, resolveActivity
                            // returns null and the tap does nothing.
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            }
                        }
                    });
                    break;
                }
                case 6:
                    QuoteAdapter.MapViewHolder mapViewHolder = (QuoteAdapter.MapViewHolder)holder;
                    LocationType location = (LocationType) adapter.getItems().get(position);
                    // The map row receives the LocationType built in initViews, including its
                    // static map URL.
                    mapViewHolder.setLocation(location);
                    mapViewHolder.mapView.invalidate();
                    break;
                case 7:
                    final QuoteAdapter.DateViewHolder dateViewHolder = (QuoteAdapter.DateViewHolder)holder;
                    DateType dateType = (DateType)adapter.getItems().get(position);
                    // Full month name, day and 12-hour time with the AM/PM marker directly after
                    // the minutes; the picker labels use the same pattern.
                    SimpleDateFormat format = new SimpleDateFormat("MMMM d h:mma", Locale.ENGLISH);

                    // Only the first schedule is shown; initViews puts exactly one there, the
                    // quote's own schedule.
                    ScheduleVO scheduleVO = dateType.getScheduleVOList().get(0);
                    long startTime = scheduleVO.getStartAt();
                    long currentTime = System.currentTimeMillis();

                    String startTimeTitle = format.format(startTime);

                    dateViewHolder.dateText.setText(startTimeTitle);

                    // These log lines use a Korean locale only for logging. The one-hour
                    // comparison below (60 × 60 × 1000 = 3,600,000 ms) is only logged; whether
                    // rescheduling is offered depends solely on the start being later than now.
                    SimpleDateFormat logFormat = new SimpleDateFormat("MMMM d h:mma", Locale.KOREAN);
                    Logger.error("UpComingAppointmentActivity","startTime = "+logFormat.format(startTime));
                    Logger.error("UpComingAppointmentActivity","currentTime = "+logFormat.format(currentTime));
                    // Only an appointment that has not started yet can be rescheduled
                    if(startTime > currentTime){
                        long delayTime = startTime - currentTime;
                        Logger.error("UpComingAppointmentActivity", "delayTime = " + logFormat.format(delayTime));
                        Logger.error("UpComingAppointmentActivity", "result = " + (delayTime > 60 * 60 * 1000));
                        dateViewHolder.rightIcon.setVisibility(View.VISIBLE);
                        dateViewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the slot picker for this text view, and the picker writes
                                // the chosen slot's label back into it.
                                selectedTime = dateViewHolder.dateText.getText().toString();
                                showDateTimePicker((TextView)v);
                            }
                        });
                    }else{
                        dateViewHolder.rightIcon.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    final QuoteAdapter.HistoryViewHolder historyViewHolder = (QuoteAdapter.HistoryViewHolder)holder;

                    // Type 3 is the quote itself, added as the second item by initViews.
                    final QuotesVO quote = (QuotesVO) getItems().get(position);

                    // Both top texts are hidden, so the date title set below is not visible.
                    historyViewHolder.leftTopText.setVisibility(View.GONE);
                    historyViewHolder.rightTopText.setVisibility(View.GONE);

                    historyViewHolder.leftTopText.setText(quote.getDateTitle());

                    List<ServiceItemType> serviceData = new ArrayList<>();
                    // Each ServiceVO becomes a ServiceItemType whose type is the service id
                    // narrowed to int, e.g. id 3 gives type 3.
                    for(ServiceVO service:quote.getServiceVOList()){
                        ServiceItemType serviceItem = new ServiceItemType();
                        serviceItem.setType((int)service.getService_id());
                        serviceItem.setDescription(service.getMain_desc());
                        serviceItem.setName(service.getName());
                        serviceData.add(serviceItem);
                    }
                    historyViewHolder.serviceContent.setServiceData(serviceData);

                    historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UpComingAppointmentActivity.this, UpComingAppointmentDetailActivity.class);
                            // The quote travels in the intent under the key QUOTE_KEY; this
                            // putExtra call compiles only because QuotesVO is Serializable or
                            // Parcelable.
                            intent.putExtra("QUOTE_KEY", quote);
                            startActivity(intent);
                        }
                    });

                    break;
            }
        }
    };


    @Override
    protected void initContent(Bundle savedInstanceState) {

        quotes = getQuote();

        Logger.error("UpComingAppointmentActivity","quotesVO = " + quotes);
        setToolbarTitle("YOUR APPOINTMENT");

        setAdapter(adapter);

        initViews();
    }

    private void initViews() {
        // Items are added in display order, each section after its title string.
        List<Object> list = new ArrayList<Object>();

        //Title
        String title = "YOUR REQUEST";
        list.add(title);

        //Appointment overview
        list.add(quotes);

        title = "SHOP LOCATION";
        list.add(title);

        // The address row is a ServiceItemType with only a name, so its subtitle is hidden when
        // bound.
        ServiceItemType location = new ServiceItemType();
        location.setName(quotes.getEstimateSheets().get(0).getShop_vo().getAddress());
        list.add(location);

        // This local shadows the field of the same name, which is why the LatLng is stored through
        // this.shopLocation.
        LocationType shopLocation = new LocationType();
        shopLocation.setShopId(quotes.getEstimateSheets().get(0).getShop_vo().getShop_id());
        shopLocation.setName(quotes.getEstimateSheets().get(0).getShop_vo().getShop_name());
        shopLocation.setAddress(quotes.getEstimateSheets().get(0).getShop_vo().getAddress());
        // Assigned before setItems, so the address row's map intent has the coordinates once it is
        // bound.
        this.shopLocation = new LatLng(quotes.getEstimateSheets().get(0).getShop_vo().getLatitude(), quotes.getEstimateSheets().get(0).getShop_vo().getLongitude());
        shopLocation.setLatLng(this.shopLocation);
        // A Google Static Maps request centred on the shop at zoom 17, 500 by 500 pixels, PNG,
        // with a mid-sized marker on the same point and the key read from string resources.
        shopLocation.setMapImageUrl("https://maps.googleapis.com/maps/api/staticmap?center="+this.shopLocation.latitude+","+this.shopLocation.longitude+"&zoom=17&size=500x500&format=png&markers=size:mid|color:0x00d786|"+this.shopLocation.latitude+","+this.shopLocation.longitude+"&key="+getString(R.string.googleAndroidAPIkey));

        list.add(shopLocation);

        title = "DATE AND TIME";
        list.add(title);

        // The date row wraps the quote's single current schedule in a list, which the binder reads
        // at index 0.
        DateType dateType = new DateType();
        ArrayList<ScheduleVO> scheduleVOList = new ArrayList<>();
        scheduleVOList.add(quotes.getScheduleVO());
        dateType.setScheduleVOList(scheduleVOList);
        list.add(dateType);


        adapter.setItems(list);

    }

    private void showDateTimePicker(final TextView date) {

        // Nothing appears until the available schedules for the first estimate sheet's shop
        // arrive, and the request is sent again on every tap.
        apiService.getAvailableSchedules(quotes.getEstimateSheets().get(0).getShop_vo().getShop_id()).enqueue(new BaseCallback<AvailableSchedulesResponse>() {
            @Override
            protected void onSuccess(AvailableSchedulesResponse res) {
                final List<ScheduleVO> scheduleVOList = new ArrayList<ScheduleVO>();
                // Converted in response order, which fixes the index mapping used by the index
                // listener below.
                for(Schedule schedule:res.schedules){
                    scheduleVOList.add(new ScheduleVO(schedule));
                }

                Logger.error("UpComingAppointmentActivity","scheduleVOList = "+scheduleVOList.toString());

                final WheelPickerDialog dialog = new WheelPickerDialog(UpComingAppointmentActivity.this);
                dialog.setTitle("Select a date and time");
                dialog.setButtonText("OK");
                dialog.setValueListener(new WheelPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onSelected(String value) {
                        // Writes the picked label into the tapped date view before any
                        // confirmation; the NO branch in confirmTimeChange rebinds the row to show
                        // the kept slot.
                        date.setText(value);
                    }
                });

                dialog.setIndexListener(new WheelPickerDialog.OnIndexSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        // The index points into scheduleVOList because the labels below are built
                        // from it in the same order, e.g. index 2 sends the third slot's start and
                        // end.
                        confirmTimeChange(scheduleVOList.get(index).getStartAt(),scheduleVOList.get(index).getEndAt());
                    }
                });

                ArrayList<String> dates = new ArrayList<String>();
                SimpleDateFormat format = new SimpleDateFormat("MMMM d h:mma", Locale.ENGLISH);
                for(int i=0; i<scheduleVOList.size(); i++){
                    dates.add(format.format(scheduleVOList.get(i).getStartAt()));
                }

                // Passes the labels together with the text the date view currently shows.
                dialog.setItems(dates, date.getText().toString());
                dialog.show();
            }
        });


    }

    private void confirmTimeChange(final long startAt, final long endAt) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM d h:mma", Locale.KOREAN);
        Logger.error("UpComingAppointmentActivity","startAt1 = "+format.format(startAt));
        new TintedAlertDialog.Builder(this)
                .setTitle("CHANGE TIME?")
                .setMessage("Would you change the appointment time?")
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        // The server is asked to move this quote's schedule to the chosen start
                        // and end only after the user confirms.
                        apiService.updateSchedule(quotes.getQuotesId(), quotes.getScheduleVO().getScheduleId(), startAt, endAt).enqueue(new BaseCallback<ScheduleUpdateResponse>() {
                            @Override
                            protected void onSuccess(ScheduleUpdateResponse res) {
                                dialog.dismiss();
                                // The date row is bound from this schedule.
                                quotes.getScheduleVO().setStartAt(startAt);
                                quotes.getScheduleVO().setEndAt(endAt);

                                //update alarm time
                                AlarmUtils.getInstance().scheduleTwelveHourAlarm(app.getApplicationContext(), quotes.getQuotesId(), startAt);
                                // Both AlarmUtils calls are keyed by the quote id and given the
                                // new start time.
                                AlarmUtils.getInstance().scheduleThreeHourAlarm(app.getApplicationContext(), quotes.getQuotesId(),startAt);

                                //done dialog
                                final UploadDialog doneDialog = new UploadDialog(UpComingAppointmentActivity.this);
                                // The done dialog is shown now and dismissed 500 ms later by the
                                // handler below.
                                doneDialog.showDone();

                                // Posts the user car id wrapped in LongValue on the event bus for
                                // any subscriber.
                                eventBus.post(new LongValue(quotes.getCarVO().getUserCarId()));

                                // Delaying the dismissal by 500 ms keeps the done state visible
                                // briefly.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doneDialog.dismiss();
                                        Logger.error("UpComingAppointmentActivity","완료");
                                    }
                                }, 500);
                            }
                        });
                    }
                })
                .setPositiveText("YES")
                .setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue))
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The date row shows the kept slot again.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeText("NO")
                .setNegativeColor(ContextCompat.getColor(this, R.color.greenBlue))
                .build();
    }
}
