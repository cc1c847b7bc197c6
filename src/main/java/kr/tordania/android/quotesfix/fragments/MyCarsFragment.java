/*
 * Shows the signed-in user's cars and their reviews as one vertical list of sections, or an empty
 * view when the session has no cars. After the view is created, updateCarList builds a cars
 * section from the session, and loadReviews then fetches reviews over the API and appends a title
 * string and a reviews section. Once setItems has been called, the fragment's items field and
 * SectionAdapter's list are the same ArrayList, and a section that is already present is updated
 * in place rather than added again. Swipe-to-refresh, an OK result from the add or detail screens,
 * and a bus event all rerun both steps through refreshAll. Each section row holds its own nested
 * RecyclerView, driven by CarListAdapter or ReviewListAdapter.
 */
package kr.tordania.android.quotesfix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.henrytao.recyclerview.EndlessAdapter;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.activities.AddVehicleActivity;
import kr.tordania.android.quotesfix.activities.BaseActivity;
import kr.tordania.android.quotesfix.activities.GetAQuoteActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.MyCarDetailActivity;
import kr.tordania.android.quotesfix.activities.ReviewDetailActivity;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Review;
import kr.tordania.android.quotesfix.infrastructure.objects.type.MyCarReviewType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ReviewVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.ViewAnimators;
import kr.tordania.android.quotesfix.views.EmptySectionAdapter;
import kr.tordania.android.quotesfix.views.HidingScrollListener;
import kr.tordania.android.quotesfix.views.QNFSwipeRefreshLayout;

/**
 * The fragment reads the user session and the API service through the inherited app and apiService
 * fields, so both must be ready by the time onViewCreated runs.
 */
public class MyCarsFragment extends BaseFragment {

