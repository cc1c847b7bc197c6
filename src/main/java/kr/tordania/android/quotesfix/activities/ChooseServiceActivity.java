/*
 * Collects a quote request for a car: the user picks services from a server-loaded list, fills two
 * optional insurance fields, adds up to five cropped or converted photos with a description, and
 * uploads everything as one multipart request. The single RecyclerView adapter holds a mixed list
 * of section titles, service items, option items and one photo item. The bottom button's text acts
 * as the mode switch between adding photos and sending the quote. Photo input runs through the
 * image picker dialog, an optional three-page guide pager, then the camera, gallery or crop
 * activities, whose results come back in onActivityResult. The shared photoUris list feeds both
 * the photo pager and the upload.
 */
package kr.tordania.android.quotesfix.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;
import com.yalantis.ucrop.UCrop;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.ImagePickerDialog;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Service;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OptionalType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.utils.ConfirmListener;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.GeocodeHelper;
import kr.tordania.android.quotesfix.utils.ImageConvertTask;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

import org.json.JSONArray;

public class ChooseServiceActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private TextView addPhotosButton;
    private ViewPager guidePager;
    /**
     * Holds the Uris of every photo added so far, in the order added; it is capped at five by the
     * picker checks and is handed to the photo item and sent as the upload files.
     */
    private ArrayList<Uri> photoUris = new ArrayList<>();

    /**
     * Read from the launching intent in initialize; it selects the service list to load and is
     * also sent as the service type of the quote.
     */
    private int serviceType;
    /**
     * Index into the session user's car list, used to pick the car id for the request and for the
     * result returned on success.
     */
    private int carPosition;
    private LocationType location;
    private String title;

    /**
     * Binds each row by the view type the adapter reports for it and reads the bound object
     * straight from the adapter's item list, so the item order built in loadServices and the photo
     * handlers decides what each row shows.
     */
    private QuoteAdapter quoteAdapter = new QuoteAdapter(this) {
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {
                // section title
                case 0: {
                    final TitleViewHolder holderTitle = (TitleViewHolder) holder;

                    final String title = (String) quoteAdapter.getItems().get(position);
                    if (!TextUtils.isEmpty(title)) {
                        holderTitle.titleText.setText(title);
                    }

                    break;
                }

                // selectable service
                case 1: {
                    final SelectViewHolder holderService = (SelectViewHolder) holder;

                    final ServiceItemType serviceItem = (ServiceItemType) quoteAdapter.getItems().get(position);
                    if (serviceItem != null) {
                        holderService.leftIcon.setImageDrawable(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.ic_list_service));

                        // A new listener is set on every bind, so it always acts on the item now
                        // shown at this position.
                        holderService.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // at least one service must stay checked
                                if (serviceItem.isChecked()) {
                                    if (countCheckedServices() > 1) {
                                        serviceItem.setChecked(!serviceItem.isChecked());
                                    }
                                } else {
                                    serviceItem.setChecked(!serviceItem.isChecked());
                                }

                                // Rebinding the whole list updates the check icon, which is drawn
                                // from the item's checked flag.
                                notifyDataSetChanged();
                            }
                        });

                        holderService.rightIcon.setImageDrawable(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.selector_check));
                        holderService.rightIcon.setSelected(((ServiceItemType) getItems().get(position)).isChecked());

                        holderService.titleText.setText(serviceItem.getName());

                        // A missing or empty description hides the subtitle row, so recycled rows
                        // never keep an older service's text.
                        if (serviceItem.getDescription() == null || serviceItem.getDescription().equals("")) {
                            holderService.subtitleText.setVisibility(View.GONE);
                        } else {
                            holderService.subtitleText.setVisibility(View.VISIBLE);
                            holderService.subtitleText.setText(serviceItem.getDescription());
                        }
                    }

                    break;
                }

                // photos with description
                case 2: {
                    final PhotoViewHolder holderPhoto = (PhotoViewHolder) holder;

                    final PhotoType photoType = (PhotoType) quoteAdapter.getItems().get(position);
                    if (photoType != null) {
                        // A fresh pager adapter is built on each bind and filled from the photo
                        // item's Uri list, so the pager always matches that list after
                        // notifyDataSetChanged.
                        final PhotoPagerAdapter adapter = new PhotoPagerAdapter();
                        holderPhoto.viewPager.setAdapter(adapter);
                        // Keeps up to five neighbouring pages alive, matching the five-photo cap,
                        // so swiping never rebuilds a page.
                        holderPhoto.viewPager.setOffscreenPageLimit(5);

                        holderPhoto.indicator.setViewPager(holderPhoto.viewPager);
                        adapter.setPhotos(photoType.getUriList());

                        holderPhoto.editText.setText(photoType.getDescription());
                        // Each keystroke copies the text into the photo item, which is where the
                        // upload later reads the quote memo from.
                        holderPhoto.editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                final String description = holderPhoto.editText.getText().toString();
                                photoType.setDescription(description);
                            }
                        });

                        holderPhoto.addImage.setImageDrawable(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.btn_add_photo_n));
                        holderPhoto.addImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passing a delete listener makes the picker open in edit mode
                                // with a delete action for the photo now shown.
                                showPhotoOptionsDialog(new ImagePickerDialog.OnDeleteListener() {
                                    @Override
                                    public void onDelete(Dialog dialog) {
                                        Logger.error("ChooseServiceActivity", "position = " + position);
                                        // Deleting the last photo removes the photo row and the
                                        // title row just above it, clears the shared list and
                                        // restores the add-photos text, which puts the bottom
                                        // button back into add mode.
                                        if (photoUris.size() == 1) {
                                            Logger.error("ChooseServiceActivity", "quoteAdapter = " + quoteAdapter.getItemCount());
                                            quoteAdapter.getItems().remove(position);
                                            quoteAdapter.getItems().remove(position - 1);

                                            addPhotosButton.setText(getString(R.string.activity_dent_removal_add_photos_button));
                                            photoUris.clear();
                                            notifyDataSetChanged();
                                        } else {
                                            // With more photos left, only the page now shown in
                                            // the pager is removed and the pager is refilled from
                                            // the shared list.
                                            photoUris.remove(holderPhoto.viewPager.getCurrentItem());
                                            adapter.setPhotos(photoUris);
                                        }

                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    break;
                }

                // optional text input
                case 10: {
                    final OptionalViewHolder holderOption = (OptionalViewHolder) holder;

                    final OptionalType optionalType = (OptionalType) quoteAdapter.getItems().get(position);
                    final String hint = optionalType.getOptionalHint();
                    if (!TextUtils.isEmpty(hint)) {
                        holderOption.editText.setHint(hint);
                    }

                    // The box may have shown the other option before, so its watcher goes and the
                    // box shows this item's text.
                    holderOption.editText.removeTextChangedListener((TextWatcher) holderOption.editText.getTag());
                    holderOption.editText.setText(optionalType.getOptionalText());
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            final String optionalText = holderOption.editText.getText().toString();
                            optionalType.setOptionalText(optionalText);
                        }
                    };
                    holderOption.editText.addTextChangedListener(watcher);
                    holderOption.editText.setTag(watcher);

                    break;
                }
            }
        }
    };

    /**
     * Drives the bottom button: while it shows the add-photos text it asks for storage permission
     * and opens the photo picker; once photos exist it checks the description and sends the quote.
     */
    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (addPhotosButton.getText().toString().equals(getString(R.string.activity_dent_removal_add_photos_button))) {
                requestStoragePermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoOptionsDialog(null);
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                // The quote is sent only when the photo description is filled; otherwise an alert
                // asks the user to describe the damaged parts.
                if (getPhotoItem().getDescription() != null && !getPhotoItem().getDescription().equals("")) {
                    final UploadDialog uploadDialog = new UploadDialog(ChooseServiceActivity.this);
                    uploadDialog.showUploading();

                    // The request is built only once reverse geocoding of the chosen location
                    // yields an address and a region; if geocoding fails the upload dialog just
                    // closes.
                    GeocodeHelper.reverseGeocode(ChooseServiceActivity.this, new LatLng(location.getLatLng().latitude, location.getLatLng().longitude), new GeocodeHelper.AddressCallback() {
                        @Override
                        public void onAddress(String address) {

                        }

                        @Override
                        public void onRegion(String address, String region) {
                            try {
                                // Every plain field travels as its own text/plain part; the car id
                                // comes from the session's car list at carPosition.
                                final RequestBody userCarId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(app.getUserSession().getUserCars().get(carPosition).getUserCarId()));

                                // The location goes as a JSON array of latitude then longitude,
                                // for example a point at 37.5, 127.0 is sent as [37.5,127.0].
                                final JSONArray locationJsonArray = new JSONArray();
                                locationJsonArray.put(location.getLatLng().latitude);
                                locationJsonArray.put(location.getLatLng().longitude);
                                final RequestBody locationArray = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(locationJsonArray));

                                final RequestBody styleLocation = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(address));
                                final RequestBody styleRegion = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(region));
                                final RequestBody typeService = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(serviceType));

                                // Collects the ids of all checked services in list order; for
                                // example with the first and third of three services checked the
                                // part holds their two ids.
                                JSONArray servicesArray = new JSONArray();
                                for (Object item : quoteAdapter.getItems()) {
                                    if (item instanceof ServiceItemType) {
                                        ServiceItemType serviceItem = (ServiceItemType) item;
                                        if (serviceItem.isChecked()) {
                                            servicesArray.put(serviceItem.getType());
                                        }
                                    }
                                }

                                final RequestBody servicesJsonArray = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(servicesArray));

                                // Option item type 0 feeds the insurance company and type 1 the
                                // claim number; an empty field leaves its value null, which is
                                // then sent as an empty string.
                                String policyMaker = null;
                                String policyNum = null;
                                for (Object item : quoteAdapter.getItems()) {
                                    if (item instanceof OptionalType) {
                                        OptionalType optionalItem = (OptionalType) item;
                                        if (optionalItem.getType() == 0) {
                                            if (!TextUtils.isEmpty(optionalItem.getOptionalText())) {
                                                policyMaker = optionalItem.getOptionalText();
                                            }
                                        } else if (optionalItem.getType() == 1) {
                                            if (!TextUtils.isEmpty(optionalItem.getOptionalText())) {
                                                policyNum = optionalItem.getOptionalText();
                                            }
                                        }
                                    }
                                }

                                Logger.warning("ChooseServiceActivity", "insuranceCompany = " + policyMaker);
                                Logger.warning("ChooseServiceActivity", "insuranceClaimNo = " + policyNum);

                                final RequestBody insPolicyMaker = RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(policyMaker) ? "" : policyMaker);
                                final RequestBody insPolicyNum = RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(policyNum) ? "" : policyNum);

                                final RequestBody quoteMemo = RequestBody.create(MediaType.parse("text/plain"), getPhotoItem().getDescription());

                                // multipart file parts built by hand: the key carries the filename
                                Map<String, RequestBody> fileParams = new HashMap<>();
                                // Each photo is read from the file path of its Uri and keyed
                                // car_image_1, car_image_2 and so on, starting from one.
                                for (int index = 0; index < photoUris.size(); index++) {
                                    final File file = new File(photoUris.get(index).getPath());
                                    final RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                                    final String key = "car_image_" + (index + 1);

                                    // The filename is appended to the part name so the generated
                                    // header carries both the part name and the file's name; two
                                    // photos give keys for car_image_1 and car_image_2 with their
                                    // own file names.
                                    fileParams.put(key + "\"; filename=\"" + file.getName(), fileBody);
                                }

                                apiService.createQuote(app.getUserSession().getUser().getId(), userCarId, locationArray, styleLocation,
                                        styleRegion, typeService, servicesJsonArray, insPolicyMaker, insPolicyNum, quoteMemo, fileParams).enqueue(new BaseCallback<QnfApi.QuoteCreateResponse>() {
                                    @Override
                                    protected void onSuccess(QnfApi.QuoteCreateResponse data) {
                                        uploadDialog.showDone();
                                        // The done state stays on screen for one second before the
                                        // dialog closes and the activity returns the car id to its
                                        // caller with RESULT_OK.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadDialog.close();

                                                Intent intent = new Intent();
                                                intent.putExtra("PAGE_CHANGE_USER_CAR_ID", app.getUserSession().getUserCars().get(carPosition).getUserCarId());
                                                setResult(Activity.RESULT_OK, intent);

                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }.setErrorListener(new BaseCallback.ErrorListener() {
                                    @Override
                                    public void onError(QnfApi.QnfError error) {
                                        // A failed call and any exception while building the parts
                                        // both close the upload dialog and show the same quote
                                        // error.
                                        uploadDialog.close();
                                        showQuoteError();
                                    }
                                }));
                            } catch (Exception e) {
                                uploadDialog.close();
                                showQuoteError();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            uploadDialog.close();
                        }
                    });
                } else {
                    new TintedAlertDialog.Builder(ChooseServiceActivity.this)
                            .setMessage("You need to tell us about damaged parts on your car.")
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveText("TRY AGAIN")
                            .setPositiveColor(ContextCompat.getColor(ChooseServiceActivity.this, R.color.greenBlue))
                            .build();
                }
            }
        }
    };

    /**
     * The order matters: views must be found before the intent extras are used to set up the
     * toolbar and list, and loading starts last so its callback finds the adapter in place.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dent_removal);

        findViews();
        initialize();
        setupToolbarAndList();
        loadServices();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.include_toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.activity_dent_removal_recyclerView);

        addPhotosButton = (TextView) findViewById(R.id.activity_dent_removal_addPhotosButton);
        guidePager = (ViewPager) findViewById(R.id.activity_dent_removal_guidePager);
    }

    /**
     * Missing int extras fall back to zero, so without extras the first car and service type zero
     * are used.
     */
    private void initialize() {
        serviceType = getIntent().getIntExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_TYPE", 0);
        carPosition = getIntent().getIntExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_CAR_POSITION", 0);
        location = getIntent().getParcelableExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_LOCATION");
        title = getIntent().getStringExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_TITLE");
    }

    private void setupToolbarAndList() {
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.blank_menu);

        toolbarTitle.setText(title.toUpperCase());

        // The button starts disabled and in add-photos mode; loadServices enables it once the list
        // is filled, so photos can never be added before the service rows exist.
        addPhotosButton.setText(getString(R.string.activity_dent_removal_add_photos_button));
        addPhotosButton.setEnabled(false);
        addPhotosButton.setOnClickListener(quoteClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(quoteAdapter);

        // The guide is hidden at start and only shown by showGuidePager when the user opens the
        // camera or gallery.
        guidePager.setVisibility(View.GONE);
    }

    /**
     * Builds the whole list in one pass: a categories title, one item per returned service, an
     * options title, then the company and claim number option items. Photo rows are appended later
     * at the end.
     */
    private void loadServices() {
        apiService.getServices(serviceType).enqueue(new BaseCallback<QnfApi.ServicesResponse>() {
            @Override
            protected void onSuccess(QnfApi.ServicesResponse data) {
                final ArrayList<Object> quotes = new ArrayList<>();
                quotes.add(getString(R.string.activity_choose_service_categories_title));

                List<Service> services = data.services;
                for (int i = 0; i < services.size(); i++) {
                    ServiceItemType serviceItem = new ServiceItemType();
                    serviceItem.setType((int) services.get(i).Id);
                    serviceItem.setName(services.get(i).Name);
                    serviceItem.setDescription(services.get(i).MainDesc);

                    // Only the first service starts checked, which sets up the rule kept by the
                    // service row click that at least one service stays checked.
                    if (i == 0) {
                        serviceItem.setChecked(true);
                    } else {
                        serviceItem.setChecked(false);
                    }

                    quotes.add(serviceItem);
                }

                quotes.add(getString(R.string.activity_choose_service_option_title));

                OptionalType policyMakerOption = new OptionalType();
                policyMakerOption.setType(0);
                policyMakerOption.setOptionalHint(getString(R.string.activity_choose_service_option_company_hint));
                quotes.add(policyMakerOption);

                OptionalType policyNumOption = new OptionalType();
                policyNumOption.setType(1);
                policyNumOption.setOptionalHint(getString(R.string.activity_choose_service_option_claim_num_hint));
                quotes.add(policyNumOption);

                quoteAdapter.setItems(quotes);

                addPhotosButton.setEnabled(true);
            }
        });
    }

    /**
     * Shows the three fixed photo tips over a blurred copy of the screen; NEXT moves through pages
     * 0 and 1, and the last page's button runs the confirm callback and hides the pager.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private ConfirmListener callback;

        public GuidePagerAdapter(ConfirmListener callback) {
            this.callback = callback;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.pager_item_guide, container, false);

            final BlurView blurView = (BlurView) view.findViewById(R.id.page_item_guide_blurView);
            final TextView titleText = (TextView) view.findViewById(R.id.page_item_guide_pager_titleText);
            final ImageView imageView = (ImageView) view.findViewById(R.id.page_item_guide_pager_imageView);
            final TextView subText = (TextView) view.findViewById(R.id.page_item_guide_pager_subText);
            final TextView descText = (TextView) view.findViewById(R.id.page_item_guide_pager_descText);
            final TextView button = (TextView) view.findViewById(R.id.page_item_guide_pager_button);

            final RelativeLayout checkView = (RelativeLayout) view.findViewById(R.id.page_item_guide_checkView);
            final ImageView checkBox = (ImageView) view.findViewById(R.id.page_item_guide_checkBox);

            final View decorView = getWindow().getDecorView();
            final View rootView = decorView.findViewById(android.R.id.content);
            final Drawable windowBackground = decorView.getBackground();

            // The blur samples the activity's content view with the window background behind it,
            // so the tips appear over the live screen.
            blurView.setupWith(rootView)
                    .windowBackground(windowBackground)
                    .blurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(ChooseServiceActivity.this, true))
                    .blurRadius(3f);

            switch (position) {
                case 0: {
                    titleText.setText("TAKE 1");
                    imageView.setBackground(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.img_popup_take_1));
                    subText.setText("Close-Up of damage");
                    descText.setText("Take a close-up picture of damaged area");
                    button.setText("NEXT");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            guidePager.setCurrentItem(1);
                        }
                    });

                    checkView.setVisibility(View.GONE);
                    break;
                }

                case 1: {
                    titleText.setText("TAKE 2");
                    imageView.setBackground(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.img_popup_take_2));
                    subText.setText("One more close-up of damage");
                    descText.setText("Take a close-up picture of damaged area");
                    button.setText("NEXT");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            guidePager.setCurrentItem(2);
                        }
                    });

                    checkView.setVisibility(View.GONE);
                    break;
                }

                case 2: {
                    titleText.setText("TAKE 3");
                    imageView.setBackground(ContextCompat.getDrawable(ChooseServiceActivity.this, R.drawable.img_popup_take_3));
                    subText.setText("DISTANCE VIEW OF DAMAGE");
                    descText.setText("Step back and keep little more distance, then take a picture of damaged area.");
                    button.setText("I GOT IT");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onConfirm();
                            guidePager.setVisibility(View.GONE);
                        }
                    });

                    checkView.setVisibility(View.VISIBLE);
                    // The opt-out box toggles its own selected state and stores the new value in
                    // the session: unselected becomes selected and stores true, which makes
                    // showGuidePager skip the guide next time.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final boolean check = view.isSelected();
                            view.setSelected(!check);
                            app.getUserSession().setGuideHidden(!check);
                        }
                    });

                    break;
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page rebuild on notifyDataSetChanged, so the
            // page text stays tied to its position.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Pages the photo Uris; it keeps its own list, filled by copying in setPhotos, so later
     * changes to the activity's list only show after another setPhotos call.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        ArrayList<Uri> photoUris = new ArrayList<>();

        public PhotoPagerAdapter() {
        }

        /**
         * A null list is ignored and the pager keeps its current photos.
         */
        public void setPhotos(List<Uri> photoUris) {
            if (photoUris != null) {
                this.photoUris.clear();
                this.photoUris.addAll(photoUris);

                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.pager_item_photo, container, false);

            final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.pager_item_photo_view);
            if (photoUris != null) {
                FrescoUtil.setImageUri(imageView, photoUris.get(position));
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Forces all pages to rebuild on each data change, so a deleted photo's page does not stay
         * on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return photoUris.size();
        }
    }

    /**
     * Either shows the guide, whose last page calls the callback, or calls it at once when the
     * user has opted out of the guide.
     */
    private void showGuidePager(final ConfirmListener callback) {
        if (!app.getUserSession().isGuideHidden()) {
            guidePager.setVisibility(View.VISIBLE);

            final GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(callback);
            guidePager.setAdapter(guidePagerAdapter);
        } else {
            callback.onConfirm();
            guidePager.setVisibility(View.GONE);
        }
    }

    private void showQuoteError() {
        showErrorDialog("Something wrong with quote request. Please try again.");
    }

    /**
     * A null delete listener opens the picker in add mode; a listener opens it in edit mode with
     * deletion enabled. Both modes share the same gallery and camera handlers.
     */
    private void showPhotoOptionsDialog(ImagePickerDialog.OnDeleteListener onDeleteListener) {
        ImagePickerDialog imagePickerDialog = new ImagePickerDialog(this);
        imagePickerDialog.setButtonText("CANCEL");

        if (onDeleteListener != null) {
            imagePickerDialog.setTitle("EDIT PHOTOS");
            imagePickerDialog.setOnDeleteListener(onDeleteListener);
        } else {
            imagePickerDialog.setTitle("ADD PHOTOS");
        }

        imagePickerDialog.setOnSourceListener(new ImagePickerDialog.OnSourceListener() {
            @Override
            public void onGallery(final Dialog dialog) {
                // With five photos already added, choosing a source just closes the dialog and
                // nothing is opened.
                if (photoUris != null && photoUris.size() == 5) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    showGuidePager(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(ChooseServiceActivity.this, AlbumSelectActivity.class);
                            // The gallery limit is what remains of the five-photo cap; with two
                            // photos added the user may pick three more.
                            intent.putExtra("limit", 5 - photoUris.size());
                            startActivityForResult(intent, 2000);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onCamera(final Dialog dialog) {
                if (photoUris != null && photoUris.size() == 5) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    showGuidePager(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The camera is started without an output location, so the result
                            // handler finds the photo in the media store rather than in the
                            // returned intent.
                            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });

        imagePickerDialog.show();
    }

    /**
     * Every branch runs only for RESULT_OK; request code 0 delivers a picked Uri in the result
     * data, 1 is the camera, 2000 the multi-image gallery and UCrop's request code the cropper.
     * Crop errors are handled apart, after the success branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (result.getData() != null) {
                    final Uri sourceUri = result.getData();
                    startCrop(sourceUri);
                } else {
                    Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                // the camera result is taken as the newest image in the media store
                final String[] projection = {MediaStore.Images.Media.DATA};
                // Sorting ascending by DATE_ADDED places the newest image last; a null cursor or
                // an empty path ends the handler with no message.
                final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
                if (cursor == null) return;

                String picturePath = null;
                // Sorted by the time added, the last row is the newest image.
                if (cursor.moveToLast()) {
                    picturePath = cursor.getString(0);
                }
                cursor.close();

                if (TextUtils.isEmpty(picturePath)) return;

                final Uri sourceUri = Uri.fromFile(new File(picturePath));
                startCrop(sourceUri);
            } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK && result != null) {
                // The gallery returns Image objects; only their file paths are passed on to the
                // conversion task, which yields the Uris added as photos.
                final ArrayList<Image> images = result.getParcelableArrayListExtra("images");
                final ArrayList<String> paths = new ArrayList<>();
                for (Image image : images) {
                    paths.add(image.path);
                    Logger.error("ChooseServiceActivity", "image.path = " + image.path);
                }

                ImageConvertTask convertTask = new ImageConvertTask(this, paths, new ImageConvertTask.ConvertListener() {
                    @Override
                    public void onConvertSucceeded(ArrayList<Uri> croppedImages) {
                        for (Uri uri : croppedImages) {
                            // The first photo appends a title row and the photo item to the end of
                            // the list; later photos go into the shared list and are set again on
                            // the last item, which relies on the photo item staying last.
                            if (photoUris.size() == 0) {
                                quoteAdapter.getItems().add(getString(R.string.activity_dent_removal_photo_title));
                                photoUris.add(uri);

                                PhotoType photoType = new PhotoType();
                                photoType.setUriList(photoUris);
                                photoType.setDescription("");
                                quoteAdapter.getItems().add(photoType);
                            } else {
                                photoUris.add(uri);
                                ((PhotoType) quoteAdapter.getItems().get(quoteAdapter.getItems().size() - 1)).setUriList(photoUris);
                            }
                        }

                        quoteAdapter.notifyDataSetChanged();
                        // Once a photo is present the button switches to the request-a-quote text,
                        // which moves the click listener into send mode.
                        addPhotosButton.setText(R.string.activity_dent_removal_request_a_quote_button);
                    }

                    @Override
                    public void onConvertFailed() {

                    }
                });

                convertTask.execute();
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(result);
            }
        }

        // Checked apart from RESULT_OK because a crop failure comes back with UCrop's error result
        // code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    /**
     * Use this function to start crop activity
     */
    private void startCrop(@NonNull Uri sourceUri) {
        final String format = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        final String photoName = format + ".jpg";

        final UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), photoName)));

        final UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);

        uCrop.withOptions(options);
        uCrop.start(ChooseServiceActivity.this);
    }

    /**
     * Adds the cropped photo the same way as the gallery path: the first one creates the title and
     * photo rows, later ones extend the shared list on the last item.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            if (photoUris.size() == 0) {
                quoteAdapter.getItems().add(getString(R.string.activity_dent_removal_photo_title));
                photoUris.add(resultUri);

                PhotoType photoType = new PhotoType();
                photoType.setUriList(photoUris);
                photoType.setDescription("");
                quoteAdapter.getItems().add(photoType);
            } else {
                photoUris.add(resultUri);
                ((PhotoType) quoteAdapter.getItems().get(quoteAdapter.getItems().size() - 1)).setUriList(photoUris);
            }

            quoteAdapter.notifyDataSetChanged();
            addPhotosButton.setText(R.string.activity_dent_removal_request_a_quote_button);
        } else {
            Toast.makeText(ChooseServiceActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the cropper's own error message when one is given, otherwise a general error toast.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(ChooseServiceActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ChooseServiceActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first photo item in the list, or null when the adapter is empty or no photo has
     * been added yet.
     */
    private PhotoType getPhotoItem() {
        if (quoteAdapter == null || quoteAdapter.getItemCount() == 0) {
            return null;
        }

        for (int i = 0; i < quoteAdapter.getItems().size(); i++) {
            if (quoteAdapter.getItems().get(i) instanceof PhotoType) {
                return (PhotoType) quoteAdapter.getItems().get(i);
            }
        }

        return null;
    }

    /**
     * Counts checked service items only; titles, options and the photo item are skipped.
     */
    private int countCheckedServices() {
        int checked = 0;
        for (Object item : quoteAdapter.getItems()) {
            if (item instanceof ServiceItemType && ((ServiceItemType) item).isChecked()) {
                checked++;
            }
        }

        return checked;
    }

    @Override
    public void onBackPressed() {
        // While the guide is showing, back only hides it and the picker callback is never run, so
        // the camera or gallery does not open.
        if (guidePager.getVisibility() == View.VISIBLE) {
            guidePager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
