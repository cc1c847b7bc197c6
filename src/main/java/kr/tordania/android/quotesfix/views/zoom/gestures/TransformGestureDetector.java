/*
 * Turns the pointer positions kept by a TouchTracker into pan, pinch and rotation values. It
 * registers itself as the tracker's listener and relays tracking start, update and stop as
 * transform start, update and end. A TransformListener reads focus, scale and rotation from the
 * getters during those callbacks. Every value is measured from the tracker's prev positions, so it
 * is cumulative since the last start or commit().
 */
package kr.tordania.android.quotesfix.views.zoom.gestures;

import android.view.MotionEvent;

public class TransformGestureDetector implements TouchTracker.TrackingListener
{

    public interface TransformListener
    {
        void onTransformStart(TransformGestureDetector detector);
        void onTransformUpdate(TransformGestureDetector detector);
        void onTransformEnd(TransformGestureDetector detector);
    }

    private final TouchTracker tracker;
    private TransformListener listener = null;

    public TransformGestureDetector(TouchTracker tracker)
    {
        this.tracker = tracker;
        // Takes over the tracker's single listener slot, replacing any listener set before.
        this.tracker.setListener(this);
    }

    public static TransformGestureDetector create()
    {
        return new TransformGestureDetector(TouchTracker.create());
    }

    public void setListener(TransformListener listener)
    {
        this.listener = listener;
    }

    public void reset()
    {
        tracker.reset();
    }

    public boolean onTouchEvent(MotionEvent e)
    {
        return tracker.onTouchEvent(e);
    }

    @Override
    public void onTrackingStart(TouchTracker tracker)
    {
        if (listener != null)
        {
            listener.onTransformStart(this);
        }
    }

    @Override
    public void onTrackingUpdate(TouchTracker tracker)
    {
        if (listener != null)
        {
            listener.onTransformUpdate(this);
        }
    }

    @Override
    public void onTrackingStop(TouchTracker tracker)
    {
        if (listener != null)
        {
            listener.onTransformEnd(this);
        }
    }

    private float average(float[] values, int count)
    {
        float sum = 0f;
        for (int i = 0; i < count; i++)
        {
            sum += values[i];
        }
        // With no pointers the average is 0 instead of a division by zero.
        return count > 0 ? sum / count : 0f;
    }

    public void commit()
    {
        // Makes the current positions the new baseline for later deltas, scale and rotation; the
        // listener receives an end followed by a start.
        tracker.commit();
    }

    public float getPrevFocusX()
    {
        return average(tracker.getPrevXs(), tracker.getPointerCount());
    }

    public float getPrevFocusY()
    {
        return average(tracker.getPrevYs(), tracker.getPointerCount());
    }

    public float getFocusDeltaX()
    {
        // Movement of the pointers' centroid since the baseline. Example: prev pointers (0,0) and
        // (100,0) with current (0,0) and (0,200) give focus (50,0) then (0,100), so the delta is
        // (-50,100).
        return average(tracker.getCurXs(), tracker.getPointerCount())
                - average(tracker.getPrevXs(), tracker.getPointerCount());
    }

    public float getFocusDeltaY()
    {
        return average(tracker.getCurYs(), tracker.getPointerCount())
                - average(tracker.getPrevYs(), tracker.getPointerCount());
    }

    public float getScaleFactor()
    {
        // With fewer than two pointers there is no distance, so 1 means no scaling; otherwise the
        // ratio of current to baseline distance, 200/100 = 2 in the example above.
        if (tracker.getPointerCount() < 2)
        {
            return 1f;
        }
        else
        {
            float pdx = tracker.getPrevXs()[1] - tracker.getPrevXs()[0];
            float pdy = tracker.getPrevYs()[1] - tracker.getPrevYs()[0];
            float cdx = tracker.getCurXs()[1] - tracker.getCurXs()[0];
            float cdy = tracker.getCurYs()[1] - tracker.getCurYs()[0];
            float prevDistance = (float)Math.hypot(pdx, pdy);
            float currDistance = (float)Math.hypot(cdx, cdy);
            return currDistance / prevDistance;
        }
    }

    public float getRotationDelta()
    {
        // Change in radians of the angle of the line from pointer 0 to pointer 1; the example
        // above gives atan2(200,0) - atan2(0,100) = π/2. The difference is not wrapped, so it can
        // lie anywhere between -2π and 2π.
        if (tracker.getPointerCount() < 2)
        {
            return 0f;
        }
        else
        {
            float pdx = tracker.getPrevXs()[1] - tracker.getPrevXs()[0];
            float pdy = tracker.getPrevYs()[1] - tracker.getPrevYs()[0];
            float cdx = tracker.getCurXs()[1] - tracker.getCurXs()[0];
            float cdy = tracker.getCurYs()[1] - tracker.getCurYs()[0];
            float prevAngle = (float) Math.atan2(pdy, pdx);
            float currAngle = (float) Math.atan2(cdy, cdx);
            return currAngle - prevAngle;
        }
    }
}
