/*
 * Shows one car, passed as "EXTRA_CAR", as a header followed by its quote history, and lets the
 * user delete that car. The shared items list starts with the CarVO; loadQuotes appends one
 * ServiceItem per quote and then hands the same list to the adapter, which chooses the header or
 * history layout by element type. Deletion asks for confirmation, calls the API, removes the car
 * from the user session and returns RESULT_OK to the caller. Without the extra, no adapter is set
 * and nothing is loaded.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.ServiceItem;
import kr.tordania.android.quotesfix.infrastructure.ServiceShop;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Quote;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.ServiceContentListView;

public class MyCarDetailActivity extends BaseActivity {
    private CarVO car;
    /**
     * Index 0 holds the CarVO header and the following entries are ServiceItems. After setItems
     * the adapter refers to this same list, so the two are not separate copies.
     */
    private ArrayList<Object> items = new ArrayList();
    private ServiceHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_detail);

        // Toolbar setting
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.activity_mycar_detail_menu);
        // Every menu item opens the delete confirmation, because the listener does not check which
        // item was tapped.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                confirmDelete();
                return false;
            }
        });

        car = getIntent().getParcelableExtra("EXTRA_CAR");

        recyclerView = (RecyclerView) findViewById(R.id.activity_my_car_detail_serviceHistoryList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Without a car, the list gets no adapter and loadQuotes, which needs the car's id, is
        // never called.
        if (car != null) {
            titleView.setText(car.getMake());
            items.add(car);
            // The adapter starts with its own empty list, so even the header appears only after
            // loadQuotes succeeds and setItems passes in the shared list.
            adapter = new ServiceHistoryAdapter();
            recyclerView.setAdapter(adapter);
            loadQuotes();
        }
    }

    /**
     * For each quote, the shop name comes from the first estimate sheet, the row's date from the
     * schedule start time, and each ServiceVO becomes a ServiceItemType whose id is cast to int.
     * The QuotesVO is kept on the item so that a tap can pass it on. The get(0) call needs at
     * least one estimate sheet per quote.
     */
    private void loadQuotes() {
        apiService.getCarQuotes(app.getUserSession().getUser().getId(), car.getUserCarId()).enqueue(
            new BaseCallback<QnfApi.QuotesResponse>() {
                @Override protected void onSuccess(final QnfApi.QuotesResponse response) {
                    for (Quote quote : response.quotes) {
                        QuotesVO quotesVO = new QuotesVO(quote);
                        ServiceItem serviceItem = new ServiceItem();
                        ServiceShop serviceShop = new ServiceShop();
                        serviceShop.setName(quotesVO.getEstimateSheets().get(0).getShop_vo().getShop_name());
                        List<ServiceItemType> types = new ArrayList<>();
                        for (ServiceVO serviceVO : quotesVO.getServiceVOList()) {
                            ServiceItemType serviceItemType = new ServiceItemType();
                            serviceItemType.setType((int) serviceVO.getService_id());
                            serviceItemType.setDescription(serviceVO.getMain_desc());
                            serviceItemType.setName(serviceVO.getName());
                            types.add(serviceItemType);
                        }
                        serviceItem.setShop(serviceShop);
                        serviceItem.setItemId(quotesVO.getScheduleVO().getStartAt());
                        serviceItem.setTypes(types);
                        serviceItem.setQuotes(quotesVO);

                        items.add(serviceItem);
                    }
                    // Called once, after all quotes are appended. With zero quotes the list shows
                    // the header alone, and notifyDataSetChanged rebinds every row.
                    adapter.setItems(items);
                }
            }
        );
    }

    // DELETE Car
    private void confirmDelete() {
        // The positive button deletes the car on the server. Only on success does the code dismiss
        // the dialog, remove the car from the session and return RESULT_OK before finishing. The
        // error path shows a message and does not dismiss the confirmation.
        new TintedAlertDialog.Builder(this)
            .setTitle("DELETE?")
            .setMessage("Do you really want to delete this car?")
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    UserVO userVO = app.getUserSession().getUser();
                    if (userVO == null) throw new IllegalAccessError("UserVO is null");
                    apiService.deleteUserCar(userVO.getId(), car.getUserCarId())
                        .enqueue(new BaseCallback<QnfApi.CarDeleteResponse>() {
                            @Override protected void onSuccess(final QnfApi.CarDeleteResponse response) {
                                dialog.dismiss();
                                app.getUserSession().removeCar(car);
                                setResult(RESULT_OK); //To notify about deletion
                                finish();
                            }
                        }.setErrorListener(new BaseCallback.ErrorListener() {
                            @Override
                            public void onError(QnfApi.QnfError qnfError) {
                                showErrorDialog("Can’t delete your vehicle. Please try again.");
                            }
                        }));
                }
            })
            .setPositiveText("YES")
            .setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue))
            .setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            })
            .setNegativeText("NO")
            .setNegativeColor(ContextCompat.getColor(this, R.color.greenBlue))
            .build();
    }

    /**
     * Otto handler that shows the event's text in a one-button dialog whose button only dismisses
     * it.
     */
    @Subscribe
    public void onDeleteMyCarError(final DialogModels.MessageText text) {
        Logger.error("MyCarDetailActivity", "EventBus v2 onDeleteMyCarError");
        new TintedAlertDialog.Builder(this)
                .setMessage(text.text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveText("OK")
                .setPositiveColor(ContextCompat.getColor(MyCarDetailActivity.this, R.color.greenBlue))
                .build();
    }

    /**
     * Adapter over a List<Object>: a CarVO gets view type 0 and anything else gets type 1, and
     * each type has its own layout and holder.
     */
    private class ServiceHistoryAdapter extends RecyclerView.Adapter {
        private List<Object> items = new ArrayList<>();

        void setItems(List<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            if (viewType == 0) {
                return new CarHeaderHolder(getLayoutInflater().inflate(R.layout.list_car_detail_header, parent, false));
            } else {
                return new ServiceItemHolder(getLayoutInflater().inflate(R.layout.list_item_quote_history, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int holderPosition) {
            // The header branch reads the activity's items list while the other branch reads the
            // adapter's own field. After setItems both refer to the same list.
            if (getItemViewType(holderPosition) == 0) {
                CarVO car = (CarVO) MyCarDetailActivity.this.items.get(holderPosition);
                CarHeaderHolder carHeaderHolder = (CarHeaderHolder) holder;
                carHeaderHolder.yearView.setText(String.valueOf(car.getYear()));
                carHeaderHolder.modelView.setText(car.getTitle());
                carHeaderHolder.vinView.setText(String.format("VIN %s", car.getVinNumber()));
                FrescoUtil.setImageUri(carHeaderHolder.logoView, car.getLogo());

                // Show the history title only when there are service items
                if (items.size() > 1) carHeaderHolder.titleView.setVisibility(View.VISIBLE);
                else carHeaderHolder.titleView.setVisibility(View.GONE);
            } else {
                final ServiceItem item = (ServiceItem) items.get(holderPosition);
                ServiceItemHolder itemHolder = (ServiceItemHolder) holder;
                itemHolder.leftTopText.setTextColor(ContextCompat.getColor(MyCarDetailActivity.this, R.color.charcoal_grey));
                itemHolder.leftTopText.setText(item.getShop().getName());
                itemHolder.rightTopText.setVisibility(View.VISIBLE);
                // Formats the schedule start time stored as the item id in English, for example
                // "Mar 5 2:30 PM".
                itemHolder.rightTopText.setText(new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH).format(item.getItemId()));
                itemHolder.priceView.setVisibility(View.GONE);
                itemHolder.serviceContent.setServiceData(item.getTypes());
                // The listener is set again on each bind, so a recycled row opens
                // ServiceHistoryActivity with its current item's QuotesVO under "QUOTE_KEY".
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(MyCarDetailActivity.this, ServiceHistoryActivity.class);
                        intent.putExtra("QUOTE_KEY", item.getQuotes());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return itemTypeOf(items.get(position));
        }

        /**
         * Only a CarVO maps to the header type. Every other object is treated as a history row and
         * is cast to ServiceItem when bound.
         */
        private int itemTypeOf(final Object item) {
            if (item instanceof CarVO) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private class CarHeaderHolder extends RecyclerView.ViewHolder {
        TextView yearView;
        TextView modelView;
        TextView vinView;
        TextView titleView;
        SimpleDraweeView logoView;

        public CarHeaderHolder(final View itemView) {
            super(itemView);
            yearView = (TextView) itemView.findViewById(R.id.pager_item_car_year);
            modelView = (TextView) itemView.findViewById(R.id.pager_item_car_model);
            vinView = (TextView) itemView.findViewById(R.id.pager_item_car_vinNumber);
            titleView = (TextView) itemView.findViewById(R.id.activity_my_car_detail_serviceHistoryTitle);
            logoView = (SimpleDraweeView) itemView.findViewById(R.id.pager_item_car_logo);
        }
    }

    private class ServiceItemHolder extends RecyclerView.ViewHolder {
        public TextView leftTopText;
        public TextView rightTopText;
        public ServiceContentListView serviceContent;
        public TextView priceView;
        /**
         * Hides RecyclerView.ViewHolder.itemView: this field is the inner layout found by id,
         * while the inherited one is the whole row. The click listener set in onBindViewHolder
         * goes on this inner layout.
         */
        public RelativeLayout itemView;

        public ServiceItemHolder(final View itemView) {
            super(itemView);
            leftTopText = (TextView) itemView.findViewById(R.id.list_item_quote_history_leftTopText);
            rightTopText = (TextView) itemView.findViewById(R.id.list_item_quote_history_rightTopText);
            this.itemView = (RelativeLayout) itemView.findViewById(R.id.list_item_quote_history_itemView);
            serviceContent = (ServiceContentListView) itemView.findViewById(R.id.list_item_quote_history_serviceContent);
            priceView = (TextView) itemView.findViewById(R.id.list_item_quote_history_priceText);
        }
    }
}
