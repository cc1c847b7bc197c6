// Stand-in for BlurView's eightbitlab.com.blurview.BlurView: a plain FrameLayout that keeps the settings it
// is given; blurring the views behind it is drawing and is not rebuilt.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout implements BlurViewFacade {
    private View rootView;
    private Drawable windowBackground;
    private BlurAlgorithm blurAlgorithm;
    private float blurRadius;

    public BlurView(final Context context) {
        super(context);
    }

    public BlurView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurViewFacade setupWith(final View rootView) {
        this.rootView = rootView;
        return this;
    }

    @Override
    public BlurViewFacade windowBackground(final Drawable windowBackground) {
        this.windowBackground = windowBackground;
        return this;
    }

    @Override
    public BlurViewFacade blurAlgorithm(final BlurAlgorithm algorithm) {
        this.blurAlgorithm = algorithm;
        return this;
    }

    @Override
    public BlurViewFacade blurRadius(final float radius) {
        this.blurRadius = radius;
        return this;
    }
}
