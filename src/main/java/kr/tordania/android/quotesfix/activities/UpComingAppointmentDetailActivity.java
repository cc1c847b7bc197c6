/*
 * Shows the details of a booked quote, always working from the first estimate sheet of the quote
 * that getQuote returns. initContent stores that quote in the quotes field, titles the toolbar
 * with the sheet's shop name, installs detailAdapter and then requests the estimate sheet. When
 * the request succeeds, the callback builds a flat, ordered list of mixed objects and hands it to
 * detailAdapter. The adapter's bind override casts each object by view type to fill its row, and
 * reads quotes for the car name. Each photo row gets its own PhotoPagerAdapter, which pages image
 * URLs and passes a tapped URL to showImage.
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

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Entry;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EstimateSheetVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ImageUrlVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class UpComingAppointmentDetailActivity extends BaseQuoteDetailActivity {

    private QuotesVO quotes;

    /**
     * Anonymous QuoteAdapter subclass, created with the activity as its context; it reads its
     * items back through detailAdapter.getItems().
     */
    private QuoteAdapter detailAdapter = new QuoteAdapter(this) {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The superclass binds first, then this switch fills in content. It assumes the item
            // at each position has the class that its view type's case casts to, and view types
            // not listed here get only the superclass binding.
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {
                case 0:
                    TitleViewHolder vhTitle = (TitleViewHolder) holder;
                    String title = (String) detailAdapter.getItems().get(position);
                    // A null or empty title leaves the text view's current text unchanged.
                    if (!TextUtils.isEmpty(title)) {
                        vhTitle.titleText.setText(title);
                    }
                    break;

                case 1:
                    SelectViewHolder vhSelect = (SelectViewHolder) holder;
                    ServiceItemType serviceItem = (ServiceItemType) detailAdapter.getItems().get(position);
                    if (serviceItem != null) {
                        // Type 0 is the car row, with a car icon and no price, while type 1 is a
                        // service row whose price gets a "$" prefix, so "120" shows as "$120"; any
                        // other type leaves the icons and price text as they were.
                        switch (serviceItem.getType()) {
                            case 0:
                                vhSelect.leftIcon.setImageDrawable(ContextCompat.getDrawable(UpComingAppointmentDetailActivity.this, R.drawable.ic_list_car));
                                vhSelect.rightIcon.setVisibility(View.GONE);
                                vhSelect.rightText.setVisibility(View.GONE);
                                break;
                            case 1:
                                vhSelect.leftIcon.setImageDrawable(ContextCompat.getDrawable(UpComingAppointmentDetailActivity.this, R.drawable.ic_list_service));
                                vhSelect.rightIcon.setVisibility(View.GONE);
                                vhSelect.rightText.setVisibility(View.VISIBLE);
                                vhSelect.rightText.setText("$" + serviceItem.getPrice());
                                break;
                        }

                        vhSelect.titleText.setText(serviceItem.getName());
                        // A null or empty description hides the subtitle instead of showing a
                        // blank line.
                        if (serviceItem.getDescription() != null && !serviceItem.getDescription().equals("")) {
                            vhSelect.subtitleText.setVisibility(View.VISIBLE);
                            vhSelect.subtitleText.setText(serviceItem.getDescription());
                        } else {
                            vhSelect.subtitleText.setVisibility(View.GONE);
                        }

                    }
                    break;

                case 2:
                    PhotoViewHolder vhPhoto = (PhotoViewHolder) holder;
                    PhotoType photoItem = (PhotoType) detailAdapter.getItems().get(position);
                    if (photoItem != null) {
                        // A new pager adapter on every bind keeps each photo row's URL list
                        // separate. The indicator is tied to the pager before setUrls fills it,
                        // and setUrls then calls notifyDataSetChanged so the pages appear.
                        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter();
                        vhPhoto.viewPager.setAdapter(photoPagerAdapter);
                        vhPhoto.indicator.setViewPager(vhPhoto.viewPager);
                        photoPagerAdapter.setUrls(photoItem.getUrlList());
                        String description = photoItem.getDescription();
                        // A null or empty description becomes a single space, so the field is
                        // never set to empty text; it is then disabled so it can only be read.
                        if (description == null || description.equals("")) description = " ";
                        vhPhoto.editText.setText(description);
                        vhPhoto.editText.setEnabled(false);
                        vhPhoto.carName.setVisibility(View.VISIBLE);
                        // Reads the quotes field, which initContent sets before any items reach
                        // the adapter.
                        vhPhoto.carName.setText(quotes.getCarVO().getTitle());
                        vhPhoto.addImage.setVisibility(View.GONE);
                    }
                    break;

                case 5:
                    OverallPriceViewHolder vhOverall = (OverallPriceViewHolder) holder;
                    OverallPriceType overallItem = (OverallPriceType) detailAdapter.getItems().get(position);
                    // The price string already carries its "$" prefix, added when the list was
                    // built in initViews.
                    vhOverall.priceText.setText(overallItem.getPrice());
                    break;

            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The quote must have at least one estimate sheet, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        quotes = getQuote();
        setToolbarTitle(quotes.getEstimateSheets().get(0).getShop_vo().getShop_name());
        setAdapter(detailAdapter);
        initViews();
    }

    private void initViews() {

        // The request is keyed by the signed-in user id, the quote id and the first sheet's id.
        // Only onSuccess is overridden here, so the list is built only from a successful response.
        apiService.getEstimateSheet(getSignedInUserId(), getQuoteId(), quotes.getEstimateSheets().get(0).getEstimate_sheet_id())
                .enqueue(new BaseCallback<QnfApi.EstimateSheetResponse>() {
                    @Override
                    protected void onSuccess(QnfApi.EstimateSheetResponse estimateSheetResponse) {

                        // ------------------ setting detailAdapter ---------------------

                        List<EntryVO> entryVOs = new ArrayList<>();
                        // Wraps each Entry of the response in an EntryVO, keeping their order.
                        for (Entry entry : estimateSheetResponse.estimateSheet.Entries) {
                            EntryVO entryVO = new EntryVO(entry);
                            entryVOs.add(entryVO);
                        }

                        // The order of adds is the display order. For a sheet with two entries the
                        // list holds 7 items: "YOUR CAR", the car row, the overall price, two
                        // service rows, "ATTACHED PHOTO" and the photo item.
                        ArrayList<Object> list = new ArrayList<>();

                        // YOUR CAR title
                        list.add("YOUR CAR");

                        // CAR content
                        ServiceItemType carItem = new ServiceItemType();
                        carItem.setType(0);
                        carItem.setName(quotes.getCarVO().getTitle());
                        carItem.setChecked(false);
                        list.add(carItem);

                        // OVERALL PRICE content
                        OverallPriceType overallPriceItem = new OverallPriceType();
                        // The total comes from the quote's first sheet, not from the response, and
                        // gets a "$" prefix here.
                        overallPriceItem.setPrice("$" + quotes.getEstimateSheets().get(0).getTotal_price_str());
                        list.add(overallPriceItem);

                        // SERVICES content
                        for (EntryVO entryVO : entryVOs) {
                            ServiceItemType serviceItem = new ServiceItemType();
                            serviceItem.setType(1);
                            serviceItem.setName(entryVO.getService_type_string());
                            serviceItem.setDescription(entryVO.getMain_desc());
                            serviceItem.setPrice(entryVO.getPrice_str());
                            list.add(serviceItem);
                        }

                        // ATTACHED PHOTO title
                        list.add("ATTACHED PHOTO");

                        // ATTACHED PHOTOS content
                        PhotoType photoItem = new PhotoType();
                        ArrayList<String> urlList = new ArrayList<>();
                        // Only the large-size URL of each image is kept for the pager.
                        for (ImageUrlVO imageUrlVO : quotes.getImageUrlVOList()) {
                            urlList.add(imageUrlVO.getLarge());
                        }
                        photoItem.setUrlList(urlList);
                        photoItem.setDescription(quotes.getMainDesc());
                        list.add(photoItem);

                        // Replaces the adapter's whole item list with the newly built one.
                        detailAdapter.setItems(list);

                    }
                });
    }

    /**
     * Pager over a list of image URLs, with one photo view per URL.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        ArrayList<String> urls = new ArrayList<>();

        public PhotoPagerAdapter() {
        }

        /**
         * A null list is ignored and the current URLs are kept. Otherwise the URLs are copied into
         * this adapter's own list, and the pager is told to rebuild.
         */
        public void setUrls(List<String> urls) {
            if (urls != null) {
                this.urls.clear();
                this.urls.addAll(urls);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.pager_item_photo, container, false);
            SimpleDraweeView photoView = (SimpleDraweeView) view.findViewById(R.id.pager_item_photo_view);
            // Each page inflates its own layout, loads its URL through FrescoUtil, and passes that
            // URL to showImage when tapped.
            if (urls != null) {
                final String url = urls.get(position);
                FrescoUtil.setImageUri(photoView, url);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImage(url);
                    }
                });
            }
            // The page view itself serves as the page key, which isViewFromObject checks by
            // identity and destroyItem removes from the container.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, so
            // pages built from old URLs are replaced.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
