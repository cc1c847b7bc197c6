/*
 * Hides a floating action button while nested content scrolls down and shows it again on scrolling
 * up, when set as the button's CoordinatorLayout behavior. onStartNestedScroll accepts vertical
 * scrolls, so onNestedScroll then receives every scroll step. The sign of each step's consumed
 * vertical distance picks hide or show. When showing, it clears any vertical offset unless a
 * snackbar is among the coordinator's children.
 */
package kr.tordania.android.quotesfix.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

    /**
     * Make sure we stay compatible with CoordinatorLayout.Behavior's convention
     */
    public FABScrollBehavior(Context context, AttributeSet attributeSet) {}

    /**
     * Ensure we react to vertical scrolling
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
                                       View target, int nestedScrollAxes)
    {
        // The axes value is compared as a whole, so a scroll on both axes at once falls to the
        // base class decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        // The base behaviour runs first, before the hide or show decision.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);

        // Hide the fab when scrolling down
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {

            // The visibility checks stop hide and show from running on a button already in that
            // state; a dyConsumed of zero does nothing.
            child.hide();
        } else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {

            // Show the fab only when fresh swipe down occurs
            for(int i = 0; i < coordinatorLayout.getChildCount(); i++){

                // Scans direct children only; the first snackbar found shows the button.
                if (coordinatorLayout.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                    // If a snackbar is showing, show the fab without resetting its position
                    child.show();
                    // Returning here skips the translation reset, so the offset the base behaviour
                    // applied for the snackbar stays.
                    return;
                }
            }

            // In case of a snack event returns in between the normal flow,
            // reset the FAB back to original position
            child.setTranslationY(0);
            // Shown only after its offset is cleared, so it reappears at its layout position.
            child.show();
        }

    }

}
