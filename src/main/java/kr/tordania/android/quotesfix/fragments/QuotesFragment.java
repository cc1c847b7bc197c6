/*
 * Shows the signed-in user's quote requests grouped by car: a pager holds one page per car, and a
 * list below shows the quotes of the selected car under status headings. loadQuotes fetches every
 * car with its quotes, fills the pager, and flattens all quotes into `quotes`. showCarQuotes then
 * filters that list for one car id, sorts it by status and adds the title rows. Paging to another
 * car, pull-to-refresh, a successful delete and the LongValue bus event all rebuild or reload the
 * list. When a push payload came with the fragment, the first load is followed by a jump to that
 * quote's car and the screen for its status; without one, all notifications are cancelled.
 */
package kr.tordania.android.quotesfix.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.henrytao.recyclerview.holder.HeaderHolder;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.activities.AddVehicleActivity;
import kr.tordania.android.quotesfix.activities.BaseActivity;
import kr.tordania.android.quotesfix.activities.GetAQuoteActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.activities.ReceivedActivity;
import kr.tordania.android.quotesfix.activities.UpComingAppointmentActivity;
import kr.tordania.android.quotesfix.activities.YourRequestActivity;
import kr.tordania.android.quotesfix.activities.YourReviewActivity;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Quote;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.QuotesUserCar;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EstimateSheetVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PushVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.utils.ConfirmListener;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.CirclePageIndicator;
import kr.tordania.android.quotesfix.views.EmptySectionAdapter;
import kr.tordania.android.quotesfix.views.HidingScrollListener;
import kr.tordania.android.quotesfix.views.QNFSwipeRefreshLayout;
import kr.tordania.android.quotesfix.views.QuoteAdapter;
import kr.tordania.android.quotesfix.views.WrapContentViewPager;

public class QuotesFragment extends BaseFragment {

    /**
     * Car pager; the page it selects decides which car's quotes the list shows, through
     * onPageSelected.
     */
    private WrapContentViewPager pager;
    /**
     * Hidden and shown by the list's HidingScrollListener. It is visible only after a load that
     * returned at least one car.
     */
    private FloatingActionButton floatingButton;
    private RelativeLayout contentsView;
    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private View addButton;
    private EmptySectionAdapter wrapperAdapter;
    private QuoteAdapter quotesAdapter;
    private CirclePageIndicator pageIndicator;
    private CarPagerAdapter carPagerAdapter;
    /**
     * Every quote of every car from the last non-empty load, one entry per quote rather than per
     * estimate sheet. It stays null until such a load succeeds; showCarQuotes filters it and
     * findQuoteById searches it.
     */
    private List<QuotesVO> quotes;
    private QNFSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Push payload read from the arguments. It decides whether onViewCreated opens a quote screen
     * or cancels notifications.
     */
    private PushVO pushVO;
    // The "Waiting..." dialog of the last delete, closed by onDeleteMyQuoteError as well.
    private UploadDialog deleteDialog;

