/*
 * Shows the details of a received quote as one list and lets the user book an appointment from it.
 * initContent takes the quote and sets up the toolbar, the bottom button and the adapter, then
 * initViews fetches the estimate sheet. When the fetch succeeds, initViews builds a flat list of
 * section titles, service rows, a total price and the quote itself, and hands it to the adapter.
 * The adapter binds each row by its view type and, for selectable rows, by the row's own type.
 * Booking sends the quote and the ids of the ticked free services to the appointment screen, and a
 * successful result posts two events and closes this screen.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Entry;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

import org.json.JSONArray;

public class ReceivedActivity extends BaseQuoteDetailActivity {

    /**
     * Assigned in initContent before initViews runs; the book listener, initViews and
     * onActivityResult all read it and rely on it being non-null.
     */
    private QuotesVO quotesVO;
    /**
     * Set only inside the estimate sheet success callback, in the same pass that adds the location
     * row, so the map click never runs before it is set.
     */
    private LatLng shopLatLng;

    /**
     * The checked ids are collected at click time, so they reflect whatever free services the user
     * has ticked up to that moment; request code 100 must match the check in onActivityResult.
     */
    private View.OnClickListener bookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReceivedActivity.this, YourAppointmentActivity.class);
            intent.putExtra("QUOTE_KEY", quotesVO);
            intent.putExtra("EXTRA_KEY_ADDITIONAL_SERVICES", collectAdditionalServices());
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Each case casts the item at that position to the class the list builder stored for it
     * (String, OverallPriceType, ServiceItemType or QuotesVO); an item of another class would
     * throw ClassCastException here.
     */
    private QuoteAdapter itemAdapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            switch (getItemViewType(position)) {
                case 0: {
                    TitleViewHolder holder = (TitleViewHolder) viewHolder;
                    String title = (String) itemAdapter.getItems().get(position);
                    // A null or empty title leaves whatever text the holder already shows.
                    if (!TextUtils.isEmpty(title)) {
                        holder.titleText.setText(title);
                    }
                    break;
                }
                case 5:{
                    OverallPriceViewHolder holder = (OverallPriceViewHolder) viewHolder;
                    OverallPriceType data = (OverallPriceType) itemAdapter.getItems().get(position);
                    // The price string already carries its "$" prefix from initViews.
                    holder.priceText.setText(data.getPrice());
                    break;
                }
                case 1: {
                    final SelectViewHolder holder = (SelectViewHolder) viewHolder;
                    final ServiceItemType data = (ServiceItemType) itemAdapter.getItems().get(position);
                    // A null item returns before any view of the holder is touched.
                    if (data == null) return;
                    // The row types match setType in initViews: 0 is the car, 1 a priced entry, 2
                    // the shop location and 3 a checkable free service. Only types 2 and 3 listen
                    // for clicks.
                    holder.button.setOnClickListener(null);
                    switch (data.getType()) {
                        case 0: {
                            holder.leftIcon.setVisibility(View.VISIBLE);
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReceivedActivity.this, R.drawable.ic_list_car));
                            holder.rightIcon.setVisibility(View.GONE);
                            holder.rightText.setVisibility(View.GONE);
                            break;
                        }
                        case 1: {
                            holder.leftIcon.setVisibility(View.VISIBLE);
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReceivedActivity.this, R.drawable.ic_list_service));
                            holder.rightIcon.setVisibility(View.GONE);
                            holder.rightText.setVisibility(View.VISIBLE);
                            // The entry's price string gets a "$" prefix, so a price of "120"
                            // shows as "$120".
                            holder.rightText.setText("$" + data.getPrice());
                            break;
                        }
                        case 2: {
                            holder.leftIcon.setVisibility(View.VISIBLE);
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReceivedActivity.this, R.drawable.ic_list_map));
                            holder.rightIcon.setVisibility(View.VISIBLE);
                            holder.rightIcon.setImageDrawable(ContextCompat.getDrawable(ReceivedActivity.this, R.drawable.ic_list_more));
                            holder.rightText.setVisibility(View.GONE);
                            holder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Builds a geo URI from the shop coordinates, e.g. latitude
                                    // 37.5 and longitude 127.0 give "geo:37.5,127.0".
                                    Uri gmmIntentUri = Uri.parse("geo:" + shopLatLng.latitude + "," + shopLatLng.longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // Limits the intent to the Google Maps app; if no activity
                                    // resolves it, the click does nothing.
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    }
                                }
                            });
                            break;
                        }
                        case 3: {
                            holder.leftIcon.setVisibility(View.GONE);
                            holder.rightIcon.setVisibility(View.VISIBLE);
                            holder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Flips the flag that collectAdditionalServices later reads,
                                    // then rebinds every row so the check icon shows the new
                                    // state.
                                    data.setChecked(!data.isChecked());
                                    notifyDataSetChanged();
                                }
                            });
                            holder.rightIcon.setImageDrawable(ContextCompat.getDrawable(ReceivedActivity.this, R.drawable.selector_check));
                            // The selected state picks the checked or unchecked image from the
                            // selector drawable.
                            holder.rightIcon.setSelected(((ServiceItemType) getItems().get(position)).isChecked());
                            holder.rightText.setVisibility(View.GONE);
                            break;
                        }
                        default:
                            break;
                    }
                    holder.titleText.setText(data.getName());
                    // A null or empty description hides the subtitle line, so rows without one
                    // stay a single line.
                    if (data.getDescription() == null || data.getDescription().equals("")) {
                        holder.subtitleText.setVisibility(View.GONE);
                    } else {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(data.getDescription());
                    }
                    break;
                }
                case 3: {
                    // The quote row rebuilds a fresh ServiceItemType list from the quote's
                    // services on every bind, and both top texts are hidden even though the date
                    // is set.
                    HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
                    final QuotesVO quotes = (QuotesVO) getItems().get(position);
                    holder.leftTopText.setVisibility(View.GONE);
                    holder.rightTopText.setVisibility(View.GONE);
                    holder.leftTopText.setText(quotes.getDateTitle());
                    List<ServiceItemType> serviceData = new ArrayList<>();
                    for (ServiceVO serviceVO : quotes.getServiceVOList()) {
                        ServiceItemType data = new ServiceItemType();
                        // The service id, narrowed to int, is stored as the row type for the
                        // service content view.
                        data.setType((int)serviceVO.getService_id());
                        data.setDescription(serviceVO.getMain_desc());
                        data.setName(serviceVO.getName());
                        serviceData.add(data);
                    }
                    holder.serviceContent.setServiceData(serviceData);
                    // Tapping the quote row opens YourRequestActivity with this quote.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReceivedActivity.this, YourRequestActivity.class);
                            intent.putExtra("QUOTE_KEY", quotes);
                            startActivity(intent);
                        }
                    });
                    break;
                }
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Must be assigned before initViews and before any book click, since both read quotesVO.
        quotesVO = getQuote();
        setToolbarTitle(getQuote().getEstimateSheetVO().getShop_vo().getShop_name());
        setBottomButton("BOOK APPOINTMENT", bookListener);
        // The adapter is attached empty; rows appear only after the estimate sheet request
        // succeeds.
        setAdapter(itemAdapter);
        initViews();
    }

    private void initViews() {

        Logger.warning("ReceivedActivity", "quotesVO = " + quotesVO.toString());

        // Requests the estimate sheet for the signed-in user, the quote id and the quote's
        // estimate sheet id; only the success path is handled here and it builds the whole list.
        apiService.getEstimateSheet(getSignedInUserId(),
                getQuoteId(),
                quotesVO.getEstimateSheetVO().getEstimate_sheet_id())
                .enqueue(new BaseCallback<QnfApi.EstimateSheetResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.EstimateSheetResponse response) {

                        Logger.warning("ReceivedActivity", "estimateSheetResponse = " + response.estimateSheet.toString());

                        List<EntryVO> entryVOList = new ArrayList<>();
                        // Each raw Entry from the response is wrapped in an EntryVO, which
                        // supplies the name, description and price strings used below.
                        for (Entry entry : response.estimateSheet.Entries) {
                            entryVOList.add(new EntryVO(entry));
                        }

                        // The order items are added in is the order on screen. For example, with
                        // two entries and no free services the list holds 9 items: "YOUR CAR", car
                        // row, total, two entry rows, "SHOP LOCATION", location row, "YOUR
                        // REQUEST", the quote.
                        List<Object> items = new ArrayList<>();

                        items.add("YOUR CAR");

                        final ServiceItemType yourCar = new ServiceItemType();
                        yourCar.setType(0);
                        yourCar.setName(quotesVO.getCarVO().getTitle());
                        yourCar.setChecked(false);
                        items.add(yourCar);

                        OverallPriceType overallPriceType = new OverallPriceType();
                        // The total comes from the estimate sheet inside the quote passed to this
                        // screen, not from the fetched response.
                        overallPriceType.setPrice("$" + quotesVO.getEstimateSheetVO().getTotal_price_str());
                        items.add(overallPriceType);

                        for (EntryVO entry : entryVOList) {
                            ServiceItemType service = new ServiceItemType();
                            service.setType(1);
                            service.setName(entry.getService_type_string());
                            service.setDescription(entry.getMain_desc());
                            service.setPrice(entry.getPrice_str());
                            items.add(service);
                        }

                        items.add("SHOP LOCATION");

                        ServiceItemType shopLocation = new ServiceItemType();
                        shopLocation.setType(2);
                        shopLocation.setName(quotesVO.getEstimateSheetVO().getShop_vo().getAddress());
                        // Assigned before the location row is added, so the row's click handler
                        // always has coordinates.
                        shopLatLng = new LatLng(quotesVO.getEstimateSheetVO().getShop_vo().getLatitude(), quotesVO.getEstimateSheetVO().getShop_vo().getLongitude());
                        items.add(shopLocation);

                        final List<ServiceVO> freeServiceList = quotesVO.getEstimateSheetVO().getShop_vo().getFreeServices();

                        Logger.warning("ReceivedActivity", "freeServiceList = " + freeServiceList);

                        // The additional services title and its rows appear only when the shop
                        // lists at least one free service.
                        if (freeServiceList != null && freeServiceList.size() != 0) {
                            items.add("REQUEST ADDTIONAL SERVICES");

                            for (ServiceVO serviceVO : freeServiceList) {

                                ServiceItemType service = new ServiceItemType();
                                service.setType(3);
                                service.setName(serviceVO.getName());
                                // This id is what collectAdditionalServices writes into the JSON
                                // array.
                                service.setId(serviceVO.getService_id());
                                service.setChecked(false);

                                items.add(service);
                            }
                        }

                        items.add("YOUR REQUEST");
                        items.add(quotesVO);

                        // Replaces the adapter's items with the new list.
                        itemAdapter.setItems(items);
                    }
                });
    }

    // JSON array of the ids of the checked additional services
    private String collectAdditionalServices() {
        // Returns an empty string when the adapter holds no items; otherwise a JSON array text of
        // checked ids, e.g. ids 4 and 7 give "[4,7]" and none checked gives "[]".
        String ids = "";
        if (itemAdapter != null && itemAdapter.getItems().size() != 0) {
            final JSONArray jsonArray = new JSONArray();
            for (Object obj : itemAdapter.getItems()) {
                if (obj instanceof ServiceItemType) {
                    ServiceItemType item = (ServiceItemType) obj;
                    // Only type 3 rows are the free services added in initViews, so other checked
                    // rows are ignored.
                    if (item.getType() == 3 && item.isChecked()) {
                        jsonArray.put(item.getId());
                    }
                }
            }
            ids = String.valueOf(jsonArray);
        }
        return ids;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the booking request; on RESULT_OK it posts IntValue(1) and the
        // user's car id on the event bus, then closes this screen.
        if (resultCode == RESULT_OK && requestCode == 100) {
            eventBus.post(new DialogModels.IntValue(1));
            eventBus.post(new DialogModels.LongValue(quotesVO.getCarVO().getUserCarId()));
            finish();
        }
    }
}
