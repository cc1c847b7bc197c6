/*
 * Shows a read-only summary of a quote's service request. It has a title taken from the first
 * service's type name, a history card built from the quote itself, and an attached-photo section
 * with a swipeable pager and the quote's main description. `initContent` stores the quote and
 * attaches the adapter, then `initViews` builds the item list synchronously. The adapter's bind
 * switch casts each row by view type, and the photo row creates a `PhotoPagerAdapter` loaded with
 * each image's large URL.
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
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ImageUrlVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.ServiceVO;
import kr.tordania.android.quotesfix.utils.FrescoUtil;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class YourRequestActivity extends BaseQuoteDetailActivity {

    private QuotesVO quotes;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        quotes = getQuote();

        setToolbarTitle("YOUR REQUEST");
        setAdapter(adapter);
        initViews();
    }

    /**
     * Precondition: the service list must have at least one entry, or `get(0)` throws
     * IndexOutOfBoundsException.
     */
    private void initViews() {
        List<Object> itemList = new ArrayList<>();
        Logger.log(Logger.LogLevel.WARN, "YourRequestActivity", "quotesVO.getServiceVOList() = " + quotes.getServiceVOList());
        itemList.add(quotes.getServiceVOList().get(0).getServiceTypeVO().getName());

        // The quote itself is the history row (view type 3) and is bound from its own date title
        // and services.
        itemList.add(quotes);

        itemList.add("ATTACHED PHOTO");
        PhotoType photoType = new PhotoType();

        List<String> urlList = new ArrayList<>();
        // Only the large size of each image is shown in the pager.
        for (ImageUrlVO imageUrlVO: quotes.getImageUrlVOList()) {
            urlList.add(imageUrlVO.getLarge());
        }

        photoType.setUrlList(urlList);
        photoType.setDescription(quotes.getMainDesc());
        itemList.add(photoType);

        adapter.setItems(itemList);
    }

    private QuoteAdapter adapter = new QuoteAdapter(this) {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            switch (getItemViewType(position)) {
                case 0: {
                    TitleViewHolder viewHolder = (TitleViewHolder)holder;
                    String title = (String)adapter.getItems().get(position);
                    if (!TextUtils.isEmpty(title))
                        viewHolder.titleText.setText(title);
                    break;
                }

                case 2: {
                    PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
                    PhotoType photoType = (PhotoType)adapter.getItems().get(position);
                    if (photoType != null) {
                        // A fresh pager adapter is created on every bind, and the indicator is
                        // attached to the pager before the URLs are loaded.
                        final PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter();
                        viewHolder.viewPager.setAdapter(photoPagerAdapter);
                        viewHolder.indicator.setViewPager(viewHolder.viewPager);
                        photoPagerAdapter.setUrls(photoType.getUrlList());
                        String description = photoType.getDescription();
                        // A null or empty description is shown as a single space rather than left
                        // blank.
                        if (description == null || description.equals("")) description = " ";
                        viewHolder.editText.setText(description);
                        // The text box is disabled because the request can only be viewed here.
                        // Hiding the add-image control serves the same purpose.
                        viewHolder.editText.setEnabled(false);

                        viewHolder.carName.setVisibility(View.VISIBLE);
                        viewHolder.carName.setText(quotes.getCarVO().getTitle());

                        viewHolder.addImage.setVisibility(View.GONE);
                    }
                    break;
                }

                case 3: {
                    HistoryViewHolder viewHolder = (HistoryViewHolder)holder;
                    QuotesVO historyVO = (QuotesVO)getItems().get(position);

                    viewHolder.leftTopText.setTextColor(ContextCompat.getColor(YourRequestActivity.this, R.color.greenBlue));
                    viewHolder.rightTopText.setVisibility(View.GONE);
                    viewHolder.leftTopText.setText(historyVO.getDateTitle());

                    List<ServiceItemType> serviceItemTypeList = new ArrayList<>();
                    // Each service becomes one row in the service list, using its id as the type,
                    // its main description and its name.
                    for (ServiceVO serviceVO: historyVO.getServiceVOList()) {
                        ServiceItemType serviceItemType = new ServiceItemType();
                        serviceItemType.setType((int)serviceVO.getService_id());
                        serviceItemType.setDescription(serviceVO.getMain_desc());
                        serviceItemType.setName(serviceVO.getName());
                        serviceItemTypeList.add(serviceItemType);
                    }
                    viewHolder.serviceContent.setServiceData(serviceItemTypeList);

                    viewHolder.arrowIcon.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    /**
     * Holds its own copy of the URL list. Each page is an inflated photo view that opens the image
     * full-screen on tap.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        ArrayList<String> urls = new ArrayList<>();

        public PhotoPagerAdapter() {
        }

        /**
         * A null list is ignored, so the previous URLs stay. Otherwise the list is replaced and
         * the pager is told to refresh.
         */
        public void setUrls(List<String> urls) {
            if (urls == null)
                return;

            this.urls.clear();
            this.urls.addAll(urls);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it, then added to the container explicitly.
            // The same view is returned as the page key.
            View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pager_item_photo, container, false);
            SimpleDraweeView imageView = (SimpleDraweeView)layout.findViewById(R.id.pager_item_photo_view);
            if (urls != null) {
                final String url = urls.get(position);
                FrescoUtil.setImageUri(imageView, url);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(url);
                    }
                });
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page after `notifyDataSetChanged`, so a
            // new URL list replaces the old pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Page keys are the page views themselves, matching what `instantiateItem` returns.
            return v == obj;
        }
    }
}
