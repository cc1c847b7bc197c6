/*
 * Each gesture starts by saving the current matrix. Every update rebuilds the live matrix from
 * that saved one using the gesture's total scale and pan, clamps it and redraws, and onDraw
 * applies the live matrix to the canvas around the normal drawee drawing. The view takes every
 * touch event so it gets the whole gesture, passing each one to the detector and then to
 * DraweeView.
 */
package kr.tordania.android.quotesfix.views.zoom.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

import kr.tordania.android.quotesfix.views.zoom.gestures.TransformGestureDetector;

/**
 * Drawee that pinch-zooms and pans its image. The transform is kept between 1x and MAX_SCALE and
 * never uncovers the view's edges; it is reset whenever a new controller is set.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy>
        implements TransformGestureDetector.TransformListener
{
    private static final float MAX_SCALE = 3f;

    private final TransformGestureDetector detector = TransformGestureDetector.create();
    // The transform when the current gesture started; each update is applied to it afresh.
    private final Matrix previousTransform = new Matrix();
    private final Matrix activeTransform = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, shared by the scale and clamp helpers; each reads it
     * right after filling it.
     */
    private final float[] values = new float[9];

    public ZoomableDraweeView(Context context)
    {
        super(context);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        detector.setListener(this);
    }

    @Override
    public void setController(DraweeController controller)
    {
        activeTransform.reset();
        detector.reset();
        super.setController(controller);
        invalidate();
    }

    public boolean isZoomed()
    {
        return getScale() > 1f;
    }

    private float getScale()
    {
        // Reading MSCALE_X alone is enough because the matrix only ever gets equal x and y scaling
        // plus translations.
        activeTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Saving and restoring confines the zoom to this view's own drawing.
        int saveCount = canvas.save();
        canvas.concat(activeTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        detector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public void onTransformStart(TransformGestureDetector detector)
    {
        previousTransform.set(activeTransform);
    }

    /**
     * Scales about the point where the fingers started, then moves by how far their centre moved.
     */
    @Override
    public void onTransformUpdate(TransformGestureDetector detector)
    {
        // Starting again from the saved matrix each time keeps the detector's running totals from
        // being applied twice.
        activeTransform.set(previousTransform);
        float scale = previousScale() * detector.getScaleFactor();
        // The clamp applies to the total scale, which is then turned into a step from the saved
        // one. A saved scale of 2 with a factor of 2 gives 4, which clamps to 3, so the step is
        // 1.5.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float factor = scale / previousScale();
        activeTransform.postScale(factor, factor, detector.getPrevFocusX(), detector.getPrevFocusY());
        activeTransform.postTranslate(detector.getFocusDeltaX(), detector.getFocusDeltaY());
        limitTranslation();
        invalidate();
    }

    @Override
    public void onTransformEnd(TransformGestureDetector detector)
    {
    }

    private float previousScale()
    {
        previousTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the scaled view covering the view: the translation lies between width - width * scale
     * and 0, and likewise for the height.
     */
    private void limitTranslation()
    {
        activeTransform.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // With a width of 1000 and scale 2, minX is -1000; a translation of 100 clamps to 0 and
        // one of -1200 clamps to -1000.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        float x = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        // Moves by the difference between the clamped and current offsets, which sets the
        // translation to the clamped value.
        activeTransform.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }
}
