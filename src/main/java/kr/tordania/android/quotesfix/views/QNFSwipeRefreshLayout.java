/*
 * A SwipeRefreshLayout that clears any running view animation before its instance state is saved,
 * and otherwise behaves like its parent.
 */
package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class QNFSwipeRefreshLayout extends SwipeRefreshLayout {
    public QNFSwipeRefreshLayout(Context context) {
        super(context);
    }

    public QNFSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stop the refresh animation before the state is saved
        clearAnimation();
        return super.onSaveInstanceState();
    }
}
