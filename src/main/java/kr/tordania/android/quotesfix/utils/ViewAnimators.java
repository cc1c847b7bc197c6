/*
 * Fades a view in or out by animating its alpha with a ValueAnimator, which starts at once and is
 * returned so the caller can cancel or inspect it. Each frame sets the alpha and then passes the
 * frame to an optional callback, which is also told when the animation ends. fadeIn makes the view
 * visible from full transparency. fadeOut ends with the view gone but its alpha reset to opaque.
 */
package kr.tordania.android.quotesfix.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class ViewAnimators {

    /**
     * onUpdate runs after each frame's alpha is applied; onFinished runs once, from
     * onAnimationEnd.
     */
    public interface AnimationCallback {
        void onFinished();
        void onUpdate(View view, ValueAnimator valueAnimator);
    }

    public static ValueAnimator fadeIn(final View view, int durationMs) {
        // Passes a null callback, so both callback calls are skipped.
        return fadeInWithCallback(view, durationMs, null);
    }

    public static ValueAnimator fadeInWithCallback(final View view, int durationMs, final AnimationCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofFloat yields boxed Float values, unboxed here. With durationMs 300 the value
                // is about 0.5 at 150 ms, because the default interpolator is symmetric.
                float value = (float) valueAnimator.getAnimatedValue();
                view.setAlpha(value);
                if(callback != null) {
                    callback.onUpdate(view, valueAnimator);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Alpha is zeroed before the view is made visible, so a GONE or INVISIBLE view
                // does not flash at its old alpha on the first frame.
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so onFinished runs for
                // cancelled fades too.
                if(callback != null) {
                    callback.onFinished();
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Listeners are added before start so that onAnimationStart is seen.
        animator.setDuration(durationMs);
        animator.start();

        return animator;
    }

    public static ValueAnimator fadeOut(final View view, int durationMs, final AnimationCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                view.setAlpha(value);
                if(callback != null) {
                    callback.onUpdate(view, valueAnimator);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Forces full opacity and visibility, so the fade starts from a visible view even
                // if the view was hidden.
                view.setAlpha(1.0f);
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Also reached after a cancel, so a cancelled fadeOut still hides the view.
                view.setVisibility(View.GONE);
                // Alpha returns to 1 once the view is gone, so a later setVisibility(VISIBLE)
                // shows it opaque instead of transparent.
                view.setAlpha(1.0f);
                if(callback != null) {
                    callback.onFinished();
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(durationMs);
        animator.start();

        return animator;
    }

}