    /**
     * The payload is stored under "ARG_PUSH", the same key onCreate reads it back from.
     */
    public static QuotesFragment newInstance(PushVO pushVO) {
        QuotesFragment fragment = new QuotesFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PUSH", pushVO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments pushVO stays null, and onViewCreated then cancels all notifications
        // instead of opening a quote.
        if (getArguments() != null) {
            pushVO = getArguments().getParcelable("ARG_PUSH");
            Logger.error("QuotesFragment", "pushVO = " + pushVO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and adapters must exist before loadQuotes, because its success callback writes to
        // the pager, the list and the visibility of these views.
        initViews(view);

        // The listener runs only when the response holds at least one car, after the pager and
        // list are filled, so findQuoteById and positionOfCar already see the fresh data.
        loadQuotes(new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (pushVO != null) {
                    // A quote id that is not in the loaded list gives null, and then nothing is
                    // opened or moved.
                    QuotesVO quotesVO = findQuoteById(pushVO.getQuoteId());
                    if (quotesVO != null) {
                        eventBus.post(new DialogModels.IntValue(1));

                        // positionOfCar falls back to page 0 when the car is not found.
                        // setPagerPosition applies the page after 500 ms.
                        int position = positionOfCar(quotesVO.getCarVO().getUserCarId());
                        setPagerPosition(position);

                        // Status codes follow getStatusTitle: 1 received, 2 appointment, 3 waiting
                        // for review. Status 0 and any other value open nothing.
                        switch (quotesVO.getStatus()) {
                            case 1:
                                Logger.warning("QuotesFragment", "PUSH_TYPE_RECEIVE_ESTIMATE_SHEET");
                                List<EstimateSheetVO> sheets = quotesVO.getEstimateSheets();
                                // Only the sheet from the shop named in the push is opened. The
                                // inner break ends the sheet loop after the first match, and the
                                // outer break ends the switch; with no matching shop nothing
                                // opens.
                                for (EstimateSheetVO sheet : sheets) {
                                    if (sheet.getShop_vo().getShop_id() == pushVO.getShopId()) {
                                        quotesVO.setEstimateSheetVO(sheet);
                                        openReceivedQuote(quotesVO);
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                Logger.warning("QuotesFragment", "PUSH_TYPE_ALARM");
                                openAppointmentQuote(quotesVO);
                                break;
                            case 3:
                                Logger.warning("QuotesFragment", "PUSH_TYPE_WAIT_REVIEW");
                                // A waiting-for-review quote opens the review screen only when the
                                // push type is 4; other push types only move the pager.
                                if (pushVO.getPushType() == 4L) {
                                    openReviewQuote(quotesVO);
                                }
                                break;
                        }
                    }
                } else {
                    // Reached only when no push payload exists. With a payload, notifications are
                    // left as they are.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(app.getApplicationContext());
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * All lookups must run before the three setup calls, which use these fields. setupPager also
     * creates carPagerAdapter, which onPageSelected and loadQuotes depend on.
     */
    private void initViews(View view) {
        contentsView = (RelativeLayout) view.findViewById(R.id.fragment_get_quote_contentsView);
        emptyView = (RelativeLayout) view.findViewById(R.id.fragment_get_quote_emptyView);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_get_quote_recyclerView);
        addButton = view.findViewById(R.id.fragment_get_quote_addButton);
        swipeRefreshLayout = (QNFSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.fragment_get_quote_indicator);
        floatingButton = (FloatingActionButton) view.findViewById(R.id.fragment_quotes_floatingButton);

        pager = (WrapContentViewPager) view.findViewById(R.id.fragment_get_quote_pager);

        setListeners();
        setupPager();
        setupRecycler();
    }

    private void setListeners() {
        // A null listener means a manual refresh never repeats the push handling.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuotes(null);
            }
        });
        // Scales the button to 95% while pressed and back to full size on release or cancel.
        // Returning false lets the click listener still fire.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(0.95f);
                        v.setScaleY(0.95f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1);
                        v.setScaleY(1);
                        break;
                }

                return false;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without cars first goes to AddVehicleActivity under request 1001.
                // onActivityResult then continues to the quote flow on RESULT_OK.
                if (app.getUserSession().hasCars()) {
                    openGetAQuote();
                } else {
                    Intent addVehicleIntent = new Intent(getActivity(), AddVehicleActivity.class);
                    startActivityForResult(addVehicleIntent, 1001);
                }
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGetAQuote();
            }
        });

        // The listener hides and shows the floating button as the list scrolls. Both overrides
        // only defer to the base behaviour.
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

    private void setupPager() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes the same list that getCount sizes, so it always names a loaded
                // car. The floating button is slid back to translationY 0 with a decelerate factor
                // of 2, undoing any offset left by hiding on scroll.
                showCarQuotes(carPagerAdapter.getCars().get(position).getUserCarId());
                floatingButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps horizontal swipes on the car pager from starting a pull-to-refresh.
        lockRefreshWhileTouching(swipeRefreshLayout);

        // The adapter starts with no pages until loadQuotes calls setCars.
        carPagerAdapter = new CarPagerAdapter();
        pager.setAdapter(carPagerAdapter);

