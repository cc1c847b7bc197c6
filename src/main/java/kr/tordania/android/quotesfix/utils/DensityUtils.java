/*
 * Converts between pixels and density-independent pixels with the default display's metrics, which
 * are looked up afresh through the window service on every call. The two public methods share that
 * one private lookup.
 */
package kr.tordania.android.quotesfix.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class DensityUtils {
    public static int pxToDp(Context context, int px) {
        // Density is a float, so the division is fractional before rounding: 301 px at density 2.0
        // gives 150.5, which rounds to 151 dp.
        return Math.round(px / getDisplayMetrics(context).density);
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density: 16 dp at density 2.75 gives 44.0,
        // so 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics;
    }
}
