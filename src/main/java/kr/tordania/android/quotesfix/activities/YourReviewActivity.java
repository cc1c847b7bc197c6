/*
 * Builds a review screen for a quote and posts the review. initContent stores the quote and calls
 * loadReview, which fetches the estimate sheet and fills a QuoteAdapter with a title, a star
 * rating, a title, a photo-and-text row, the schedule time, the overall price and one row per
 * service entry. The photo button asks for storage permission and opens a picker, then gallery or
 * camera results go through startCrop to UCrop, and handleCropResult puts the cropped file into
 * photoUris. SAVE reads the photo row at photoPosition and the rating field, and sends everything
 * as a multipart addReview call. The save listener casts the item at photoPosition, so it depends
 * on the list that loadReview builds.
 */
package kr.tordania.android.quotesfix.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.ImagePickerDialog;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Entry;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.QuoteReviewType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EstimateSheetVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

import retrofit2.Call;

public class YourReviewActivity extends BaseQuoteDetailActivity {
    /**
     * Set in initContent before loadReview runs. Its first estimate sheet supplies the shop id,
     * the sheet id, the total price and the shop name, and its car supplies the ids used in the
     * upload.
     */
    private QuotesVO quotes;
    /**
     * Last star value shown by the rating row, in RatingBar units. It is updated on bind and on
     * each change, then doubled when sent.
     */
    private float rating;
    /**
     * The photo row's PhotoType is handed this same list, and the upload loop reads it directly.
     * It holds at most one URI, because each crop result replaces the previous one.
     */
    private ArrayList<Uri> photoUris = new ArrayList<>();
    /**
     * Index of the PhotoType row in the adapter list. loadReview sets it, and both the save
     * listener and handleCropResult read the item at this index.
     */
    private int photoPosition;