        // The indicator is bound after the adapter is set, so it reads the pager's page count from
        // that adapter.
        pageIndicator.setViewPager(pager);
    }

    private void setupRecycler() {
        // The list is not declared fixed-size, because its content changes with every car switch.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Subclass of QuoteAdapter whose binding the base class does first, then this code fills
        // the row. Items come from showCarQuotes: type 0 rows hold a title String and type 3 rows
        // hold a QuotesVO. Other types keep the base binding.
        quotesAdapter = new QuoteAdapter(getActivity().getApplicationContext()) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                int type = getItemViewType(position);

                switch (type) {
                    case 0:
                        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                        String title = (String) quotesAdapter.getItems().get(position);
                        // An empty title, given by getStatusTitle for an unknown status, leaves
                        // the row's text as it was bound before.
                        if (!TextUtils.isEmpty(title)) {
                            titleViewHolder.titleText.setText(title);
                        }
                        break;
                    case 3:
                        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
                        final QuotesVO quoteVO = (QuotesVO) getItems().get(position);

                        // Rows are recycled, so every branch sets text colour, both optional
                        // views' visibility and the click listener, so no state from an earlier
                        // quote remains. Statuses 2 and 3 format the schedule start as "MMM d h:mm
                        // a" in English, such as "Mar 5 2:30 PM".
                        switch (quoteVO.getStatus()) {
                            case 0:
                                historyViewHolder.leftTopText.setTextColor(ContextCompat.getColor(getActivity(), R.color.greenBlue));
                                historyViewHolder.rightTopText.setVisibility(View.GONE);

                                historyViewHolder.leftTopText.setText("Request on " + quoteVO.getDateTitle());
                                historyViewHolder.priceText.setVisibility(View.GONE);
                                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), YourRequestActivity.class);
                                        intent.putExtra("QUOTE_KEY", quoteVO);
                                        QuotesFragment.this.startActivity(intent);
                                    }
                                });
                                break;
                            case 1:
                                historyViewHolder.leftTopText.setTextColor(ContextCompat.getColor(getActivity(), R.color.charcoal_grey));
                                historyViewHolder.rightTopText.setVisibility(View.GONE);

                                // The single sheet was set on a per-sheet copy in showCarQuotes,
                                // so each received row shows one shop and that shop's total price.
                                historyViewHolder.leftTopText.setText(quoteVO.getEstimateSheetVO().getShop_vo().getShop_name());
                                historyViewHolder.priceText.setVisibility(View.VISIBLE);
                                historyViewHolder.priceText.setText("$" + quoteVO.getEstimateSheetVO().getTotal_price_str());
                                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openReceivedQuote(quoteVO);
                                    }
                                });
                                break;
                            case 2:
                                historyViewHolder.leftTopText.setTextColor(ContextCompat.getColor(getActivity(), R.color.charcoal_grey));

                                // Appointment and review rows take the shop name from the first
                                // estimate sheet of the quote.
                                historyViewHolder.leftTopText.setText(quoteVO.getEstimateSheets().get(0).getShop_vo().getShop_name());
                                historyViewHolder.rightTopText.setVisibility(View.VISIBLE);
                                historyViewHolder.rightTopText.setText(new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH).format(quoteVO.getScheduleVO().getStartAt()));
                                historyViewHolder.priceText.setVisibility(View.GONE);
                                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openAppointmentQuote(quoteVO);
                                    }
                                });
                                break;
                            case 3:
                                historyViewHolder.leftTopText.setTextColor(ContextCompat.getColor(getActivity(), R.color.charcoal_grey));

                                historyViewHolder.rightTopText.setVisibility(View.VISIBLE);
                                historyViewHolder.leftTopText.setText(quoteVO.getEstimateSheets().get(0).getShop_vo().getShop_name());
                                historyViewHolder.rightTopText.setText(new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH).format(quoteVO.getScheduleVO().getStartAt()));
                                historyViewHolder.priceText.setVisibility(View.GONE);
                                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openReviewQuote(quoteVO);
                                    }
                                });
                                break;
                        }

                        // Converts each service to a ServiceItemType. The service id is narrowed
                        // to int for the type field.
                        List<ServiceItemType> serviceItemTypes = new ArrayList<>();
                        for (ServiceVO serviceVO : quoteVO.getServiceVOList()) {
                            ServiceItemType serviceItemType = new ServiceItemType();
                            serviceItemType.setType((int) serviceVO.getService_id());
                            serviceItemType.setDescription(serviceVO.getMain_desc());
                            serviceItemType.setName(serviceVO.getName());
                            serviceItemTypes.add(serviceItemType);
                        }
                        // Service content
                        historyViewHolder.serviceContent.setServiceData(serviceItemTypes);
                        // Attached for every status, but it acts only for status 0. Returning true
                        // consumes the long press in all cases, so the row's click does not
                        // follow.
                        historyViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // 삭제만 여기서 처리
                                if (quoteVO.getStatus() == 0) {
                                    new TintedAlertDialog.Builder(getActivity())
                                            .setMessage("Do you really\nwant to delete this Quote?")
                                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    // The dialog is also kept in deleteDialog, so the
                                                    // TitleText bus handler can close it.
                                                    final UploadDialog uploadDialog = new UploadDialog(getActivity());
                                                    uploadDialog.showMessage("Waiting...");
                                                    deleteDialog = uploadDialog;

                                                    // The delete request is keyed by the user id and the
                                                    // quote id, and runs asynchronously through
                                                    // BaseCallback.
                                                    apiService.deleteQuote(app.getUserSession().getUser().getId(), quoteVO.getQuotesId())
                                                            .enqueue(new BaseCallback<QnfApi.QuoteDeleteResponse>() {
                                                                @Override
                                                                protected void onSuccess(QnfApi.QuoteDeleteResponse result) {
                                                                    // The dialog shows its done state, the list reloads
                                                                    // at once, and the dialog closes 1000 ms later
                                                                    // through a Handler on the current thread.
                                                                    uploadDialog.showDone();
                                                                    loadQuotes(null);

                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            uploadDialog.close();
                                                                        }
                                                                    }, 1000);
                                                                }
                                                            }.setErrorListener(new BaseCallback.ErrorListener() {
                                                                @Override
                                                                public void onError(QnfApi.QnfError qnfError) {
                                                                    // The waiting dialog closes before the alert
                                                                    // appears. The TRY AGAIN button only dismisses the
                                                                    // alert; the user repeats the long press to delete
                                                                    // again.
                                                                    uploadDialog.close();

                                                                    new TintedAlertDialog.Builder(getActivity())
                                                                            .setMessage("Can’t delete your quote. Please try again.")
                                                                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            })
                                                                            .setPositiveText("TRY AGAIN")
                                                                            .setPositiveColor(ContextCompat.getColor(QuotesFragment.this.getActivity(), R.color.greenBlue))
                                                                            .show();
                                                                }
                                                            }));
                                                    // The confirmation dialog closes right after the
                                                    // request is queued, without waiting for its result.
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setPositiveText("YES")
                                            .setPositiveColor(ContextCompat.getColor(QuotesFragment.this.getActivity(), R.color.greenBlue))
                                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setNegativeText("NO")
                                            .setNegativeColor(ContextCompat.getColor(QuotesFragment.this.getActivity(), R.color.greenBlue))
                                            .show();
                                }
                                return true;
                            }
                        });
                        break;
                }
            }
        };

        // Wraps quotesAdapter and supplies its header rows from the view_header_spacing layout.
        // The wrapper, not quotesAdapter, is what the RecyclerView holds.
        wrapperAdapter = new EmptySectionAdapter(1, 0, quotesAdapter) {
            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                return new HeaderHolder(inflater, parent, R.layout.view_header_spacing);
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindHeaderViewHolder(holder, position);
            }
        };
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * Fetches the cars with their quotes for the session user. On success it switches between the
     * empty view and the content, rebuilds `quotes` and the pager, shows the first car, and then
     * calls listener. listener may be null and is skipped for an empty response. Both success and
     * error end the refresh spinner.
     */
    private void loadQuotes(final ConfirmListener listener) {
        apiService.getUserCarQuotes(app.getUserSession().getUser().getId())
                .enqueue(new BaseCallback<QnfApi.UserCarQuotesResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.UserCarQuotesResponse result) {
                        List<QuotesUserCar> userCars = result.quotesUserCars;

                        // A null or empty car list shows emptyView and hides the content and the
                        // floating button.
                        if (userCars != null && userCars.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                            contentsView.setVisibility(View.VISIBLE);
                            floatingButton.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            contentsView.setVisibility(View.GONE);
                            floatingButton.setVisibility(View.GONE);
                        }

                        if (userCars != null && userCars.size() != 0) {

                            // A new list replaces the old one, so findQuoteById and showCarQuotes
                            // see only this response.
                            quotes = new ArrayList<>();
                            List<CarVO> cars = new ArrayList<>();

                            // One CarVO per user car, in server order, which becomes the pager
                            // order. Quotes from all cars are flattened into one list;
                            // showCarQuotes tells them apart by getCarVO().
                            for (QuotesUserCar userCar : userCars) {
                                cars.add(new CarVO(userCar.UserCar));
                                for (Quote quote : userCar.UserCar.QuoteList) {
                                    QuotesVO quotesVO = new QuotesVO(quote);
                                    quotes.add(quotesVO);
                                }
                            }

                            carPagerAdapter.setCars(cars);
                            // ViewPager does not call onPageSelected when it already sits on page
                            // 0, so the first car's list is filled directly here.
                            showCarQuotes(carPagerAdapter.getCars().get(0).getUserCarId());
                            pager.setCurrentItem(0);

                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }

                        // Runs for empty responses too, so the spinner never stays on after a
                        // reply.
                        stopRefreshing();
                    }
                }.setErrorListener(new BaseCallback.ErrorListener() {
                    @Override
                    public void onError(QnfApi.QnfError error) {
                        stopRefreshing();
                    }
                }));
    }

    private void stopRefreshing() {
        // Posted to the layout's queue so it runs on the UI thread after pending work. It only
        // acts when a refresh is shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Linear search that returns the stored entry, not a per-sheet copy, or null when the id is
     * absent.
     */
    private QuotesVO findQuoteById(long quoteId) {
        for (QuotesVO quote : quotes) {
            if (quote.getQuotesId() == quoteId) {
                return quote;
            }
        }
        return null;
    }

    /**
     * Opened for a result under request 2002; onActivityResult here acts only on 1001.
     */
    private void openReceivedQuote(QuotesVO quoteVO) {
        Intent intent = new Intent(getActivity(), ReceivedActivity.class);
        intent.putExtra("QUOTE_KEY", quoteVO);
        QuotesFragment.this.startActivityForResult(intent, 2002);
    }

    /**
     * The quote travels as the "QUOTE_KEY" extra, the key every detail screen here uses.
     */
    private void openReviewQuote(QuotesVO quoteVO) {
        Intent intent = new Intent(getActivity(), YourReviewActivity.class);
        intent.putExtra("QUOTE_KEY", quoteVO);
        QuotesFragment.this.startActivity(intent);
    }

    /**
     * Same extra key as the other detail screens, started without a result.
     */
    private void openAppointmentQuote(QuotesVO quoteVO) {
        Intent intent = new Intent(getActivity(), UpComingAppointmentActivity.class);
        intent.putExtra("QUOTE_KEY", quoteVO);
        QuotesFragment.this.startActivity(intent);
    }

    /**
     * Example: a car has quotes with statuses 0, 2, and 1 with two sheets. carQuotes becomes [0,
     * 2, 1a, 1b] and sorts to [2, 1a, 1b, 0]. The items are then "UPCOMING APPOINTMENT", 2,
     * "QUOTES YOU RECEIVED", 1a, 1b, "WAITING FOR QUOTES", 0.
     */
    private void showCarQuotes(long userCarId) {
        // The rows shown are cleared first, so a car whose last quote left the list shows none.
        quotesAdapter.clearItems();

        if (quotes == null || quotes.size() == 0) {
            return;
        }

        List<QuotesVO> carQuotes = new ArrayList<>();
        for (QuotesVO quote : quotes) {
            if (quote.getCarVO().getUserCarId() == userCarId) {
                // a received quote is shown once per estimate sheet
                if (quote.getStatus() == 1) {
                    List<EstimateSheetVO> sheets = quote.getEstimateSheets();
                    for (EstimateSheetVO sheet : sheets) {
                        // Each sheet gets its own copy, so setting the sheet does not change the
                        // entry stored in `quotes`.
                        QuotesVO sheetQuote = new QuotesVO(quote);
                        sheetQuote.setEstimateSheetVO(sheet);
                        carQuotes.add(sheetQuote);
                    }
                } else {
                    carQuotes.add(quote);
                }
            }
        }

        // Collections.sort is stable, so quotes with equal status keep their order from the server
        // response.
        Collections.sort(carQuotes, new QuoteStatusComparator());

        List<Object> items = new ArrayList<>();

        // A title is added before the first quote and wherever the status changes. After sorting,
        // each status therefore gets exactly one title.
        for (int i = 0; i < carQuotes.size(); i++) {
            if (i == 0) {
                items.add(getStatusTitle(carQuotes.get(i).getStatus()));
            } else if (carQuotes.get(i).getStatus() != carQuotes.get(i - 1).getStatus()) {
                items.add(getStatusTitle(carQuotes.get(i).getStatus()));
            }
            items.add(carQuotes.get(i));
        }

        quotesAdapter.setItems(items);
    }

    /**
     * Unknown statuses give the empty string, which the title binding leaves unchanged.
     */
    private String getStatusTitle(int statusType) {
        String title = "";
        switch (statusType) {
            case 0: // my request
                title = "WAITING FOR QUOTES";
                break;
            case 1: // received
                title = "QUOTES YOU RECEIVED";
                break;
            case 2: // appointment
                title = "UPCOMING APPOINTMENT";
                break;
            case 3: // waiting
                title = "WAITING FOR REVIEW";
                break;
        }
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from adding a vehicle, request 1001, is handled. It posts
        // EmptyMarker and then continues straight into the quote flow.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    eventBus.post(new DialogModels.EmptyMarker());
                    openGetAQuote();
                    break;
            }
        }
    }

    /**
     * Returns the pager index of the car with this id, or 0 when the id is 0, the adapter is
     * absent or empty, or no car matches. Example: car ids [11, 42, 7] with 42 give 1, and 99
     * gives 0.
     */
    private int positionOfCar(long userCarId) {
        int pos = 0;

        if (userCarId == 0 || carPagerAdapter == null || carPagerAdapter.getCount() == 0) {
            return pos;
        }

        // Reads the adapter's cars field directly; it is the same list getCars returns.
        for (int i = 0; i < carPagerAdapter.cars.size(); i++) {
            if (carPagerAdapter.cars.get(i).getUserCarId() == userCarId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Runs 500 ms later on the main thread. A page change fires onPageSelected, which rebuilds the
     * list for that car.
     */
    private void setPagerPosition(final int position) {
        if (pager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(position);
                }
            }, 500);
        }
    }

    /**
     * Casts the host to MainActivity, so this fragment must live in that activity.
     * GetAQuoteActivity opens only after location permission is granted; a denial is just logged.
     */
    private void openGetAQuote() {
        Logger.warning("QuotesFragment", "startGetAQuoteActivity");
        ((MainActivity)getActivity()).requestLocationPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.warning("QuotesFragment", "successPermission");
                Intent intent = new Intent(getActivity(), GetAQuoteActivity.class);
                startActivity(intent);
            }
            @Override
            public void onDenied() {
                Logger.warning("QuotesFragment", "failPermission");
            }
        });
    }

    /**
     * Orders QuotesVO objects by status, highest first; both arguments are cast without a check.
     */
    public static class QuoteStatusComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            QuotesVO lhsItem = (QuotesVO) lhs;
            QuotesVO rhsItem = (QuotesVO) rhs;
            return compareByStatus(lhsItem, rhsItem);
        }

        // sorts by status, highest first
        public int compareByStatus(QuotesVO lhs, QuotesVO rhs) {
            // Example: statuses 3 and 1 give -1, so 3 sorts ahead of 1. Equal statuses give 0.
            return lhs.getStatus() > rhs.getStatus() ? -1 : (lhs.getStatus() < rhs.getStatus()) ? 1 : 0;
        }
    }

    /**
     * One page per car. Each page shows the year, the title, "VIN" with the VIN number, and the
     * logo loaded through FrescoUtil.
     */
    private class CarPagerAdapter extends PagerAdapter {

        /**
         * The adapter owns this list. setCars copies into it, and getCars returns the live list,
         * not a copy.
         */
        List<CarVO> cars = new ArrayList<>();

        public CarPagerAdapter() {
        }

        /**
         * A null argument keeps the current cars. Clearing and refilling keeps the same list
         * object that positionOfCar reads.
         */
        public void setCars(List<CarVO> cars) {
            if (cars != null) {
                this.cars.clear();
                this.cars.addAll(cars);
                notifyDataSetChanged();
            }
        }

        public List<CarVO> getCars() {
            return cars;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false, then added by hand, because instantiateItem must
            // add the page to the container itself.
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_cars, container, false);

            if (cars != null) {
                final CarVO car = cars.get(position);

                RelativeLayout pagerItemCarView = (RelativeLayout) layout.findViewById(R.id.pager_item_car_view);
                pagerItemCarView.setClickable(true);

                SimpleDraweeView carLogoView = (SimpleDraweeView) layout.findViewById(R.id.pager_item_car_logo);
                TextView carYearView = (TextView) layout.findViewById(R.id.pager_item_car_year);
                TextView carModelView = (TextView) layout.findViewById(R.id.pager_item_car_model);
                TextView carVinNumberView = (TextView) layout.findViewById(R.id.pager_item_car_vinNumber);

                carYearView.setText(String.valueOf(car.getYear()));
                carModelView.setText(car.getTitle());
                carVinNumberView.setText(String.format("VIN %s", car.getVinNumber()));

                FrescoUtil.setImageUri(carLogoView, car.getLogo());

            }

            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new car data appears
            // even at an unchanged position.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // matches it.
            return view == object;
        }

    }

    // disables pull-to-refresh while the car pager is being touched
    private void lockRefreshWhileTouching(final SwipeRefreshLayout swipeRefreshLayout) {
        // Setting the touch listener replaces any earlier one on the pager.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Refresh is disabled on every touch of the pager and turned back on by ACTION_UP
                // or ACTION_CANCEL. Returning false leaves the event for the pager's own swiping.
                swipeRefreshLayout.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Reloads 500 ms after the event, then moves the pager to the car whose user car id is
     * event.value. loadQuotes first shows car 0, and setPagerPosition moves on after a further 500
     * ms.
     */
    @Subscribe
    public void onQuotesFragmentRefresh(final DialogModels.LongValue event) {

        Logger.error("QuotesFragment", "EventBus onQuotesFragmentRefresh");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuotes(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A value of 0 leaves the pager on the first car, the one loadQuotes
                        // selected.
                        if (event.value != 0) {
                            setPagerPosition(positionOfCar(event.value));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }, 500);
    }

    /**
     * Closes the delete's "Waiting..." dialog and shows the event's text in a single-button alert.
     */
    @Subscribe
    public void onDeleteMyQuoteError(final DialogModels.TitleText event) {
        Logger.error("QuotesFragment", "EventBus v2 onDeleteMyQuoteError");
        // Closes the waiting dialog of the latest delete before the alert appears, so the two do
        // not stack.
        deleteDialog.close();
        // The alert shows the event's text as its message, and its single OK button only dismisses
        // it.
        new TintedAlertDialog.Builder(getActivity())
                .setMessage(event.text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveText("OK")
                .setPositiveColor(ContextCompat.getColor(getActivity(), R.color.greenBlue))
                .show();
    }

}
