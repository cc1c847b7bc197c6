package kr.tordania.android.quotesfix.views;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Hides target after more than 20 px of downward scroll, shows it after more than 20 px upward,
 * and enables pull-to-refresh only at the list top.
 */
public class HidingScrollListener extends RecyclerView.OnScrollListener {

    //목표가 되는 뷰 설정.
    private View target;
    //새로고침 스와이프 레이아웃.
    private SwipeRefreshLayout refreshLayout;

    //거리가 스크롤 되었다는 정보
    private int scrolledDistance = 0;
    //보이고 있는지의 여부체크.
    private boolean visible = true;

    //클래스 안에서 필요한 두가지 View 객체를 갖게 한다.
    public HidingScrollListener(View target, SwipeRefreshLayout refreshLayout) {
        this.target = target;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //스크롤 액션 처리 부분 , 이부분에서 보이고안보이고에 대한 처리를 함.
        if (scrolledDistance > 20 && visible) {
            //visible 일떄, y 축 스크롤!!
            hide();
            visible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -20 && !visible) {
            show();
            visible = true;
            scrolledDistance = 0;
        }

        //뷰를 보거나 / 안보이게 할때만
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            //스크롤되는 거리를 체크
            scrolledDistance += dy;
        }

        //새로고침에 대한 스와이프 액션을 설정하는 부분

        int topRowVerticalPosition =
                (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
        if (refreshLayout != null) {
            refreshLayout.setEnabled(topRowVerticalPosition >= 0);

        }
    }

    /**
     * 타겟 뷰를 아래로 이동시켜 화면 밖으로 숨긴다.
     * AccelerateInterpolator 로 점점 빨라지게 움직인다.
     */
    public void hide() {
        //target 의 위치값을 가져온다. layoutParams!!
        CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) target.getLayoutParams();
        //bottom margin의 값을 가져온다.
        int fabBottomMargin = lp.bottomMargin;
        //target 의 높이 + bottom margin 만큼 y 축으로 이동시켜 화면 밖으로 숨긴다.
        target.animate().translationY(fabBottomMargin + target.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    public void show() {
        //y 축에 대한 0dp 위치값을 설정한다.
        target.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }
}