    /**
     * Mixed rows for SectionAdapter: a CarsSection, then the String title, then a ReviewsSection.
     * The order follows from updateCarList always running before loadReviews.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private View emptyView;
    private View contentsView;
    private QNFSwipeRefreshLayout swipeRefreshLayout;
    private View addButton;
    private FloatingActionButton floatingButton;
    private RecyclerView recyclerView;
    private SectionAdapter adapter;

    public static MyCarsFragment newInstance() {
        return new MyCarsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_cars, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views must be found and the adapter attached before the two loaders run, because
        // both read adapter and the visibility fields.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The car section is built synchronously from the session, so it lands in items before the
        // asynchronous review response can append anything.
        updateCarList();
        loadReviews();
    }

    /**
     * Refreshes only on RESULT_OK from request 1001 (AddVehicleActivity) or 1002
     * (MyCarDetailActivity); cancelled results and other request codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001 || requestCode == 1002) {
                Logger.error("MyCarsFragment", "차등록 차삭제 후 돌아오는 곳");
                refreshAll();
            }
        }
    }

    /**
     * Otto calls this for every posted DialogModels.EmptyMarker. The refresh is posted 500 ms
     * later on a Handler bound to the looper of the thread that delivered the event.
     */
    @Subscribe
    public void onMyCarFragmentRefresh(DialogModels.EmptyMarker marker) {
        Logger.error("MyCarsFragment", "EventBus onMyCarFragmentRefresh");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        }, 500);
    }

    /**
     * Binds the layout views, the touch and click listeners, and the outer RecyclerView, and
     * creates the single SectionAdapter that the rest of the fragment reuses.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.fragment_my_cars_emptyView);
        contentsView = view.findViewById(R.id.fragment_my_cars_contentsView);
        swipeRefreshLayout = (QNFSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
        addButton = view.findViewById(R.id.fragment_my_cars_addButton);
        // Shrinks the add button to 95% while it is pressed and restores full size on release or
        // cancel.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setScaleX(0.95f);
                        view.setScaleY(0.95f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap after the scale effect.
                return false;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), AddVehicleActivity.class), 1001);
            }
        });
        floatingButton = (FloatingActionButton) view.findViewById(R.id.fragment_my_cars_floatingButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGetAQuote();
            }
        });
        // The outer list has a fixed-size, vertical layout. Its scroll listener is given both the
        // floating button and the refresh layout, and hide and show keep the base class behaviour.
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_my_cars_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SectionAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new HidingScrollListener(floatingButton, swipeRefreshLayout) {
            @Override
            public void hide() {
                super.hide();
            }

            @Override
            public void show() {
                super.show();
            }
        });
    }

    /**
     * Switches between the empty view and the content list based on session.hasCars(). It inserts
     * or updates the cars section, fades the content in when it was hidden, and shows the quote
     * button only while cars exist.
     */
    private void updateCarList() {
        if (app.getUserSession().hasCars()) {
            emptyView.setVisibility(View.GONE);
            CarsSection carsSection = new CarsSection(app.getUserSession().getCars());
            // On a refresh the existing CarsSection keeps its slot and only its car list is
            // swapped, so the title and reviews rows after it do not move.
            if (adapter.hasCarsSection()) {
                adapter.setCarsSection(carsSection);
                // Re-syncs the field with the adapter's list, which after the first setItems is
                // already the same ArrayList.
                items = adapter.getItems();
            } else {
                // First build: the section is appended to the shared list and handed to the
                // adapter, which then holds a reference to this same list.
                items.add(carsSection);
                adapter.setItems(items);
            }
            if (contentsView.getVisibility() == View.GONE) {
                ViewAnimators.fadeIn(contentsView, 300);
            }
            floatingButton.setVisibility(View.VISIBLE);
        } else {
            // The no-cars branch hides the content but leaves any sections in items untouched, so
            // they show again on the next fade-in.
            emptyView.setVisibility(View.VISIBLE);
            contentsView.setVisibility(View.GONE);
            floatingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the session has cars. Each review is mapped into a MyCarReviewType that
     * carries the nickname, description, one thumbnail URL, the shop name and the ReviewVO itself,
     * and the result is placed in a reviews section. Every outcome, success or error, ends with
     * stopRefreshing.
     */
    private void loadReviews() {
        if (app.getUserSession().hasCars()) {
            apiService.getReviews().enqueue(new BaseCallback<QnfApi.ReviewsResponse>() {
                @Override
                protected void onSuccess(QnfApi.ReviewsResponse response) {
                    // An empty review list just stops the spinner, so a reviews section from an
                    // earlier load stays on screen unchanged.
                    if (response.reviews.size() == 0) {
                        stopRefreshing();
                    } else {
                        Logger.warning("MyCarsFragment", "reviewsResponse = " + response.reviews);
                        List<MyCarReviewType> list = new ArrayList<>();
                        for (Review review : response.reviews) {
                            ReviewVO reviewVO = new ReviewVO(review);
                            MyCarReviewType myCarReviewType = new MyCarReviewType();
                            myCarReviewType.setName(reviewVO.getUserVO().getNick());
                            Logger.warning("MyCarsFragment", "reviewVO.getUserVO().getNick() = " + reviewVO.getUserVO().getNick());
                            myCarReviewType.setDescription(reviewVO.getMainDesc());
                            List<String> imageUrls = new ArrayList<>();
                            // The review's own small image is used when it has one; otherwise the
                            // small URL of the first quote image is used, which assumes the quote
                            // has at least one image in that case.
                            if (reviewVO.getReviewImageUrlVO() != null) {
                                imageUrls.add(reviewVO.getReviewImageUrlVO().getSmall());
                            } else {
                                imageUrls.add(reviewVO.getQuotesVO().getImageUrlVOList().get(0).getSmall());
                            }
                            myCarReviewType.setUrlList(imageUrls);
                            myCarReviewType.setShopName(reviewVO.getShopVO().getShop_name());
                            myCarReviewType.setReviewVO(reviewVO);
                            list.add(myCarReviewType);
                        }

                        ReviewsSection reviewsSection = new ReviewsSection(list);
                        // When a reviews section exists, only its list is replaced. Otherwise the
                        // "CUSTOMER REVIEWS" title string goes in before the new section; typeOf
                        // turns that string into type 0 and the section into type 2.
                        if (adapter.hasReviewsSection()) {
                            adapter.setReviewsSection(reviewsSection);
                            items = adapter.getItems();
                        } else {
                            items.add("CUSTOMER REVIEWS");
                            items.add(reviewsSection);
                            adapter.setItems(items);
                        }
                        stopRefreshing();
                    }
                }
            }.setErrorListener(new BaseCallback.ErrorListener() {
                // A failed request only clears the refresh spinner; the list keeps whatever it
                // showed before.
                @Override
                public void onError(QnfApi.QnfError error) {
                    stopRefreshing();
                }
            }));
        }
    }

    /**
     * Shared by swipe-to-refresh, onActivityResult and the bus event, so all three follow the same
     * sync-then-async order.
     */
    private void refreshAll() {
        updateCarList();
        loadReviews();
    }

    /**
     * Posting to the refresh layout's queue runs the check on the UI thread after pending work.
     * The spinner is turned off only if it is showing, so a call when no refresh is running does
     * nothing.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Uses request code 1001, the same as the header add button, so onActivityResult treats both
     * entry points alike.
     */
    private void openAddVehicle() {
        startActivityForResult(new Intent(getActivity(), AddVehicleActivity.class), 1001);
    }

    /**
     * Casts the host to MainActivity, so this fragment must be attached to that activity.
     * GetAQuoteActivity opens only after location permission is granted; a denial leaves the
     * screen as it is.
     */
    private void openGetAQuote() {
        ((MainActivity) getActivity()).requestLocationPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                startActivity(new Intent(getActivity(), GetAQuoteActivity.class));
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Outer adapter. It maps each element of the shared items list to a row type and rebuilds the
     * nested list for that row on every bind.
     */
    private class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until setItems is first called; getItemCount reports 0 and
         * hasCarsSection/hasReviewsSection report false in that state.
         */
        private ArrayList<Object> items;

        private Context context;

        public SectionAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list by reference and redraws everything, so later changes made
         * through the fragment's items field show up after the next notify.
         */
        public void setItems(ArrayList<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ArrayList<Object> getItems() {
            return this.items;
        }

        /**
         * Only types 0, 1 and 2 inflate a layout; any other viewType leaves holder as null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View mainContentsView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_title_list, parent, false);
                    holder = new TitleViewHolder(mainContentsView);
                    break;
                case 1:
                    View carsView = LayoutInflater.from(context).inflate(R.layout.list_item_my_car_cars_recyclerview_horizontal, parent, false);
                    holder = new CarsSectionViewHolder(carsView);
                    break;
                case 2:
                    View reviewsView = LayoutInflater.from(context).inflate(R.layout.list_item_my_car_reviews_recyclerview_vertical, parent, false);
                    holder = new ReviewsSectionViewHolder(reviewsView);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            return typeOf(item);
        }

        /**
         * Example: ["CUSTOMER REVIEWS", CarsSection, ReviewsSection] gives 0, 1, 2; any other
         * object type gives 100.
         */
        private int typeOf(Object object) {
            if (object instanceof String) {
                return 0;
            } else if (object instanceof CarsSection) {
                return 1;
            } else if (object instanceof ReviewsSection) {
                return 2;
            } else {
                return 100;
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Copies the new cars into the first CarsSection found, so its position is kept, then
         * redraws all rows. Nothing happens if there is no cars section.
         */
        public void setCarsSection(CarsSection carsSection) {
            if (hasCarsSection()) {
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof CarsSection) {
                        ((CarsSection) items.get(i)).cars = carsSection.cars;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        /**
         * Linear scan of the list, true on the first CarsSection. A null or empty list gives
         * false.
         */
        public boolean hasCarsSection() {
            if (items == null || items.size() == 0) {
                return false;
            }
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof CarsSection) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same scan as hasCarsSection, but looking for a ReviewsSection.
         */
        public boolean hasReviewsSection() {
            if (items == null || items.size() == 0) {
                return false;
            }
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof ReviewsSection) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Replaces the reviews of the first ReviewsSection in place and redraws all rows; without
         * such a section it does nothing.
         */
        public void setReviewsSection(ReviewsSection reviewsSection) {
            if (hasReviewsSection()) {
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof ReviewsSection) {
                        ((ReviewsSection) items.get(i)).reviews = reviewsSection.reviews;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        /**
         * Row types come from getItemViewType, so each cast below matches the class that typeOf
         * checked for that position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                    String titleText = (String) getItems().get(position);
                    // An empty or null title keeps whatever text the recycled holder already
                    // shows.
                    if (!TextUtils.isEmpty(titleText)) {
                        titleViewHolder.titleText.setText(titleText);
                    }
                    break;
                case 1:
                    CarsSectionViewHolder carsViewHolder = (CarsSectionViewHolder) viewHolder;
                    CarsSection carsSection = (CarsSection) getItems().get(position);
                    // A new CarListAdapter and layout manager are created on each bind, so the
                    // horizontal list is always rebuilt from the section's current cars.
                    CarListAdapter carListAdapter = new CarListAdapter(getActivity());
                    carsViewHolder.recyclerView.setHasFixedSize(true);
                    carsViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    carsViewHolder.recyclerView.setAdapter(carListAdapter);
                    ArrayList<Object> carsItems = new ArrayList<>();
                    for (CarVO carVO : carsSection.cars) {
                        carsItems.add(carVO);
                    }
                    // The trailing "ADD" entry is not a CarVO, so CarListAdapter shows it as the
                    // add tile. Example: two cars give [car, car, "ADD"] with types 0, 0, 1.
                    carsItems.add("ADD");
                    carListAdapter.setItems(carsItems);
                    break;
                case 2:
                    ReviewsSectionViewHolder reviewsViewHolder = (ReviewsSectionViewHolder) viewHolder;
                    ReviewsSection reviewsSection = (ReviewsSection) getItems().get(position);
                    ArrayList<Object> reviewItems = new ArrayList<>();
                    ReviewListAdapter reviewListAdapter = new ReviewListAdapter(getActivity());
                    // The review list adapter is wrapped in an EmptySectionAdapter, which becomes
                    // the adapter of the nested vertical RecyclerView.
                    EmptySectionAdapter emptySectionAdapter = new EmptySectionAdapter(0, 0, reviewListAdapter);
                    reviewsViewHolder.recyclerView.setHasFixedSize(true);
                    reviewsViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    reviewsViewHolder.recyclerView.setAdapter(emptySectionAdapter);
                    emptySectionAdapter.setEndlessThreshold(0);
                    emptySectionAdapter.setOnEndlessListener(new EndlessAdapter.OnEndlessListener() {

                        @Override
                        public void onReachThreshold() {

                        }
                    });
                    // The reviews are copied into a fresh list, so the inner adapter does not
                    // share the section's list.
                    for (MyCarReviewType reviewType : reviewsSection.reviews) {
                        reviewItems.add(reviewType);
                    }
                    reviewListAdapter.setItems(reviewItems);
                    break;
            }
        }

        /**
         * Holds the single TextView of the section title row.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            public TitleViewHolder(View view) {
                super(view);
                this.titleText = (TextView) view.findViewById(R.id.list_item_quote_title_list_titleText);
            }
        }

        /**
         * Holds the nested horizontal RecyclerView of the cars row.
         */
        public class CarsSectionViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView recyclerView;
            public CarsSectionViewHolder(View view) {
                super(view);
                this.recyclerView = (RecyclerView) view.findViewById(R.id.list_item_my_car_recyclerView);
            }
        }

        /**
         * Holds the nested vertical RecyclerView of the reviews row.
         */
        public class ReviewsSectionViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView recyclerView;
            public ReviewsSectionViewHolder(View view) {
                super(view);
                this.recyclerView = (RecyclerView) view.findViewById(R.id.list_item_my_car_reviews_recyclerView);
            }
        }
    }

    /**
     * Inner adapter for the reviews row. MyCarReviewType entries are type 0 and are the only type
     * that gets a layout.
     */
    private class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Object> items;

        private Context context;

        public ReviewListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the list by reference and redraws all rows.
         */
        public void setItems(ArrayList<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ArrayList<Object> getItems() {
            return this.items;
        }

        /**
         * Only viewType 0 inflates a layout; other types get no holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View reviewView = LayoutInflater.from(context).inflate(R.layout.list_item_review_vertical, parent, false);
                    holder = new ReviewViewHolder(reviewView);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            return typeOf(item);
        }

        /**
         * Every review entry is type 0; anything else is 100, which onCreateViewHolder does not
         * handle.
         */
        private int typeOf(Object object) {
            if (object instanceof MyCarReviewType) {
                return 0;
            } else {
                return 100;
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Fills the image, car title, description and joined service names from the stored
         * ReviewVO, and makes the row open ReviewDetailActivity.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    ReviewViewHolder reviewViewHolder = (ReviewViewHolder) viewHolder;
                    final MyCarReviewType myCarReviewType = (MyCarReviewType) getItems().get(position);
                    // The image is set only when at least one URL exists; otherwise the recycled
                    // view keeps its previous image.
                    if (myCarReviewType.getUrlList() != null && myCarReviewType.getUrlList().size() != 0) {
                        FrescoUtil.setImageUri(reviewViewHolder.image, myCarReviewType.getUrlList().get(0));
                    }
                    Logger.warning("MyCarsFragment", "myCarReviewType.getReviewVO() = " + myCarReviewType.getReviewVO());
                    reviewViewHolder.title.setText(myCarReviewType.getReviewVO().getCarVO().getTitle());
                    reviewViewHolder.content.setText(myCarReviewType.getReviewVO().getMainDesc());
                    // Builds "A / B / C" from the quote's service names: the entry whose indexOf
                    // is 0 starts the string, and each later one adds " / " and its name. Example:
                    // [Oil, Brake] gives "Oil / Brake"; an empty list gives "".
                    String services = "";
                    for (ServiceVO service : myCarReviewType.getReviewVO().getQuotesVO().getServiceVOList()) {
                        if (myCarReviewType.getReviewVO().getQuotesVO().getServiceVOList().indexOf(service) == 0) {
                            services = service.getName();
                        } else {
                            services += (" / " + service.getName());
                        }
                    }
                    reviewViewHolder.service.setText(services);
                    // The listener captures this row's final review, so a tap opens the detail
                    // screen for that review's id under the "EXTRA_REVIEW" extra.
                    reviewViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ReviewDetailActivity.class);
                            intent.putExtra("EXTRA_REVIEW", myCarReviewType.getReviewVO().getReview_id());
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }

        /**
         * Caches the five child views of a vertical review row so binding does not search the
         * layout again.
         */
        public class ReviewViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView image;
            public TextView title;
            public TextView content;
            public TextView service;
            public RelativeLayout container;

            public ReviewViewHolder(View view) {
                super(view);
                this.image = (SimpleDraweeView) view.findViewById(R.id.list_item_review_vertical_reviewImage);
                this.title = (TextView) view.findViewById(R.id.list_item_review_vertical_carTitle);
                this.content = (TextView) view.findViewById(R.id.list_item_review_vertical_reviewContentText);
                this.service = (TextView) view.findViewById(R.id.list_item_review_vertical_serviceText);
                this.container = (RelativeLayout) view.findViewById(R.id.list_item_review_vertical_reviewView);
            }
        }
    }

    /**
     * Inner adapter for the horizontal cars row. CarVO entries are type 0, and any other entry
     * (the "ADD" marker) is type 1.
     */
    private class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Object> items;

        private Context context;

        public CarListAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ArrayList<Object> getItems() {
            return this.items;
        }

        /**
         * Type 0 inflates a car card and type 1 the add tile.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View carView = LayoutInflater.from(context).inflate(R.layout.list_item_my_car_horizontal, parent, false);
                    holder = new CarViewHolder(carView);
                    break;
                case 1:
                    View addCarView = LayoutInflater.from(context).inflate(R.layout.list_item_my_car_add_horizontal, parent, false);
                    holder = new AddCarViewHolder(addCarView);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            return typeOf(item);
        }

        /**
         * Everything that is not a CarVO maps to 1, so the "ADD" string needs no special check.
         */
        private int typeOf(Object object) {
            if (object instanceof CarVO) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Car cards show year, title, VIN and logo, and open the detail screen. The add tile opens
         * AddVehicleActivity.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    CarViewHolder carViewHolder = (CarViewHolder) viewHolder;
                    final CarVO car = (CarVO) getItems().get(position);
                    carViewHolder.year.setText(String.valueOf(car.getYear()));
                    carViewHolder.model.setText(car.getTitle());
                    // Prefixes the VIN with "VIN ", for example "VIN " followed by the car's VIN
                    // number.
                    carViewHolder.vinNumber.setText(String.format("VIN %s", car.getVinNumber()));
                    FrescoUtil.setImageUri(carViewHolder.logo, car.getLogo());
                    // The whole CarVO is put into the intent as "EXTRA_CAR", so CarVO must be
                    // Serializable or Parcelable for this putExtra call to compile. Request code
                    // 1002 makes an OK result refresh the list.
                    carViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), MyCarDetailActivity.class);
                            intent.putExtra("EXTRA_CAR", car);
                            startActivityForResult(intent, 1002);
                        }
                    });
                    break;
                // Goes through openAddVehicle, so an added car returns with code 1001 like the
                // header button.
                case 1:
                    AddCarViewHolder addCarViewHolder = (AddCarViewHolder) viewHolder;
                    addCarViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAddVehicle();
                        }
                    });
                    break;
            }
        }

        /**
         * Caches the logo, text fields and clickable container of one car card.
         */
        public class CarViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView logo;
            public TextView year;
            public TextView model;
            public TextView vinNumber;
            public RelativeLayout container;

            public CarViewHolder(View view) {
                super(view);
                this.logo = (SimpleDraweeView) view.findViewById(R.id.list_item_my_car_hori_carLogo);
                this.year = (TextView) view.findViewById(R.id.list_item_my_car_hori_carYear);
                this.model = (TextView) view.findViewById(R.id.list_item_my_car_hori_carModel);
                this.vinNumber = (TextView) view.findViewById(R.id.list_item_my_car_hori_carVinNumber);
                this.container = (RelativeLayout) view.findViewById(R.id.list_item_my_car_hori_carView);
            }
        }

        /**
         * Holds the clickable container of the add tile.
         */
        public class AddCarViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout container;

            public AddCarViewHolder(View view) {
                super(view);
                this.container = (RelativeLayout) view.findViewById(R.id.list_item_my_car_add_hori_addView);
            }
        }
    }

    /**
     * Marks the cars row in SectionAdapter; setCarsSection replaces its mutable cars field in
     * place.
     */
    private class CarsSection {
        public List<CarVO> cars;

        public CarsSection(List<CarVO> cars) {
            this.cars = cars;
        }
    }

    /**
     * Marks the reviews row in SectionAdapter; setReviewsSection replaces its mutable reviews
     * field in place.
     */
    private class ReviewsSection {
        public List<MyCarReviewType> reviews;

        public ReviewsSection(List<MyCarReviewType> reviews) {
            this.reviews = reviews;
        }
    }
}
