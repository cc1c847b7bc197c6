// Stand-in for BlurView's eightbitlab.com.blurview.BlurViewFacade: the settings chain setupWith returns.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public interface BlurViewFacade {
    BlurViewFacade windowBackground(Drawable windowBackground);

    BlurViewFacade blurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade blurRadius(float radius);
}
