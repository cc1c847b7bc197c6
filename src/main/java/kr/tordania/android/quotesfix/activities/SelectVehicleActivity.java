/*
 * Shows the user session's vehicles as one list, cars first under a section title and motorbikes
 * after under a second title, and returns the tapped vehicle's index as an activity result.
 * onCreate reads the vehicles and the current selection from the launching intent, then
 * showVehicles() turns them into the adapter's mixed list of title strings and ServiceItemType
 * rows, marking the row whose index matches. The index is counted in that cars-then-bikes order.
 * The adapter's click handler converts a row position back into that index before calling
 * setResult and finish. Back navigation finishes without setting a result.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class SelectVehicleActivity extends BaseActivity {

    // ToolbarView
    private Toolbar toolbar;
    private TextView titleView;

    //RecyclerView
    private RecyclerView recyclerView;

    /**
     * Vehicles in session order. showVehicles() splits them by type, so the rows and the selection
     * index follow the cars-then-bikes order, not this order.
     */
    private List<CarVO> cars = new ArrayList<>();
    /**
     * Index of the chosen vehicle in the cars-then-bikes order. It comes in with the launching
     * intent and goes back out in the result under the same extra key.
     */
    private int selectedPosition = 0;

    /**
     * Rows are built by showVehicles(): String entries are section titles (view type 0) and
     * ServiceItemType entries are selectable vehicles (view type 1). The casts below depend on
     * that pairing.
     */
    private QuoteAdapter adapter = new QuoteAdapter(this) {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {

                // section title
                case 0: {

                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    // showVehicles() only puts Strings at title positions, so this cast matches
                    // view type 0.
                    String title = (String) adapter.getItems().get(position);

                    if (!TextUtils.isEmpty(title)) {
                        titleViewHolder.titleText.setText(title);
                    }

                    break;
                }

                // selectable vehicle
                case 1: {

                    SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
                    // Declared final so the click listener below can read its type after binding
                    // returns.
                    final ServiceItemType item = (ServiceItemType) adapter.getItems().get(position);

                    if (item != null) {

                        // set icon
                        if (item.getType() == 0) {
                            // Type 0 gets the car icon. Any other type gets the motorbike icon,
                            // matching how showVehicles() puts every non-zero type in the bikes
                            // group.
                            selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(SelectVehicleActivity.this, R.drawable.ic_list_car));
                        } else {
                            selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(SelectVehicleActivity.this, R.drawable.ic_list_motor));
                        }

                        // handle row click
                        selectViewHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Marks only the tapped row as checked and clears every other
                                // selectable row, skipping title strings. No refresh is requested
                                // because the activity finishes right after.
                                for (int i = 0; i < getItems().size(); i++) {
                                    if (getItems().get(i) instanceof ServiceItemType) {
                                        if (i == position) {
                                            ((ServiceItemType) getItems().get(position)).setChecked(true);
                                        } else {
                                            ((ServiceItemType) getItems().get(i)).setChecked(false);
                                        }
                                    }
                                }

                                // The adapter position is turned back into the index used by
                                // showVehicles(): cars take 0..cars-1 and bikes follow at
                                // cars.size()+bikeIndex. Example with 3 cars and 2 bikes: 0 title,
                                // 1-3 cars, 4 bike title, 5-6 bikes. The car at 2 gives 1, and the
                                // bike at 5 gives 3 (3 cars + bike 0).
                                Intent resultIntent = new Intent();
                                if (item.getType() == 0) {
                                    // Cars sit after the single car title at row 0, so one row is
                                    // subtracted. Tapping row 3 with three cars gives index 2, the
                                    // last car.
                                    selectedPosition = position - 1;
                                } else {
                                    // Skips the title rows before every bike: two when a car
                                    // comes first (row 1), one when there are only bikes.
                                    selectedPosition = position - (((ServiceItemType) getItems().get(1)).getType() == 0 ? 2 : 1);
                                }

                                // Uses the same extra key that onCreate reads, so the returned
                                // value has the same meaning as the value passed in.
                                resultIntent.putExtra("EXTRA_KEY_SELECT_CARS_POSITION", selectedPosition);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        });

                        // set icon
                        selectViewHolder.rightIcon.setImageDrawable(ContextCompat.getDrawable(SelectVehicleActivity.this, R.drawable.selector_check));
                        // Reads the flag from the adapter's list, which showVehicles() set from
                        // selectedPosition.
                        selectViewHolder.rightIcon.setSelected(((ServiceItemType) getItems().get(position)).isChecked());

                        // set text
                        selectViewHolder.titleText.setText(item.getName());
                        // A null or empty description hides the subtitle view instead of showing
                        // blank text.
                        if (item.getDescription() != null && !item.getDescription().equals("")) {
                            selectViewHolder.subtitleText.setText(item.getDescription());
                        } else {
                            selectViewHolder.subtitleText.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_vehicle);
        // This must be read before showVehicles() (called at the end of onCreate), which builds the
        // rows from it.
        cars = app.getUserSession().getCars();
        // With no extra, 0 is used, which checks the first car, or the first bike when there are
        // no cars.
        selectedPosition = getIntent().getIntExtra("EXTRA_KEY_SELECT_CARS_POSITION", 0);

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_select_vehicle_recyclerView);

        toolbar.inflateMenu(R.menu.blank_menu);
        titleView.setText(getString(R.string.activity_select_vehicle_toolbar_title));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached while still empty; showVehicles() at the end of onCreate
        // supplies its rows.
        recyclerView.setAdapter(adapter);

        showVehicles();
    }

    private void showVehicles() {

        // Local lists shadow the field names, which is why the loop below reads this.cars
        // explicitly.
        ArrayList<Object> items = new ArrayList<>();
        List<CarVO> cars = new ArrayList<>();
        List<CarVO> bikes = new ArrayList<>();

        // 타입별로 분류 카, 오토바이
        for (CarVO vehicle : this.cars) {
            // Type 0 goes to cars and every other type goes to bikes, keeping each group in
            // session order.
            if (vehicle.getType() == 0) {
                cars.add(vehicle);
            } else {
                bikes.add(vehicle);
            }
        }

        for (CarVO car : cars) {

            // The cars list only holds type 0, so this adds one title before the first car. With
            // no cars there is no car title and bikes start at row 0.
            if (cars.indexOf(car) == 0 && car.getType() == 0) {
                items.add(getString(R.string.activity_select_vehicle_cars_title));
            }

            ServiceItemType serviceItemType = new ServiceItemType();
            // Year, make, model and trim are joined with single spaces. A null part would appear
            // as the text "null".
            String displayVehicle = car.getYear() + " " + car.getMake() + " " + car.getModel() + " " + car.getTrim();

            serviceItemType.setType(car.getType());
            serviceItemType.setName(displayVehicle);

            // A car is checked when its index among the cars equals selectedPosition. With
            // selectedPosition 1, the second car is checked.
            if (cars.indexOf(car) == selectedPosition) {
                serviceItemType.setChecked(true);
            } else {
                serviceItemType.setChecked(false);
            }

            items.add(serviceItemType);
        }

        for (CarVO bike : bikes) {

            // The bike title is added before the first entry only when that entry has type 1;
            // bikes holds every non-zero type.
            if (bikes.indexOf(bike) == 0 && bike.getType() == 1) {
                items.add(getString(R.string.activity_select_vehicle_motor_title));
            }

            ServiceItemType serviceItemType = new ServiceItemType();
            String displayVehicle = bike.getYear() + " " + bike.getMake() + " " + bike.getModel() + " " + bike.getTrim();

            serviceItemType.setType(bike.getType());
            serviceItemType.setName(displayVehicle);

            // Bikes are numbered after all cars. With 3 cars, selectedPosition 4 checks the second
            // bike (1 + 3).
            if (bikes.indexOf(bike) + cars.size() == selectedPosition) {
                serviceItemType.setChecked(true);
            } else {
                serviceItemType.setChecked(false);
            }

            items.add(serviceItemType);
        }

        // Replaces the adapter's rows with the freshly built list of titles and vehicles.
        adapter.setItems(items);
    }
}
