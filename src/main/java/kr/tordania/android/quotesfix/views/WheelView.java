/*
 * Rows are fixed-height TextViews in a vertical LinearLayout with OFFSET blank rows at each end,
 * so an item's index times itemHeight is the scroll offset that centres it. Scroll changes and
 * finger releases each repost one delayed snap task, which does nothing while touching is true. A
 * choice is reported only once the scroll rests on a row. setItems must come before setSeletion,
 * which drops positions outside the current list.
 */
package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.DensityUtils;

/**
 * Single-choice wheel: three rows are visible and the middle one is the selection. When a scroll
 * comes to rest the wheel snaps to the nearest item and reports it if it changed.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int position, String value);
    }

    // One empty row above the first item and one below the last, so every item can sit in the
    // middle.
    private static final int OFFSET = 1;

    private LinearLayout container;
    private List<String> items = new ArrayList<>();
    /**
     * Row height in pixels, 40dp converted for the screen; the view itself is three rows tall.
     */
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so no snap fights a drag.
     */
    private boolean touching = false;
    /**
     * Scroll offset waiting to be applied once the rows are laid out; -1 means none.
     */
    private int pendingScrollY = -1;
    private OnWheelViewListener listener;

    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (touching || items.isEmpty()) return;
            // The blank top row puts item 0 in the middle at scroll 0, so the scroll divided by
            // the row height is the centred index. With 120-pixel rows and scrollY 170, 170 / 120
            // = 1.42 rounds to 1, the target is 120, and smoothScrollTo moves there.
            int index = Math.round(getScrollY() / (float) itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            int target = index * itemHeight;
            // The smooth scroll fires onScrollChanged again, so this task runs once more after it
            // stops. Only that later run, with the scroll exactly on a row, selects anything, and
            // a row already selected is not reported twice.
            if (getScrollY() != target) {
                smoothScrollTo(0, target);
            } else if (index != selectedIndex) {
                select(index);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        itemHeight = DensityUtils.dpToPx(context, 40);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * (OFFSET * 2 + 1)));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> items) {
        // Keeps its own copy, so later changes to the caller's list don't reach the rows.
        this.items = new ArrayList<>(items);
        container.removeAllViews();
        // Child i + OFFSET holds item i, which refreshRows relies on.
        for (int i = 0; i < OFFSET; i++) container.addView(createRow(""));
        for (String item : this.items) container.addView(createRow(item));
        for (int i = 0; i < OFFSET; i++) container.addView(createRow(""));
        refreshRows();
    }

    /**
     * Scrolls to position and reports it to the listener at once, as a finished scroll would.
     */
    public void setSeletion(int position) {
        if (position < 0 || position >= items.size()) return;
        // Selecting first means the scroll below lands where the snap task finds nothing new, so
        // the listener hears this position once.
        select(position);
        // The scroll waits until the rows have been laid out, since a scroll view clamps any
        // scroll to its child's current height.
        pendingScrollY = position * itemHeight;
        post(new Runnable() {
            @Override
            public void run() {
                applyPendingScroll();
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * Recolours the rows and reports the item; items.get throws for an index outside the list, so
     * callers check it first.
     */
    private void select(int index) {
        selectedIndex = index;
        refreshRows();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(18);
        row.setText(text);
        return row;
    }

    private void refreshRows() {
        for (int i = 0; i < items.size(); i++) {
            TextView row = (TextView) container.getChildAt(i + OFFSET);
            row.setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedIndex ? R.color.charcoal_grey : R.color.warm_grey));
        }
    }

    private void applyPendingScroll() {
        // A container with no height means layout hasn't happened yet, so the offset is kept for
        // the next onLayout.
        if (pendingScrollY >= 0 && container.getHeight() > 0) {
            scrollTo(0, pendingScrollY);
            pendingScrollY = -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyPendingScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing before posting keeps one pending snap, so it runs only 50 ms after the last
        // scroll step of a drag or fling.
        removeCallbacks(snapRunnable);
        postDelayed(snapRunnable, 50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A release with no scroll after it still needs a snap, since onScrollChanged won't
            // fire to post one.
            removeCallbacks(snapRunnable);
            postDelayed(snapRunnable, 50);
        }
        return super.onTouchEvent(ev);
    }
}
