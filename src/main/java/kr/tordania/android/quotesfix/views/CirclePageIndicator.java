/*
 * Shows a horizontal row of dots, one per ViewPager page, with the current page's dot selected.
 * setViewPager connects two listeners that share the indicators list: an adapter observer that
 * rebuilds the dots whenever the adapter reports a change, and a page listener that moves the
 * selected state. The pager must already have its adapter when setViewPager is called. The adapter
 * must also have reported a change before the first page selection, because indicators is only
 * created in onChanged.
 */
package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.DensityUtils;

public class CirclePageIndicator extends LinearLayout {
    private ViewPager viewPager;
    private List<ImageView> indicators;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Keeps the row of dots centred however many there are.
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setViewPager(final ViewPager viewPager) {

        this.viewPager = viewPager;

        this.viewPager.getAdapter().getCount();

        this.viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {


                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.warning("CirclePageIndicator", "onChanged");
                    // Dropping the old dots before rebuilding keeps their count equal to the
                    // adapter's count. For example, going from 3 pages to 5 gives 5 new dots, not
                    // 8.
                    removeAllViews();

                    // The highlight is taken from the pager's current item, so a rebuild keeps the
                    // right dot selected.
                    int position = viewPager.getCurrentItem();

                    indicators = new ArrayList<>();
                    for (int idx = 0; idx < viewPager.getAdapter().getCount(); idx++) {

                        ImageView indicatorView = createIndicatorView();
                        if (position == idx) {
                            indicatorView.setSelected(true);
                        }
                        indicators.add(indicatorView);
                        addView(indicatorView);
                    }
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                }
            }

        );
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is selected after this loop. For position 2 of 4, dot 2 is true
                // and dots 0, 1 and 3 are false.
                for (int idx = 0; idx < indicators.size(); idx++) {
                    View indicatorView = indicators.get(idx);
                    if (idx == position) {
                        indicatorView.setSelected(true);
                    } else {
                        indicatorView.setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private ImageView createIndicatorView() {
        // Each dot gets a 5dp margin on every side, so neighbouring dots sit 10dp apart. The
        // selector background draws the selected and unselected looks from the view's selected
        // state.
        ImageView indicatorView = new ImageView(this.getContext());
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPx(getContext(), 5);
        mp.setMargins(margin, margin, margin, margin);
        // Wrapping the margin params in LinearLayout.LayoutParams keeps the margins when the dot
        // is added to this LinearLayout.
        indicatorView.setLayoutParams(new LinearLayout.LayoutParams(mp));
        indicatorView.setBackgroundResource(R.drawable.selector_circle_indicator);
        return indicatorView;
    }
}
