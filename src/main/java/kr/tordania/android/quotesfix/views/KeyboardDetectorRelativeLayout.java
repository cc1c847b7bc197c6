package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {
    KeyboardStateListener listener;

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public void setKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * getHeight is the last laid-out height. A smaller proposed height calls onKeyboardShown, a
     * larger one calls onKeyboardHidden, and an equal one calls nothing. E.g. 1800 to 1100 px
     * reports shown. Any resize counts, and the first pass, at height 0, never reports shown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A shrinking proposed height means the soft keyboard was opened
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();

        if (actualHeight > proposedheight) {
            notifyKeyboardShown();
        } else if (actualHeight < proposedheight) {
            notifyKeyboardHidden();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden() {
        if (listener != null) {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown() {
        if (listener != null) {
            listener.onKeyboardShown();
        }
    }


    public interface KeyboardStateListener {

        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
