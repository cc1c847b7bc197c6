/*
 * Shows one mixed list of model objects as different kinds of rows, each chosen by the runtime
 * class of its element. getViewType maps each class to a view type from 0 to 10.
 * onCreateViewHolder then inflates that type's layout and wraps it in an inner holder that looks
 * up its child widgets and exposes them as public fields. Most holders only look up views, but
 * MapViewHolder keeps its own state. Its map becomes ready asynchronously and its location may
 * arrive before or after that, so it draws only once both exist, whichever comes last.
 */
package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.objects.type.AddPaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.DateType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OptionalType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PhotoType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.QuoteReviewType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.infrastructure.QnfApi.ShopResponse;
import kr.tordania.android.quotesfix.utils.Logger;

public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Element classes decide each row's type. The list stays null until setItems runs, and
     * getItemCount treats null as zero rows.
     */
    private List<Object> items;
    /**
     * Inflates every row layout. The inner holders also reach it to load drawables and to set up
     * the map.
     */
    private Context context;

    public QuoteAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes the caller
     * makes to it appear after the next notify.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void clearItems() {
        // The early return avoids a NullPointerException on a null list and skips a redundant
        // refresh when there is nothing to remove.
        if(items == null || items.size() == 0) return;
        // Empties the same list object that was passed to setItems, so the caller's own list is
        // cleared as well.
        items.clear();
        this.notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * The viewType values come from getViewType, and each case pairs one layout with the holder
     * that knows that layout's view ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case 0: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_title_list, viewGroup, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
            }
            case 1: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_select_list, viewGroup, false);
                viewHolder = new SelectViewHolder(itemView);
                break;
            }
            case 2: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_photo_pager, viewGroup, false);
                viewHolder = new PhotoViewHolder(itemView);
                break;
            }
            case 3: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_history, viewGroup, false);
                viewHolder = new HistoryViewHolder(itemView);
                break;
            }
            case 4: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_review, viewGroup, false);
                viewHolder = new ReviewViewHolder(itemView);
                break;
            }
            case 5: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_overall_price, viewGroup, false);
                viewHolder = new OverallPriceViewHolder(itemView);
                break;
            }
            case 6: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_map, viewGroup, false);
                // Only the map holder takes the context directly, because it needs it later in
                // callbacks to initialize Maps and inflate the info window.
                viewHolder = new MapViewHolder(context, itemView);
                break;
            }
            case 7: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_date_list, viewGroup, false);
                viewHolder = new DateViewHolder(itemView);
                break;
            }
            case 8: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_payment_list, viewGroup, false);
                viewHolder = new PaymentViewHolder(itemView);
                break;
            }
            // Shares the payment row layout with case 8. AddPaymentViewHolder then overwrites its
            // text and icons to show an add-card entry.
            case 9: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_payment_list, viewGroup, false);
                viewHolder = new AddPaymentViewHolder(itemView);
                break;
            }
            case 10: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_quote_optional_list, viewGroup, false);
                viewHolder = new OptionalViewHolder(itemView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Assumes position is within the list; RecyclerView only asks for positions below
     * getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        return getViewType(items.get(position));
    }

    /**
     * The checks run top to bottom, so an object that is an instance of several listed classes
     * gets the first matching type. For example, a String element is a title row and returns 0.
     */
    private int getViewType(Object object) {
        if(object instanceof String) {
            return 0;
        } else if(object instanceof ServiceItemType) {
            return 1;
        }else if(object instanceof PhotoType) {
            return 2;
        } else if(object instanceof QuotesVO) {
            return 3;
        } else if(object instanceof QuoteReviewType) {
            return 4;
        } else if(object instanceof OverallPriceType) {
            return 5;
        } else if(object instanceof LocationType) {
            return 6;
        } else if(object instanceof DateType) {
            return 7;
        } else if(object instanceof PaymentType) {
            return 8;
        } else if(object instanceof AddPaymentType){
            return 9;
        } else if(object instanceof OptionalType) {
            return 10;
        } else {
            // Objects of any unlisted class get 100, which the switch in onCreateViewHolder has no
            // case for.
            return 100;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    /**
     * The itemView field declared here hides the base ViewHolder.itemView. Through a
     * HistoryViewHolder reference it is the inner RelativeLayout, while through a
     * RecyclerView.ViewHolder reference it is the inflated row root.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView leftTopText;
        public TextView rightTopText;
        public ServiceContentListView serviceContent;
        public TextView priceText;
        public ImageView arrowIcon;
        public RelativeLayout itemView;

        public HistoryViewHolder(View view) {
            super(view);
            leftTopText = (TextView) view.findViewById(R.id.list_item_quote_history_leftTopText);
            rightTopText = (TextView) view.findViewById(R.id.list_item_quote_history_rightTopText);
            itemView = (RelativeLayout) view.findViewById(R.id.list_item_quote_history_itemView);
            serviceContent = (ServiceContentListView) view.findViewById(R.id.list_item_quote_history_serviceContent);
            priceText = (TextView) view.findViewById(R.id.list_item_quote_history_priceText);
            arrowIcon = (ImageView) view.findViewById(R.id.list_item_quote_history_icArrow);
        }
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        public RatingBar ratingBar;
        public TextView reviewText;
        public ReviewViewHolder(View view) {
            super(view);
            ratingBar = (RatingBar) view.findViewById(R.id.list_item_quote_review_ratingBar);
            reviewText = (TextView) view.findViewById(R.id.list_item_quote_review_textView);
        }
    }

    public class OverallPriceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView priceText;

        public OverallPriceViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.list_item_quote_overallTitle);
            priceText = (TextView) view.findViewById(R.id.list_item_quote_overallPrice);
        }
    }

    /**
     * Shows a location on a non-interactive map. Whichever of onMapReady and setLocation runs
     * second triggers updateMap, so the two can be called in either order.
     */
    public class MapViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        public Context context;
        public MapView mapView;
        /**
         * Null until onMapReady delivers the map.
         */
        protected GoogleMap map;
        /**
         * Null until setLocation receives a non-null value.
         */
        protected LocationType location;

        public MapViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            mapView = (MapView) view.findViewById(R.id.mapView);
            // A MapView needs its onCreate forwarded before it can show anything. Null means there
            // is no saved state to restore.
            mapView.onCreate(null);
            // Registers this holder as the callback, so onMapReady runs later once the map is
            // ready.
            mapView.getMapAsync(this);
            mapView.setClickable(false);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            Logger.error("QuoteAdapter", "onMapReady");
            map = googleMap;
            // Initializes the Maps API so that BitmapDescriptorFactory can build the marker icon
            // in updateMap.
            MapsInitializer.initialize(context);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // With the toolbar and every gesture off, touches on the row scroll the list instead
            // of panning the map.
            googleMap.getUiSettings().setAllGesturesEnabled(false);

            // Covers the case where setLocation ran before the map was ready and therefore could
            // not draw.
            if(location != null) {
                updateMap();
            }
        }

        public void setLocation(LocationType locationType) {
            Logger.error("QuoteAdapter", "locationType = " + locationType);
            // The comparison is by reference, so passing the same LocationType object again does
            // not repeat the camera move and shop request. An equal but distinct object does
            // redraw.
            if(locationType == null || this.location == locationType) return;
            this.location = locationType;

            // Without a map yet, the location is only stored, and onMapReady draws it later.
            if(map != null) {
                updateMap();
            }
        }

        /**
         * Needs both map and location to be non-null; both callers check this before calling.
         */
        protected void updateMap() {
            Logger.error("QuoteAdapter", "updateMap");
            // Clearing first removes the previous marker when a recycled holder is given a new
            // location.
            map.clear();
            LatLng latLng = location.getLatLng();
            // Zoom 17 gives a street-level view centered on the location.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            map.moveCamera(cameraUpdate);

            // Requests the shop asynchronously, so the marker and info window appear only after
            // the response succeeds.
            QNFApplication.getInstance().getApiService().getShop(location.getShopId())
                    .enqueue(new BaseCallback<ShopResponse>() {
                        @Override
                        protected void onSuccess(final ShopResponse response) {
                            Logger.error("QuoteAdapter", "shopResponse = " + response.shop);
                            // The position reads the holder's location when the response arrives.
                            // If setLocation changed it meanwhile, the marker goes to the newer
                            // location.
                            MarkerOptions markerOption =
                                    new MarkerOptions().position(MapViewHolder.this.location.getLatLng())
                                            .title(location.getName())
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_point));
                            Marker marker = map.addMarker(markerOption);
                            marker.showInfoWindow();

                            // The adapter inflates a custom view filled from this response's shop
                            // whenever an info window is drawn.
                            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker infoMarker) {
                                    LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View v = infalter.inflate(R.layout.view_map_info, null);

                                    TextView shopNameText = (TextView) v.findViewById(R.id.view_map_info_shopName);
                                    RatingBar ratingBar = (RatingBar) v.findViewById(R.id.view_map_info_ratingBar);
                                    TextView reviewsText = (TextView) v.findViewById(R.id.view_map_info_reviewsText);

                                    shopNameText.setText(response.shop.Shop_name);
                                    // The shop's Point is halved for the rating bar, so a Point of
                                    // 8 shows a rating of 4.
                                    ratingBar.setRating(response.shop.Review_sum.Point / 2L);
                                    // A Count of 12, for example, reads "12 reviews".
                                    reviewsText.setText(response.shop.Review_sum.Count + " reviews");

                                    return v;
                                }

                                // The Maps API calls this only when getInfoWindow returns null.
                                // getInfoWindow always returns a view here, so this layout is not
                                // shown.
                                @Override
                                public View getInfoContents(Marker infoMarker) {
                                    LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View v = infalter.inflate(R.layout.view_map_info, null);
                                    return v;
                                }
                            });
                        }
                    });

        }
    }

    /**
     * Holds the date row's text and right-hand icon.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public ImageView rightIcon;

        public DateViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.list_item_quote_date_dateText);
            rightIcon = (ImageView) view.findViewById(R.id.list_item_quote_date_rightIcon);

        }
    }

    /**
     * Holds the widgets of one payment row. The error and message views start hidden, so a new row
     * shows only the card line.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemButton;
        public TextView cardText;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public RelativeLayout errorView;
        public TextView messageText;

        public PaymentViewHolder(View view) {
            super(view);
            itemButton = (RelativeLayout) view.findViewById(R.id.list_item_quote_payment_list_itemButton);
            cardText = (TextView) view.findViewById(R.id.list_item_quote_payment_list_cardText);
            leftIcon = (ImageView) view.findViewById(R.id.list_item_quote_payment_list_leftIcon);
            rightIcon = (ImageView) view.findViewById(R.id.list_item_quote_payment_list_rightIcon);

            errorView = (RelativeLayout) view.findViewById(R.id.list_item_quote_payment_list_errorTextView);
            errorView.setVisibility(View.GONE);

            messageText = (TextView) view.findViewById(R.id.list_item_quote_payment_list_messageText);
            messageText.setVisibility(View.GONE);

        }
    }

    /**
     * Inherits the payment lookups, then fixes the row to an "ADD CREDIT CARD" entry with the
     * empty-card and more icons.
     */
    public class AddPaymentViewHolder extends PaymentViewHolder {
        public AddPaymentViewHolder(View view) {
            super(view);
            cardText.setText("ADD CREDIT CARD");
            // As a non-static inner class, this holder reads the enclosing adapter's context to
            // load drawables.
            leftIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_credit_empty));
            rightIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_more));
        }
    }

    public class OptionalViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        public OptionalViewHolder(View view) {
            super(view);
            editText = (EditText) view.findViewById(R.id.list_item_quote_optional_listEditText);
        }
    }

    /**
     * Holds the photo pager, its page indicator, the car name, a text field and the add-image
     * button.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public WrapContentViewPager viewPager;
        public CirclePageIndicator indicator;
        public TextView carName;
        public EditText editText;
        public ImageView addImage;

        public PhotoViewHolder(View view) {
            super(view);
            viewPager = (WrapContentViewPager) view.findViewById(R.id.list_item_quote_photo_pager_viewPager);
            indicator = (CirclePageIndicator) view.findViewById(R.id.list_item_quote_photo_pager_indicator);
            editText = (EditText) view.findViewById(R.id.list_item_quote_photo_pager_editText);
            addImage = (ImageView) view.findViewById(R.id.list_item_quote_photo_pager_addImage);
            carName = (TextView) view.findViewById(R.id.list_item_quote_photo_pager_carName);
        }
    }

    /**
     * Holds a selectable row's icons, texts, clickable container and progress bar.
     */
    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public ImageView leftIcon;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView rightIcon;
        public TextView rightText;
        public RelativeLayout button;
        public ProgressBar progressBar;

        public SelectViewHolder(View view) {
            super(view);
            leftIcon = (ImageView) view.findViewById(R.id.list_item_quote_select_list_leftIcon);
            titleText = (TextView) view.findViewById(R.id.list_item_quote_select_list_titleText);
            subtitleText = (TextView) view.findViewById(R.id.list_item_quote_select_list_subtitleText);
            rightIcon = (ImageView) view.findViewById(R.id.list_item_quote_select_list_rightIcon);
            rightText = (TextView) view.findViewById(R.id.list_item_quote_select_list_rightText);
            button = (RelativeLayout) view.findViewById(R.id.list_item_quote_select_listButton);

            progressBar = (ProgressBar) view.findViewById(R.id.ist_item_quote_select_list_progressBar);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RelativeLayout errorView;

        public TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.list_item_quote_title_list_titleText);
            errorView = (RelativeLayout) view.findViewById(R.id.list_item_quote_title_list_errorTitleView);
            // The error view starts hidden, so a new title row shows only its title.
            errorView.setVisibility(View.GONE);
        }
    }
}
