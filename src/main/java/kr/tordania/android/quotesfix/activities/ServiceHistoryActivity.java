/*
 * Shows a finished service as a read-only list. After the base activity supplies a quote,
 * initViews asks the API for the full quote and, on success, flattens it into one ordered list of
 * mixed objects: the scheduled time, the total price with the shop name, one row per estimate
 * entry, the paid card, a review heading and rating, and a photo heading with a photo pager. The
 * anonymous QuoteAdapter binds each row by casting the item at that position to the class its view
 * type expects. PhotoPagerAdapter pages the photo URLs inside the photo row and marks them as
 * before and after.
 */
package kr.tordania.android.quotesfix.activities;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.QuoteReviewType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.QnfApi.QuoteResponse;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class ServiceHistoryActivity extends BaseQuoteDetailActivity {

    /**
     * Set from getQuote in initContent, then replaced by the API response; the list is built only
     * from the replacement.
     */
    private QuotesVO quotes;

    /**
     * Each case casts both the holder and the item at the same position, so the object placed in
     * the list must match the view type QuoteAdapter reports for it, or the cast throws
     * ClassCastException. View types without a case here get only the base binding.
     */
    private QuoteAdapter adapter = new QuoteAdapter(this){
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            switch (getItemViewType(position)) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder)holder;
                    String title = (String) adapter.getItems().get(position);
                    // A null or empty title leaves whatever text the holder already had.
                    if (!TextUtils.isEmpty(title)) titleViewHolder.titleText.setText(title);
                    break;
                case 1: {
                    QuoteAdapter.SelectViewHolder selectViewHolder = (QuoteAdapter.SelectViewHolder) holder;
                    ServiceItemType serviceItem = (ServiceItemType) adapter.getItems().get(position);

                    if (serviceItem != null) {
                        // Type 0 is the payment card row built in initViews and type 1 an estimate
                        // entry; any other type leaves the icons and right text as the holder had
                        // them.
                        switch (serviceItem.getType()) {
                            case 0:
                                // For the card row the description holds the card brand, which
                                // getCardIcon turns into an icon, and the price holds the word
                                // PAID, so no dollar sign is added.
                                selectViewHolder.leftIcon.setImageDrawable(AddCreditCardActivity.getCardIcon(ServiceHistoryActivity.this, serviceItem.getDescription()));
                                selectViewHolder.rightIcon.setVisibility(View.GONE);
                                selectViewHolder.rightText.setVisibility(View.VISIBLE);
                                selectViewHolder.rightText.setText(serviceItem.getPrice());
                                break;
                            case 1:
                                selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(ServiceHistoryActivity.this, R.drawable.ic_list_service));
                                selectViewHolder.rightIcon.setVisibility(View.GONE);
                                selectViewHolder.rightText.setVisibility(View.VISIBLE);
                                selectViewHolder.rightText.setText("$" + serviceItem.getPrice());
                                break;
                        }

                        selectViewHolder.titleText.setText(serviceItem.getName());

                        if (serviceItem.getDescription() != null && !serviceItem.getDescription().equals("")) {
                            switch (serviceItem.getType()) {
                                case 0:
                                    break;
                            }
                        } else {
                            selectViewHolder.subtitleText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 2: {
                    final QuoteAdapter.PhotoViewHolder photoViewHolder = (QuoteAdapter.PhotoViewHolder) holder;
                    PhotoType photo = (PhotoType) adapter.getItems().get(position);

                    if (photo != null) {
                        // A new pager adapter is created on every bind, so a recycled holder drops
                        // the URLs of the row it showed before.
                        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter();
                        photoViewHolder.viewPager.setAdapter(pagerAdapter);
                        photoViewHolder.indicator.setViewPager(photoViewHolder.viewPager);
                        pagerAdapter.setUrls(photo.getUrlList());

                        String memo = photo.getDescription();
                        // A null or empty memo is shown as a single space.
                        if (memo == null || memo.equals("")) {
                            memo = " ";
                        }

                        photoViewHolder.editText.setText(memo);
                        // The memo field is disabled and the add-image control hidden, so the
                        // photo row is view-only.
                        photoViewHolder.editText.setEnabled(false);
                        photoViewHolder.carName.setVisibility(View.VISIBLE);
                        photoViewHolder.carName.setText(photo.getSubTitle());
                        photoViewHolder.addImage.setVisibility(View.GONE);
                    }
                    break;
                }
                case 4:
                    QuoteAdapter.ReviewViewHolder reviewViewHolder = (QuoteAdapter.ReviewViewHolder)holder;
                    final QuoteReviewType review = (QuoteReviewType) adapter.getItems().get(position);

                    // The label is read back from the bar, truncated to an int and used as an
                    // index into the rating string array, so a rating of 4 selects its fifth
                    // entry.
                    reviewViewHolder.ratingBar.setRating(review.getRating());
                    final String[] ratings = getResources().getStringArray(R.array.rating);
                    reviewViewHolder.reviewText.setText(ratings[(int) reviewViewHolder.ratingBar.getRating()]);
                    // Indicator mode stops the user from changing the stars.
                    reviewViewHolder.ratingBar.setIsIndicator(true);
                    break;
                case 5:
                    final QuoteAdapter.OverallPriceViewHolder priceViewHolder = (QuoteAdapter.OverallPriceViewHolder)holder;
                    OverallPriceType overallPrice = (OverallPriceType) adapter.getItems().get(position);

                    // The price string already carries its dollar sign from initViews, and the
                    // title holds the shop name.
                    priceViewHolder.priceText.setText(overallPrice.getPrice());

                    priceViewHolder.titleText.setVisibility(View.VISIBLE);
                    priceViewHolder.titleText.setText(overallPrice.getTitle());
                    break;
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        quotes = getQuote();

        setToolbarTitle("SERVICE HISTORY");

        setAdapter(adapter);

        initViews();
    }

    private void initViews() {
        // The request needs the signed-in user id, the user car id from the quote passed in, and
        // the quote id; the list stays empty until it succeeds, because the adapter is only filled
        // in onSuccess.
        apiService.getQuote(getSignedInUserId(), quotes.getCarVO().getUserCarId(), getQuoteId()).enqueue(new BaseCallback<QuoteResponse>() {
            @Override
            protected void onSuccess(QuoteResponse res) {
                // The response replaces the quote from initContent. Only its user car id was
                // needed for the request.
                quotes = new QuotesVO(res.quote);

                // Items are added in the order they appear on screen.
                List<Object> list = new ArrayList<Object>();
                // Only the first estimate sheet is used, both for the entry rows and for the total
                // price and shop name.
                List<EntryVO> entries = quotes.getEstimateSheets().get(0).getEntries();

                // English pattern of abbreviated month name, day, 12-hour hour, minutes and an
                // AM/PM marker; the resulting string is the first item and is bound as a title
                // row.
                SimpleDateFormat format = new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH);
                list.add(format.format(quotes.getScheduleVO().getStartAt()));

                OverallPriceType overallPrice = new OverallPriceType();
                overallPrice.setPrice("$"+quotes.getEstimateSheets().get(0).getTotal_price_str());
                overallPrice.setTitle(quotes.getEstimateSheets().get(0).getShop_vo().getShop_name());
                list.add(overallPrice);



                // Each entry becomes a type 1 row, whose price the adapter prefixes with a dollar
                // sign.
                for(EntryVO entry : entries){
                    ServiceItemType service = new ServiceItemType();
                    service.setType(1);
                    service.setName(entry.getService_type_string());
                    service.setDescription(entry.getMain_desc());
                    service.setPrice(entry.getPrice_str());
                    list.add(service);
                }

                // The card row shows an asterisk followed by the card's last four digits, and the
                // brand goes into the description so the adapter can pick the card icon.
                ServiceItemType cardType = new ServiceItemType();
                cardType.setType(0);
                cardType.setName("*"+quotes.getChargeVO().getCardVO().getLast4());
                cardType.setDescription(quotes.getChargeVO().getCardVO().getBrand());
                cardType.setPrice("PAID");
                list.add(cardType);

                String reviewTitle = "REVIEW";
                list.add(reviewTitle);

                QuoteReviewType reviewType = new QuoteReviewType();
                // The stored point is halved for the rating bar, e.g. a point of 8 gives a rating
                // of 4.
                reviewType.setRating(quotes.getReviewVO().getPoint()/2);
                list.add(reviewType);

                String photoTitle = "ATTACHED PHOTO";
                list.add(photoTitle);

                PhotoType photo = new PhotoType();
                ArrayList<String> urls = new ArrayList<String>();
                // The quote's first image URL comes first and the review image, if present,
                // second, which is the order PhotoPagerAdapter relies on for its before and after
                // icons.
                urls.add(quotes.getImageUrlVOList().get(0).getLarge());
                if (quotes.getReviewVO().getReviewImageUrlVO() != null)  urls.add(quotes.getReviewVO().getReviewImageUrlVO().getLarge());
                photo.setUrlList(urls);
                photo.setDescription(quotes.getReviewVO().getMainDesc());
                photo.setSubTitle(quotes.getCarVO().getTitle());
                list.add(photo);

                adapter.setItems(list);
            }
        });
    }

    // Before/after photo pager
    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * The adapter's own copy of the URLs; getCount reads its size.
         */
        ArrayList<String> urls = new ArrayList<>();

        /**
         * A null list is ignored and the current pages stay; otherwise the contents are replaced
         * and the pager is told to rebuild.
         */
        public void setUrls(List<String> urls) {
            if (urls != null) {
                this.urls.clear();
                this.urls.addAll(urls);
                notifyDataSetChanged();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.pager_item_photo, container, false);

            ImageView icon = (ImageView) view.findViewById(R.id.pager_item_photo_icon);
            SimpleDraweeView photo = (SimpleDraweeView) view.findViewById(R.id.pager_item_photo_view);

            if (urls != null) {
                // Each page loads the URL at its position, and tapping the photo opens that URL
                // with showImage.
                final String url = urls.get(position);
                FrescoUtil.setImageUri(photo, url);

                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(url);
                    }
                });

                icon.setVisibility(View.VISIBLE);
                // Page 0 gets the before icon and every later page the after icon, matching the
                // order initViews adds the URLs.
                if(position == 0){
                    icon.setImageDrawable(ContextCompat.getDrawable(ServiceHistoryActivity.this,R.drawable.ic_photo_before));
                }else{
                    icon.setImageDrawable(ContextCompat.getDrawable(ServiceHistoryActivity.this,R.drawable.ic_photo_after));
                }

            }

            // The inflated view is added to the container and also returned as the page key, which
            // isViewFromObject and destroyItem depend on.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-create every page on
            // notifyDataSetChanged, so URLs from setUrls replace the old pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
