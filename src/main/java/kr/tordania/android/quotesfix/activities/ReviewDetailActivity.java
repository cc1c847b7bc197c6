/*
 * Shows one review read-only as a list built from a single API fetch. initContent reads the review
 * id from the intent, attaches the adapter and calls initViews, which fetches the review and
 * passes it to bindReview. bindReview builds the rows: the rating, a before/after photo pager, the
 * work details with car and entry rows, the shop address and a static map. The list adapter binds
 * each row by view type, and PhotoPagerAdapter supplies the pages inside the photo row. shopLatLng
 * is set in bindReview and read by the address row's map click.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.QuoteReviewType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ReviewVO;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class ReviewDetailActivity extends BaseQuoteDetailActivity {

    /**
     * Defaults to 0 when the intent has no "EXTRA_REVIEW" extra, and that value is still sent to
     * getReview.
     */
    private long reviewId;
    /**
     * Set in bindReview before the items reach the adapter, so the address row's click always
     * finds it set.
     */
    private LatLng shopLatLng;

    /**
     * View types without a case here fall to default and get only the base class binding.
     */
    private QuoteAdapter itemAdapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            switch (getItemViewType(position)) {
                case 0: {
                    TitleViewHolder holder = (TitleViewHolder) viewHolder;
                    String title = (String) itemAdapter.getItems().get(position);
                    if (!TextUtils.isEmpty(title)) {
                        holder.titleText.setText(title);
                    }
                    break;
                }
                case 1: {
                    final SelectViewHolder holder = (SelectViewHolder) viewHolder;
                    final ServiceItemType data = (ServiceItemType) itemAdapter.getItems().get(position);
                    if (data == null) return;
                    // Clears any listener left on a recycled holder; only the location row sets a
                    // new one.
                    holder.button.setOnClickListener(null);
                    // Row types follow bindReview: 0 is the car, 1 a work entry and 2 the shop
                    // address. Entry rows hide the right-hand text, so the price stored on them is
                    // not displayed.
                    switch (data.getType()) {
                        case 0: {
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_list_car));
                            holder.rightIcon.setVisibility(View.GONE);
                            holder.rightText.setVisibility(View.GONE);
                            break;
                        }
                        case 1: {
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_list_service));
                            holder.rightIcon.setVisibility(View.GONE);
                            holder.rightText.setVisibility(View.GONE);
                            break;
                        }
                        case 2: {
                            holder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_list_map));
                            holder.rightIcon.setVisibility(View.VISIBLE);
                            holder.rightIcon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_list_more));
                            holder.rightText.setVisibility(View.GONE);
                            holder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri gmmIntentUri = Uri.parse("geo:" + shopLatLng.latitude + "," + shopLatLng.longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    }
                                }
                            });
                            break;
                        }
                        default:
                            break;
                    }
                    holder.titleText.setText(data.getName());
                    if (data.getDescription() == null || data.getDescription().equals("")) {
                        holder.subtitleText.setVisibility(View.GONE);
                    } else {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(data.getDescription());
                    }
                    break;
                }
                case 2: {
                    final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
                    final PhotoType data = (PhotoType) itemAdapter.getItems().get(position);
                    if (data != null) {
                        // A new pager adapter is created on every bind, so a recycled holder never
                        // keeps the previous row's pages.
                        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter();
                        holder.viewPager.setAdapter(pagerAdapter);
                        holder.indicator.setViewPager(holder.viewPager);
                        pagerAdapter.setUrls(data.getUrlList());
                        String description = data.getDescription();
                        // A null or empty description is shown as a single space.
                        if (description == null || description.equals("")){
                            description = " ";
                        }
                        holder.editText.setText(description);
                        // Disabling the field makes the review text read-only on this screen.
                        holder.editText.setEnabled(false);
                        holder.carName.setVisibility(View.VISIBLE);
                        // The subtitle set in bindReview is the car title.
                        holder.carName.setText(data.getSubTitle());
                        holder.addImage.setVisibility(View.GONE);
                    }
                    break;
                }
                case 4: {
                    final ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
                    final QuoteReviewType data = (QuoteReviewType) itemAdapter.getItems().get(position);
                    holder.ratingBar.setRating(data.getRating());
                    String[] rating = getResources().getStringArray(R.array.rating);
                    // The bar's rating, truncated to int, indexes the rating string array; for
                    // example 3.5 picks index 3. The array needs an entry for each whole value the
                    // bar can hold.
                    holder.reviewText.setText(rating[(int)holder.ratingBar.getRating()]);
                    // Indicator mode stops the user from changing the stored rating.
                    holder.ratingBar.setIsIndicator(true);
                    break;
                }
                case 6: {
                    MapViewHolder holder = (MapViewHolder) viewHolder;
                    final LocationType data = (LocationType) itemAdapter.getItems().get(position);
                    // The holder receives the LocationType built in bindReview, including the
                    // static map URL.
                    holder.setLocation(data);
                    holder.mapView.invalidate();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        reviewId = getIntent().getLongExtra("EXTRA_REVIEW", 0L);
        setToolbarTitle("REVIEWS");
        setAdapter(itemAdapter);
        initViews();
    }

    private void initViews() {
        // Only the success path is handled here, and it binds the whole list in one step.
        apiService.getReview(reviewId).enqueue(new BaseCallback<QnfApi.ReviewResponse>() {
            @Override
            protected void onSuccess(QnfApi.ReviewResponse response) {
                bindReview(new ReviewVO(response.review));
            }
        });
    }

    private void bindReview(ReviewVO reviewVO) {

        Logger.log(Logger.LogLevel.WARN, screenName, "reviewVO = " + reviewVO);

        List<Object> items = new ArrayList<>();

        QuoteReviewType reviewData = new QuoteReviewType();
        // The review's point is halved for the rating bar; for example, a point of 8 gives a
        // rating of 4.
        reviewData.setRating(reviewVO.getPoint() / 2);
        items.add(reviewData);

        PhotoType beforeAfterPhotoData = new PhotoType();
        ArrayList<String> urls = new ArrayList<>();
        // The first image of the quote becomes the "before" page; the image list must not be empty
        // or get(0) throws.
        urls.add(reviewVO.getQuotesVO().getImageUrlVOList().get(0).getLarge());
        // The review image is added as the "after" page only when present, so the pager has one or
        // two pages.
        if (reviewVO.getReviewImageUrlVO() != null) {
            urls.add(reviewVO.getReviewImageUrlVO().getLarge());
        }
        beforeAfterPhotoData.setUrlList(urls);
        beforeAfterPhotoData.setDescription(reviewVO.getMainDesc());
        beforeAfterPhotoData.setSubTitle(reviewVO.getCarVO().getTitle());
        items.add(beforeAfterPhotoData);

        items.add("WORK DETAILS");

        ServiceItemType carData = new ServiceItemType();
        carData.setType(0);
        carData.setName(reviewVO.getCarVO().getTitle());
        carData.setChecked(false);
        items.add(carData);

        // Work entries come only from the quote's first estimate sheet, which must exist.
        for (EntryVO entryVO : reviewVO.getQuotesVO().getEstimateSheets().get(0).getEntries()) {
            ServiceItemType serviceItemType = new ServiceItemType();
            serviceItemType.setType(1);
            serviceItemType.setName(entryVO.getService_type_string());
            serviceItemType.setDescription(entryVO.getMain_desc());
            serviceItemType.setPrice(entryVO.getPrice_str());
            items.add(serviceItemType);
        }

        items.add("SHOP LOCATION");

        ServiceItemType shopData = new ServiceItemType();
        shopData.setType(2);
        shopData.setName(reviewVO.getShopVO().getAddress());
        // This address row is the one whose click opens the map using shopLatLng, which is
        // assigned a few lines below but before setItems.
        items.add(shopData);

        LocationType locationData = new LocationType();
        locationData.setShopId(reviewVO.getShopVO().getShop_id());
        locationData.setName(reviewVO.getShopVO().getShop_name());
        locationData.setAddress(reviewVO.getShopVO().getAddress());
        shopLatLng = new LatLng(reviewVO.getShopVO().getLatitude(), reviewVO.getShopVO().getLongitude());
        locationData.setLatLng(shopLatLng);
        // Builds a Google Static Maps image URL centred on the shop at zoom 17, 500x500 PNG, with
        // one marker at the same coordinates and the key read from resources.
        locationData.setMapImageUrl("https://maps.googleapis.com/maps/api/staticmap?" +
                "center=" + shopLatLng.latitude + "," + shopLatLng.longitude + "" +
                "&zoom=17" +
                "&size=500x500" +
                "&format=png" +
                "&markers=size:mid|color:0x00d786|" + shopLatLng.latitude + "," + shopLatLng.longitude +
                "&key=" + getString(R.string.googleAndroidAPIkey));
        items.add(locationData);

        itemAdapter.setItems(items);
    }

    /**
     * Pages one photo per URL; page 0 is labelled "before" and every later page "after".
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        ArrayList<String> urls = new ArrayList<>();

        public PhotoPagerAdapter() {

        }

        /**
         * A null list is ignored and keeps the current pages; otherwise the URLs are replaced and
         * the pager is told to refresh.
         */
        public void setUrls(List<String> urlList) {
            if (urlList != null) {
                urls.clear();
                urls.addAll(urlList);
                notifyDataSetChanged();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, because the page is added to the container just before
            // it is returned and removed again in destroyItem.
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.pager_item_photo, container, false);

            ImageView icon = (ImageView) view.findViewById(R.id.pager_item_photo_icon);
            SimpleDraweeView photo = (SimpleDraweeView) view.findViewById(R.id.pager_item_photo_view);
            if (urls != null) {
                final String url = urls.get(position);
                FrescoUtil.setImageUri(photo, url);
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a photo opens it full size through showImage with that page's
                        // URL.
                        showImage(url);
                    }
                });
                icon.setVisibility(View.VISIBLE);
                // first page is the "before" photo, the rest are "after" photos
                if (position == 0) {
                    icon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_photo_before));
                } else {
                    icon.setImageDrawable(ContextCompat.getDrawable(ReviewDetailActivity.this, R.drawable.ic_photo_after));
                }
            }
            // The pager requires the page view to be in the container before it is returned.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so new
            // URLs from setUrls replace the old photos.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is its own view, matching what instantiateItem returns.
            return view == obj;
        }
    }

}
