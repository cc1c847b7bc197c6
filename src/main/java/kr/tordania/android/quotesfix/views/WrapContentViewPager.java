package kr.tordania.android.quotesfix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * * ViewPager 가
 * * 현재 자기 자식 view 의 height 만큼 height 를 갖게하기 위해서 사용하는 view 입니다.
 * * 기본 ViewPager 는 wrap_content 사용에 대해서 항상 최대 높이로 설정됩니다.
 * *
 */
public class WrapContentViewPager extends ViewPager {

    private int childIndex = 0;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures child 0 (childIndex never changes) with unbounded height and fixes the pager to
     * exactly that height. Child 0 is the first attached view, not necessarily the current page.
     * On any exception the original spec is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View child = getChildAt(childIndex);
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
