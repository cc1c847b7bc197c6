/*
 * Hosts the main screen: a toolbar with a popup menu above a two-page ViewPager whose pages are
 * built only after the user's car list arrives. onCreate runs in a fixed order: it sets up the
 * toolbar and menu, reads any push payload from the launching intent, then requests the cars. The
 * success callback stores the cars in the user session and creates the MyCars page and a Quotes
 * page that is handed the push payload. When the activity is recreated from saved state and the
 * intent has extras, it instead relaunches itself in a fresh task with the same payload and stops.
 * Otto handlers switch pages after a delay, and on payment or adjustment events they fetch server
 * data and open the matching screen while finishing activities by affinity.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.fragments.MyCarsFragment;
import kr.tordania.android.quotesfix.fragments.QuotesFragment;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.UserCar;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.AdjustmentVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PaymentFailVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PushVO;
import kr.tordania.android.quotesfix.utils.DensityUtils;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;

public class MainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ListPopupWindow menuPopup;
    private PushVO pushVO;

    private RelativeLayout contentView;
    private RelativeLayout failView;
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Keeps the toolbar title in step with the selected page: position 0 shows the my-car title
     * and any other position the quotes title. It is registered on the pager in showCars, so the
     * title only follows swipes once the cars have loaded.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            if (titleView != null) {
                titleView.setText(position == 0 ? getString(R.string.activity_main_my_car_title) :
                    getString(R.string.activity_main_quotes_title));
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    };

    /**
     * Row adapter for the toolbar popup menu. The first row is styled apart from the others: its
     * icon is shown and it gets the user background. getView reads the items list passed to the
     * constructor.
     */
    private class MenuAdapter extends ArrayAdapter<String> {
        private final Context context;
        private ArrayList<String> items;
        private QNFApplication app;
        private LayoutInflater inflater;

        private TextView titleView;
        private ImageView iconView;
        private RelativeLayout buttonView;

        public MenuAdapter(QNFApplication app, Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            items = objects;
            this.app = app;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row the list hands back in convertView and inflates a new row only when
            // there is none.
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_activity_menu, parent, false);
            }
            // A recycled row is set up again for its new position.
            iconView = (ImageView) view.findViewById(R.id.list_item_activity_icon);
            titleView = (TextView) view.findViewById(R.id.list_item_activity_text);
            buttonView = (RelativeLayout) view.findViewById(R.id.list_item_activity_menu_button);

            // First row
            if (position == 0) {
                iconView.setVisibility(View.VISIBLE);
                buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_menu_user));
            } else {
                iconView.setVisibility(View.GONE);
                buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_default));
            }

            titleView.setText(items.get(position));
            return view;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so a page's position
     * equals its insertion order. The titles are stored but getPageTitle returns null, so tabs
     * made by setupWithViewPager carry no text, and the only content they show comes from the
     * custom views set in showCars.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public TabPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return null;
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(0, 0);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);
        contentView = (RelativeLayout) findViewById(R.id.activity_main_contentView);
        failView = (RelativeLayout) findViewById(R.id.activity_failView);

        // Checking for fragment recreation
        if (savedInstanceState != null) {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the target task
                // before the new instance starts. finishAffinity then closes this instance and the
                // activities below it that share its affinity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pushVO = bundle.getParcelable("ARG_PUSH");
                Logger.error("MainActivity", "main pushVO = " + pushVO);
                intent.putExtra("ARG_PUSH", pushVO);
                startActivity(intent);

                finishAffinity();
                return;
            }
        }
        // The fail view is hidden and the content shown on every normal start, and nothing in this
        // class switches back to the fail view.
        failView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // Order matters. setupToolbar finds the views that showCars uses. initialize sets pushVO
        // before loadCars starts the request whose callback passes it to QuotesFragment.
        setupToolbar();
        initialize();
        loadCars();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the views that the page listener and showCars use later, sets the title to match
     * page 0, and makes any menu click show the popup. menuPopup is built by a posted task in
     * setupMenu, so a click that comes before that task runs does nothing because of the null
     * check.
     */
    private void setupToolbar() {
        getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);

        tabLayout = (TabLayout) findViewById(R.id.activity_main_tabs);
        viewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);

        titleView.setText(getString(R.string.activity_main_my_car_title));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_navi_blank));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (menuPopup != null) {
                    menuPopup.show();
                }
                return true;
            }
        });
        // The menu must be inflated before setupMenu: the posted task looks up the inflated menu
        // item's view by id and uses it as the popup's anchor.
        toolbar.inflateMenu(R.menu.activity_main_menu);
        setupMenu();
    }

    /**
     * pushVO stays null when the intent has no extras or no "ARG_PUSH" entry, and in that case
     * QuotesFragment receives null.
     */
    private void initialize() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushVO = bundle.getParcelable("ARG_PUSH");
            Logger.error("MainActivity", "main pushVO = " + pushVO);
        }
    }

    /**
     * Pages are built only from onSuccess. Nothing here handles a failed request, so the pager
     * then has no adapter and no tabs.
     */
    private void loadCars() {
        apiService.getUserCars(app.getUserSession().getUser().getId()).enqueue(
            new BaseCallback<QnfApi.UserCarsResponse>() {
                @Override protected void onSuccess(final QnfApi.UserCarsResponse response) {
                    showCars(response.userCars);
                }
            });
    }

    /**
     * Converts each UserCar to a CarVO and replaces the session's car list before the pages are
     * created. An empty list still builds both pages.
     */
    private void showCars(final List<UserCar> userCars) {
        List<CarVO> carList = new ArrayList<>();
        for (UserCar userCar : userCars) {
            CarVO carVO = new CarVO(userCar);
            carList.add(carVO);
        }
        app.getUserSession().setCars(carList);

        // Every call would add another listener and a new adapter; showCars runs once per loadCars
        // call, and onCreate calls loadCars once.
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(MyCarsFragment.newInstance(), "MY_CARS_FRAGMENT");
        pagerAdapter.addFragment(QuotesFragment.newInstance(pushVO), "QUOTES_FRAGMENT");
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per page, so tab indexes 0 and 1 match the
        // addFragment order above. Both tabs get the same custom layout and differ only in their
        // icon.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab carsTab = tabLayout.getTabAt(0);
        if (carsTab != null) {
            carsTab.setCustomView(R.layout.tab_layout_item);
            ImageView tabIcon = (ImageView) carsTab.getCustomView()
                .findViewById(R.id.tab_layout_item_icon);
            tabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_my_cars));
        }
        TabLayout.Tab quotesTab = tabLayout.getTabAt(1);
        if (quotesTab != null) {
            quotesTab.setCustomView(R.layout.tab_layout_item);
            ImageView tabIcon = (ImageView) quotesTab.getCustomView()
                .findViewById(R.id.tab_layout_item_icon);
            tabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_quotes));
        }

        // Marks the first tab's custom view as selected so that it is drawn as the current tab at
        // start, matching page 0.
        carsTab.getCustomView().setSelected(true);
        // There is only one other page, so a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupMenu() {
        // Building the popup is posted to the calling thread's looper, which is the UI thread
        // here. It therefore runs after onCreate has returned, when the menu item view can be
        // found as the anchor and the toolbar can have a measured height for the offset below.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View anchorView = findViewById(R.id.activity_main_munu_navi_more);
                menuPopup = new ListPopupWindow(MainActivity.this);

                ArrayList<String> items = new ArrayList<>();
                // The order of the items fixes the click positions handled below: 0 nickname, 1
                // account, 2 FAQ, 3 privacy policy, 4 terms of use.
                items.add(app.getUserSession().getUser().getNick());
                items.add("ACCOUNT");
                items.add("FAQ");
                items.add("PRIVACY POLICY");
                items.add("TERMS OF USE");

                MenuAdapter adapter = new MenuAdapter(app, MainActivity.this, R.layout.list_item_activity_menu, items);
                menuPopup.setAdapter(adapter);
                menuPopup.setAnchorView(anchorView);
                // 152 dp is converted to pixels for the device density, for example 456 px at a
                // density of 3.0.
                menuPopup.setWidth(DensityUtils.dpToPx(MainActivity.this, 152));
                menuPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                menuPopup.setModal(true);

                // A negative offset equal to the toolbar height lifts the popup by that amount, so
                // it overlaps the toolbar instead of opening below the anchor.
                menuPopup.setVerticalOffset(-toolbar.getHeight());

                menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        Logger.error("MainActivity", "onItemClick = " + position);
                        // Position 0 has no case, so tapping the nickname row only dismisses the
                        // popup. The account screen is started from the application context, which
                        // needs FLAG_ACTIVITY_NEW_TASK. The three web pages share WebActivity and
                        // differ by EXTRA_TYPE (0, 1, 2) and by URL; the privacy and terms URLs
                        // are built from the app's base URL.
                        switch (position) {
                            case 1:
                                // Account
                                Intent accountIntent = new Intent(MainActivity.this, AccountActivity.class);
                                accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                app.getApplicationContext().startActivity(accountIntent);
                                break;
                            case 2:
                                // FAQ
                                Intent faqIntent = new Intent(getApplicationContext(), WebActivity.class);
                                faqIntent.putExtra("EXTRA_TYPE", 0);
                                faqIntent.putExtra("EXTRA_URL", "http://help.carservice.example/");
                                startActivity(faqIntent);
                                break;
                            case 3:
                                // PRIVACY POLICY
                                Intent privacyIntent = new Intent(getApplicationContext(), WebActivity.class);
                                privacyIntent.putExtra("EXTRA_TYPE", 1);
                                privacyIntent.putExtra("EXTRA_URL", app.getBaseUrl() + "/qweb/privacy.html");
                                startActivity(privacyIntent);
                                break;
                            case 4:
                                // TERMS OF USE
                                Intent termsIntent = new Intent(getApplicationContext(), WebActivity.class);
                                termsIntent.putExtra("EXTRA_TYPE", 2);
                                termsIntent.putExtra("EXTRA_URL", app.getBaseUrl() + "/qweb/term.html");
                                startActivity(termsIntent);
                                break;
                        }
                        menuPopup.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Otto handler that moves the pager to the page index carried by the event, 500 ms later.
     * ViewPager clamps an out-of-range index to the nearest page, and it ignores the call while no
     * adapter is set.
     */
    @Subscribe
    public void onTabChanger(final DialogModels.IntValue value) {
        Logger.error("MainActivity", "EventBus onTabChanger");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(value.value);
            }
        }, 500);
    }

    /**
     * Fetches the user's payment-failure record. If one is returned, it opens PaymentErrorActivity
     * with that record and finishes the current activity's affinity group. A null record leaves
     * the screens as they are, and a request error only finishes the affinity group. Both paths
     * finish app.getCurrentActivity(), which need not be this instance.
     */
    @Subscribe
    public void onChargeError(final DialogModels.ConfirmOption text) {
        apiService.getPaymentFail(app.getUserSession().getUser().getId(), 2013).enqueue(
            new BaseCallback<QnfApi.PaymentFailResponse>() {
                @Override protected void onSuccess(final QnfApi.PaymentFailResponse response) {
                    if (response.paymentFail != null) {
                        PaymentFailVO paymentFailVO = new PaymentFailVO(response.paymentFail);
                        Intent paymentErrorActivity = new Intent(MainActivity.this, PaymentErrorActivity.class);
                        paymentErrorActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        paymentErrorActivity.putExtra("EXTRA_PAYMENTFAIL", paymentFailVO);
                        startActivity(paymentErrorActivity);
                        app.getCurrentActivity().finishAffinity();
                    }
                }
            }.setErrorListener(new BaseCallback.ErrorListener() {
            @Override
            public void onError(final QnfApi.QnfError qnfError) {
                app.getCurrentActivity().finishAffinity();
            }
        })
        );
    }

    /**
     * Finishes the current activity's affinity group first and only then requests the adjustment.
     * On a non-null result it opens AdjustmentActivity and calls finishAffinity through
     * getCurrentActivity again. An error or a null adjustment opens nothing.
     */
    @Subscribe
    public void onAdjustment(final DialogModels.CancelOption text) {
        app.getCurrentActivity().finishAffinity();
        apiService.getAdjustment(app.getUserSession().getUser().getId()).enqueue(
            new BaseCallback<QnfApi.AdjustmentResponse>() {
                @Override protected void onSuccess(final QnfApi.AdjustmentResponse response) {
                    if (response.adjustment != null) {
                        AdjustmentVO adjustmentVO = new AdjustmentVO(response.adjustment);
                        Intent adjustmentActivity = new Intent(MainActivity.this, AdjustmentActivity.class);
                        adjustmentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        adjustmentActivity.putExtra("EXTRA_ADJUSTMENT", adjustmentVO);
                        startActivity(adjustmentActivity);
                        app.getCurrentActivity().finishAffinity();
                    }
                }
            }.setErrorListener(new BaseCallback.ErrorListener() {
            @Override
            public void onError(final QnfApi.QnfError qnfError) {
                app.getCurrentActivity().finishAffinity();
            }
        })
        );
    }

}
