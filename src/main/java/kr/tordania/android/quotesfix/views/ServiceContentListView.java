/*
 * Shows a vertical list of service names, inflating one row per ServiceItemType each time
 * setServiceData is called. Every call replaces the old rows, so the rows always match the last
 * list given.
 */
package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;

public class ServiceContentListView extends LinearLayout {

    private Context context;
    private List<ServiceItemType> services;
    private LayoutInflater inflater;
    private View itemView;

    public ServiceContentListView(Context context) {
        super(context);
        init(context);
    }

    public ServiceContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }


    public void setServiceData(List<ServiceItemType> services) {
        this.services = services;

        removeAllViews();
        // An empty list leaves the view empty. A null list throws on size().
        for (int idx = 0; idx < this.services.size(); idx++) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the row layout's own root layout_ attributes.
            // addView then applies LinearLayout's default params, which for a vertical layout are
            // full width and wrap-content height.
            itemView = inflater.inflate(R.layout.view_service_content, null);

            TextView serviceName = (TextView) itemView.findViewById(R.id.list_item_quote_history_serviceText);
            serviceName.setText(this.services.get(idx).getName());

            this.addView(itemView);
        }
    }


}
