/*
 * Lets the user pick a vehicle maker from a four-column grid of logos fetched from the API, with a
 * search box that filters the grid as they type. onCreate must call initialize() first, since the
 * setup methods use the views it finds, and loadMakes() last; the reply is kept in makes and
 * turned into MakerType rows by showMakers(). Major makers come first as type 0, then a full-width
 * header row of type 2, then the other makers as type 1. makerItems is the same list object the
 * adapter holds, and the query listener clears and refills it on each change. Tapping a logo posts
 * the maker name on the event bus and closes the screen instead of setting an activity result.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Make;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Makes;
import kr.tordania.android.quotesfix.infrastructure.objects.type.MakerType;
import kr.tordania.android.quotesfix.utils.DensityUtils;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.GridSpacingDecoration;
import kr.tordania.android.quotesfix.utils.Logger;

public class SelectVehicleMakerActivity extends BaseActivity {

    // ToolbarView
    private Toolbar toolbar;
    private TextView titleView;

    // RecyclerView
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MakerAdapter adapter;

    // SearchView
    private SearchView searchView;

    // Data
    private Makes makes;
    /**
     * Shared with the adapter by reference after the first setItems call, so clearing it also
     * empties the adapter's data until showMakers() notifies again.
     */
    private ArrayList<MakerType> makerItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initialize() looks up views in it.
        setContentView(R.layout.activity_select_vehicle_maker);

        initialize();
        setupToolbar();
        setupSearch();
        setupRecyclerView();
        loadMakes();
    }

    private void setupToolbar() {

        // Setup ToolbarView
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.blank_menu);
        // The title text is fixed here rather than read from string resources.
        titleView.setText("SELECT YOUR VEHICLE MAKER");
    }

    private void initialize() {

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);

        recyclerView = (RecyclerView) findViewById(R.id.activity_select_vehicle_maker_recyclerView);
        searchView = (SearchView) findViewById(R.id.activity_select_vehicle_maker_searchView);
    }

    private void setupSearch() {

        // Looks up the platform SearchView's inner text field by resource name so its color, hint
        // color and size can be changed. The size is 14sp.
        final int txtSearchId = getResources().getIdentifier("android:id/search_src_text", null, null);
        final EditText editText = (EditText) searchView.findViewById(txtSearchId);
        editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.charcoal_grey));
        editText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.charcoal_grey_two));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Hides the keyboard whenever the grid starts moving, so search results can be scrolled
        // without the keyboard covering them.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Logger.error("SelectVehicleMakerActivity", "newState = " + newState);
                // Any dragging or settling hides the keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Make the search plate background transparent
        int searchPlateId = getResources().getIdentifier("android:id/search_plate", null, null);
        // Uses the same name lookup to clear the default background behind the search text.
        searchView.findViewById(searchPlateId).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView do its default submit handling. Filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Does nothing until the API reply has been stored in makes, so typing early
                // leaves the grid as it is.
                if (adapter != null && makes != null) {

                    // Query and names are both lowercased with the default locale, making the
                    // match case-insensitive: "to" matches "Toyota".
                    String text = newText.toLowerCase(Locale.getDefault());
                    makerItems.clear();

                    // 기본
                    if (text.length() == 0) {

                        // An empty query restores the full grid, including the header row when
                        // there are other makers.
                        showMakers(makes.Major, makes.Other);

                    } else {

                        // This local list shadows the field, which is why the loops below name
                        // SelectVehicleMakerActivity.this.makes explicitly.
                        List<Make> makes = new ArrayList<>();

                        for (Make make : SelectVehicleMakerActivity.this.makes.Major) {
                            if (make.Name.toLowerCase(Locale.getDefault()).contains(text)) {
                                makes.add(make);
                            }
                        }

                        for (Make make : SelectVehicleMakerActivity.this.makes.Other) {
                            if (make.Name.toLowerCase(Locale.getDefault()).contains(text)) {
                                makes.add(make);
                            }
                        }

                        // Matches are passed as major with no other list. Every hit therefore
                        // shows as type 0 with no header, major matches before other matches.
                        showMakers(makes, null);
                    }
                }
                return false;
            }
        });
    }

    private void setupRecyclerView() {

        adapter = new MakerAdapter(this);

        // RecyclerView
        layoutManager = new GridLayoutManager(this, 4);

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // car line title
                if (adapter != null) {
                    // The header row (type 2) takes all 4 spans, so it fills a row of its own.
                    if (adapter.getItemViewType(position) == 2) {
                        return 4;
                    } else {
                        // Maker cells take 4 / 4 = 1 span, giving four logos per row.
                        return layoutManager.getSpanCount() / 4;
                    }
                } else {
                    // Before the adapter exists, each item takes the full row width.
                    return layoutManager.getSpanCount();
                }
            }
        };

        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The 4 matches the span count. The spacing value is 13 passed through
        // DensityUtils.pxToDp.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, DensityUtils.pxToDp(this, 13), true, 0));
        recyclerView.setAdapter(adapter);
    }

    private void loadMakes() {

        // Runs asynchronously. Only the success path is handled here; on any other outcome makes
        // stays null and search stays inactive.
        apiService.getMakes().enqueue(new BaseCallback<QnfApi.MakesResponse>() {

            @Override
            protected void onSuccess(QnfApi.MakesResponse carMakeAllListResponse) {

                Logger.log(Logger.LogLevel.WARN, "SelectVehicleMakerActivity", "carMakeAllListResponse = " + carMakeAllListResponse.makes);
                // Kept so later query changes can filter the full response without another
                // request.
                makes = carMakeAllListResponse.makes;

                if (makes != null) {
                    showMakers(makes.Major, makes.Other);
                }
            }
        });
    }

    /**
     * Appends to makerItems without clearing it, so callers other than the first load clear the
     * list before calling. Each Make must have a Logo, since its On and Off values are read
     * directly.
     */
    private void showMakers(List<Make> major, List<Make> other) {

        if (major != null) {
            for (Make make : major) {
                MakerType makerType = new MakerType();
                makerType.setType(0);
                makerType.setMakerLogoOn(make.Logo.On);
                makerType.setMakerLogoOff(make.Logo.Off);
                makerType.setMakerName(make.Name);
                makerItems.add(makerType);
            }
        }

        if (other != null) {
            // car line title row
            if (other.size() != 0) {
                MakerType carLineType = new MakerType();
                carLineType.setType(2);
                carLineType.setMakerLogoOn(null);
                carLineType.setMakerLogoOff(null);
                carLineType.setMakerName(null);
                makerItems.add(carLineType);
            }

            for (Make make : other) {
                MakerType makerType = new MakerType();
                makerType.setType(1);
                makerType.setMakerLogoOn(make.Logo.On);
                makerType.setMakerLogoOff(make.Logo.Off);
                makerType.setMakerName(make.Name);
                makerItems.add(makerType);
            }
        }

        // Hands the same list object to the adapter, which redraws every row.
        adapter.setItems(makerItems);
    }

    private class MakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * Null until the first setItems call. getItemCount treats null as zero rows, so the empty
         * grid draws before the reply arrives.
         */
        private ArrayList<MakerType> items;

        /**
         * 생성자
         *
         * @param context Context
         */
        public MakerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Adapter 에 들어갈 아이템들을 설정한다.
         *
         * @param items items
         */
        public void setItems(ArrayList<MakerType> items) {
            // Keeps the caller's list itself rather than a copy, then redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Adapter 에 들어있는 아이템들을 가져온다.
         *
         * @return items
         */
        public ArrayList<MakerType> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            // Types 0 and 1 share the maker cell layout and holder; type 2 uses the header layout.
            switch (viewType) {

                case 0: {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_select_car_maker, parent, false);
                    viewHolder = new MakerHolder(view);
                    break;
                }

                case 1: {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_select_car_maker, parent, false);
                    viewHolder = new MakerHolder(view);
                    break;
                }

                case 2: {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_select_car_line, parent, false);
                    viewHolder = new CarLineHolder(view);
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the MakerType's own type field, as set in showMakers().
            return items.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {

                case 0: {

                    MakerHolder makerHolder = (MakerHolder) holder;
                    final MakerType makerType = getItems().get(position);

                    makerHolder.nameView.setText(makerType.getMakerName());
                    // Passes both the On and Off logo values for the image view.
                    FrescoUtil.loadImageWithFallback(SelectVehicleMakerActivity.this, makerHolder.logo, makerType.getMakerLogoOn(), makerType.getMakerLogoOff());

                    // 메이커 로고 클릭
                    makerHolder.logo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Logger.error("SelectVehicleMakerActivity", "makerType = " + makerType);
                            // The chosen name goes out as a DialogModels.TextValue event to
                            // whatever listens for it. The screen then closes without an activity
                            // result.
                            eventBus.post(new DialogModels.TextValue(makerType.getMakerName()));
                            finish();
                        }
                    });

                    break;
                }

                // Other makers bind and select exactly like major makers; only their place after
                // the header differs.
                case 1: {

                    MakerHolder makerHolder = (MakerHolder) holder;
                    final MakerType carLineType = getItems().get(position);

                    makerHolder.nameView.setText(carLineType.getMakerName());
                    FrescoUtil.loadImageWithFallback(SelectVehicleMakerActivity.this, makerHolder.logo, carLineType.getMakerLogoOn(), carLineType.getMakerLogoOff());

                    // 카라인 메이커 로고 클릭
                    makerHolder.logo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Logger.error("SelectVehicleMakerActivity", "makerType = " + carLineType);
                            eventBus.post(new DialogModels.TextValue(carLineType.getMakerName()));
                            finish();
                        }
                    });
                    break;
                }

                case 2: {

                    // The header row has no per-item data, so nothing is bound.
                    CarLineHolder carLineHolder = (CarLineHolder) holder;
                    break;
                }
            }
        }

        /**
         * Car Maker 를 보여줄 holder
         */
        public class MakerHolder extends RecyclerView.ViewHolder {

            /**
             * Views of one maker cell, looked up once per inflated cell.
             */
            public SimpleDraweeView logo;
            public TextView nameView;
            public RelativeLayout container;

            public MakerHolder(View view) {
                super(view);

                logo = (SimpleDraweeView) view.findViewById(R.id.list_item_select_car_maker_makerLogo);
                nameView = (TextView) view.findViewById(R.id.list_item_select_car_maker_makerName);
                container = (RelativeLayout) view.findViewById(R.id.list_item_select_car_maker_makerView);
            }
        }

        /**
         * Car Line 제목을 보여줄 Holder
         */
        public class CarLineHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the header layout only and looks up none of its views.
             */
            public CarLineHolder(View view) {
                super(view);
            }
        }
    }
}