    /**
     * Checks that a description was entered, builds text/plain parts and one image/jpeg part per
     * photo, then sends addReview while an UploadDialog shows progress.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PhotoType entity = (PhotoType) reviewAdapter.getItems().get(photoPosition);

            // The description starts as "" in loadReview and changes only through the photo row's
            // TextWatcher, so saving without typing shows this dialog and sends nothing.
            if (entity.getDescription() == null || entity.getDescription().equals("")) {
                new TintedAlertDialog.Builder(YourReviewActivity.this)
                        .setMessage("Tell us about your experience!")
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveText("TRY AGAIN")
                        .setPositiveColor(ContextCompat.getColor(YourReviewActivity.this, R.color.greenBlue))
                        .show();

            } else {
                Logger.error("YourReviewActivity", "getUriList = " + entity.getUriList());
                Logger.error("YourReviewActivity", "getDescription = " + entity.getDescription());
                final UploadDialog uploadDialog = new UploadDialog(YourReviewActivity.this);
                try {
                    // Uses the first estimate sheet, the same one loadReview loaded.
                    RequestBody shopId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(quotes.getEstimateSheets().get(0).getShop_id()));
                    RequestBody quoteId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(getQuoteId()));
                    RequestBody carId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(quotes.getCarVO().getCarId()));
                    // The star value is doubled and then truncated to an int. For example, 4.5
                    // stars gives 9, and the untouched default of 4.0 gives 8.
                    RequestBody ratingStar = RequestBody.create(MediaType.parse("text/plain"), String.valueOf((int) (rating * 2)));
                    RequestBody contents = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(entity.getDescription()));

                    // The part name carries the file name so the multipart body is sent as a file upload
                    Map<String, RequestBody> map = new HashMap<>();
                    // photoUris holds at most one entry, so at most one part, keyed car_image_1,
                    // is added. Its file is the timestamp-named .jpg that startCrop placed in the
                    // cache directory.
                    for (int i = 0; i < photoUris.size(); i++) {
                        File file = new File(photoUris.get(i).getPath());
                        RequestBody photosFiles = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        map.put("car_image_" + (i + 1) + "\"; filename=\"" + file.getName(), photosFiles);
                    }
                    // The user id and quote id are passed as plain arguments, and the other fields
                    // go as the RequestBody parts built above.
                    Call<QnfApi.ReviewAddResponse> call = apiService.addReview(getSignedInUserId(), getQuoteId(), shopId, quoteId, carId, ratingStar, contents, map);

                    // The dialog is shown only after every part is built and the call is created.
                    // An exception before this point goes straight to the catch block.
                    uploadDialog.showUploading();
                    call.enqueue(new BaseCallback<QnfApi.ReviewAddResponse>() {
                        @Override
                        protected void onSuccess(QnfApi.ReviewAddResponse data) {
                            // Shows the finished state, then posts an EmptyMarker and the user car
                            // id on the event bus for other screens.
                            uploadDialog.showDone();
                            eventBus.post(new DialogModels.EmptyMarker());
                            eventBus.post(new DialogModels.LongValue(quotes.getCarVO().getUserCarId()));
                            // The one-second delay keeps the done state visible before the dialog
                            // closes, IntValue(0) is posted and the activity finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDialog.close();
                                    eventBus.post(new DialogModels.IntValue(0));
                                    finish();
                                }
                            }, 1000);
                        }
                    }.setErrorListener(new BaseCallback.ErrorListener() {
                        @Override
                        public void onError(QnfApi.QnfError error) {
                            // The upload dialog is closed first so it does not stay on top of the
                            // error dialog.
                            uploadDialog.close();
                            // This only shows the "Can’t post your review" error dialog. No
                            // views are rebuilt.
                            showReviewError();
                        }
                    }));

                } catch (Exception e) {
                    // Handles exceptions thrown while the parts are prepared or the call is
                    // enqueued. Failures reported by the server reach the error listener above
                    // instead.
                    uploadDialog.close();
                    showReviewError();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * super binds the shared parts of each row, and then this switch fills them by view type. Each
     * case casts both the holder and the list item, so the item classes in the list must match the
     * types that getItemViewType reports.
     */
    private QuoteAdapter reviewAdapter = new QuoteAdapter(this) {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {
                case 0: {
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    String title = (String) reviewAdapter.getItems().get(position);

                    // An empty title leaves whatever text the recycled holder already had.
                    if (!TextUtils.isEmpty(title)) {
                        titleViewHolder.titleText.setText(title);
                    }
                    break;
                }
                case 1: {
                    SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
                    final ServiceItemType entity = (ServiceItemType) reviewAdapter.getItems().get(position);

                    selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(YourReviewActivity.this, R.drawable.ic_list_service));
                    selectViewHolder.rightIcon.setVisibility(View.GONE);
                    selectViewHolder.rightText.setVisibility(View.VISIBLE);
                    // The price string comes from EntryVO.getPrice_str and gets a "$" prefix here.
                    selectViewHolder.rightText.setText("$" + entity.getPrice());
                    selectViewHolder.titleText.setText(entity.getName());

                    // The subtitle is hidden when the entry has no description, so the row shrinks
                    // to its title and price.
                    if (entity.getDescription() == null || entity.getDescription().equals("")) {
                        selectViewHolder.subtitleText.setVisibility(View.GONE);
                    } else {
                        selectViewHolder.subtitleText.setVisibility(View.VISIBLE);
                        selectViewHolder.subtitleText.setText(entity.getDescription());
                    }

                    break;
                }
                case 2: {
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    final PhotoType entity = (PhotoType) reviewAdapter.getItems().get(position);
                    // A new pager adapter is made on each bind. The delete callback below captures
                    // this instance, so it refreshes the pager that is currently shown.
                    final PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter();
                    if (entity != null) {
                        photoViewHolder.viewPager.setAdapter(pagerAdapter);
                        photoViewHolder.indicator.setVisibility(View.GONE);
                        // setPhotos copies the list. The entity's list is photoUris itself, as set
                        // in loadReview and handleCropResult.
                        pagerAdapter.setPhotos(entity.getUriList());
                        photoViewHolder.editText.setHint("Got Some hail damages on backside of C pillar. I can visit yout shop on any weekdays");
                        photoViewHolder.editText.setText(entity.getDescription());
                        // Writes the text back into the PhotoType on every edit, which is where
                        // the save listener reads the description.
                        photoViewHolder.editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                entity.setDescription(photoViewHolder.editText.getText().toString());
                            }
                        });

                    }
                    photoViewHolder.addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestStoragePermission(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // With no photo, the picker opens in add mode. Otherwise a
                                    // delete listener is passed, which switches it to edit mode.
                                    if (photoUris.size() == 0) {
                                        showPhotoOptions(null);
                                    } else {
                                        showPhotoOptions(new ImagePickerDialog.OnDeleteListener() {
                                            @Override
                                            public void onDelete(Dialog dialog) {
                                                // getCurrentItem returns an int, so the index
                                                // overload of remove runs. With one photo, that
                                                // index is 0. The PhotoType shares photoUris, so it
                                                // sees the removal too.
                                                photoUris.remove(photoViewHolder.viewPager.getCurrentItem());
                                                pagerAdapter.setPhotos(photoUris);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDenied() {

                                }
                            });

                        }
                    });
                    break;
                }

                case 4: {
                    ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
                    final QuoteReviewType entity = (QuoteReviewType) reviewAdapter.getItems().get(position);

                    // The bar is set from the entity, and the field is then read back from the
                    // bar, so rating matches what the bar actually shows. Before the user touches
                    // it, that is the 4.0 set in loadReview.
                    reviewViewHolder.ratingBar.setRating(entity.getRating());
                    rating = reviewViewHolder.ratingBar.getRating();
                    reviewViewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                            rating = rate;
                            entity.setRating(rate);
                            // The label is picked by the whole-number part of the rating, so 3.5
                            // selects index 3. The rating array must have an entry for every whole
                            // value the bar can reach.
                            String[] reviewString = getResources().getStringArray(R.array.rating);
                            reviewViewHolder.reviewText.setText(reviewString[(int) rate]);
                        }
                    });
                    break;
                }
                case 5: {
                    OverallPriceViewHolder priceViewHolder = (OverallPriceViewHolder) holder;
                    final OverallPriceType entity = (OverallPriceType) reviewAdapter.getItems().get(position);

                    // The price text already includes the "$" added in loadReview.
                    priceViewHolder.priceText.setText(entity.getPrice());
                    priceViewHolder.titleText.setVisibility(View.VISIBLE);
                    priceViewHolder.titleText.setText(entity.getTitle());

                    break;
                }
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        quotes = getQuote();
        setToolbarTitle("YOUR REVIEW");
        setBottomButton("SAVE", saveClickListener);
        setAdapter(reviewAdapter);

        loadReview();
    }

    private void showReviewError() {
        showErrorDialog("Can’t post your review. Please try again.");
    }

    private void loadReview() {

        // Only the success path is handled here, so the adapter receives rows only when onSuccess
        // runs.
        apiService.getEstimateSheet(getSignedInUserId(), getQuoteId(), quotes.getEstimateSheets().get(0).getEstimate_sheet_id())
                .enqueue(new BaseCallback<QnfApi.EstimateSheetResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.EstimateSheetResponse data) {
                        List<EntryVO> entries = new ArrayList<>();
                        // Each raw Entry is wrapped in an EntryVO, and the service rows read their
                        // name, description and price from it.
                        for (Entry entry : data.estimateSheet.Entries)
                            entries.add(new EntryVO(entry));

                        // Row order is fixed: title, review, title, photo (index 3), schedule
                        // text, price, then one row per estimate entry. Inserting a row before the
                        // photo means photoPosition must change too.
                        final List<Object> controls = new ArrayList<>();
                        controls.add("REVIEW");
                        QuoteReviewType review = new QuoteReviewType();
                        // Default rating for a new review. The rating row binds it, and it becomes
                        // 8 when doubled on save.
                        review.setRating(4.0f);
                        controls.add(review);
                        controls.add("ATTACHED PHOTO");
                        PhotoType entity = new PhotoType();
                        // The PhotoType is given the photoUris list itself rather than a copy, so
                        // later crop or delete changes appear in it.
                        entity.setUriList(photoUris);
                        entity.setDescription("");
                        controls.add(entity);
                        // Position of the photo item in the list
                        photoPosition = 3;
                        // Formats the scheduled start as an abbreviated English month, the day, a
                        // 12-hour time and AM/PM.
                        controls.add(new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH)
                                .format(quotes.getScheduleVO().getStartAt()));
                        OverallPriceType priceType = new OverallPriceType();
                        priceType.setPrice("$" + quotes.getEstimateSheets().get(0).getTotal_price_str());
                        priceType.setTitle(quotes.getEstimateSheets().get(0).getShop_vo().getShop_name());
                        controls.add(priceType);

                        for (EntryVO entry : entries) {
                            ServiceItemType item = new ServiceItemType();
                            item.setName(entry.getService_type_string());
                            item.setDescription(entry.getMain_desc());
                            item.setPrice(entry.getPrice_str());
                            controls.add(item);
                        }

                        // Replaces the whole list, so photoPosition stays 3 only because the row
                        // order above is fixed.
                        reviewAdapter.setItems(controls);
                    }
                });
    }

    /**
     * A null listener means add mode, and any listener means edit mode with a delete option.
     * Gallery uses request code 0 and camera uses 1, and onActivityResult tells the two apart by
     * these codes.
     */
    private void showPhotoOptions(ImagePickerDialog.OnDeleteListener listener) {
        ImagePickerDialog imagePicker = new ImagePickerDialog(this);
        imagePicker.setButtonText("CANCEL");
        if (listener != null) {
            imagePicker.setTitle("EDIT PHOTOS");
            imagePicker.setOnDeleteListener(listener);
        } else {
            imagePicker.setTitle("ADD PHOTOS");
        }
        imagePicker.setOnSourceListener(new ImagePickerDialog.OnSourceListener() {
            @Override
            public void onGallery(Dialog dialog) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The chooser lists apps that can return an openable image, and the picked item's
                // URI comes back in the result intent.
                startActivityForResult(Intent.createChooser(intent, "Select Photo"), 0);
                dialog.dismiss();
            }

            @Override
            public void onCamera(Dialog dialog) {
                // No output location is given to the camera, so the result carries no file.
                // onActivityResult then looks up the newest image in the media store.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                startActivityForResult(cameraIntent, 1);
                dialog.dismiss();
            }
        });

        imagePicker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are handled only on RESULT_OK. UCrop.RESULT_ERROR is not RESULT_OK, so it
        // is checked separately below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // A gallery result without a URI shows a toast and starts no crop.
                if (data.getData() != null) {
                    startCrop(data.getData());
                } else {
                    Toast.makeText(YourReviewActivity.this, R.string.toast_cannot_retrieve_selected_image,
                            Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == 1) {
                // The camera result carries no URI; take the most recent image from the media store
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED);
                // If the query fails, the result is dropped silently.
                if (cursor == null) {
                    return;
                }
                String path = null;
                // Rows are sorted by DATE_ADDED in ascending order, so the last row is the newest
                // image. An empty result leaves path null, and the check below returns.
                if (cursor.moveToLast()) {
                    path = cursor.getString(0);
                }
                cursor.close();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // Turns the filesystem path into a file URI so UCrop can read it.
                startCrop(Uri.fromFile(new File(path)));
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void startCrop(@NonNull Uri uri) {
        // The name is the current time to the second, 14 digits, plus ".jpg", and the file is
        // written into the app cache directory.
        String destinationFileName = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        UCrop.Options options = new UCrop.Options();
        // Free-style crop lets the user resize the crop frame freely instead of keeping a fixed
        // aspect ratio.
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        // UCrop starts its crop screen for a result with UCrop.REQUEST_CROP, which
        // onActivityResult sends to handleCropResult.
        uCrop.start(YourReviewActivity.this);
    }

    private void handleCropResult(@NonNull Intent result) {
        // UCrop.getOutput returns the destination URI given in startCrop, or null if there is
        // none.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            photoUris.clear();
            photoUris.add(resultUri);
            ((PhotoType) reviewAdapter.getItems().get(photoPosition)).setUriList(photoUris);
            // Rebinding every row gives the photo row a fresh pager adapter, which then shows the
            // new photo.
            reviewAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(YourReviewActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        // The error is read from the result intent and may be null, in which case a generic toast
        // is shown.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(YourReviewActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(YourReviewActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pages one SimpleDraweeView per photo URI, from the adapter's own copy of the list.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        ArrayList<Uri> photos = new ArrayList<>();

        void setPhotos(List<Uri> newPhotos) {
            // A null list is ignored, so the pager keeps the photos it had.
            if (newPhotos != null) {
                photos.clear();
                photos.addAll(newPhotos);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own inflated view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
            // deleted photo disappears at once.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.pager_item_photo, container, false);
            SimpleDraweeView photoView = (SimpleDraweeView) view.findViewById(R.id.pager_item_photo_view);
            if (photos != null) {
                // Loads the photo through FrescoUtil, and tapping it opens showImage with the URI
                // string.
                final Uri photo = photos.get(position);
                FrescoUtil.setImageUri(photoView, photo);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(photo.toString());
                    }
                });
            } else {
                FrescoUtil.setImageUri(photoView, "");
            }
            // The view is added to the container and returned as the page key that
            // isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
