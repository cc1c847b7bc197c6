// Stand-in for BlurView's eightbitlab.com.blurview.RenderScriptBlur: blurring is drawing and is not rebuilt,
// so it only names the algorithm chosen.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(final Context context, final boolean canModifyBitmap) {
    }
}
