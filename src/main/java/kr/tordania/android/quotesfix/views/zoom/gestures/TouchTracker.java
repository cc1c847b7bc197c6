/*
 * Follows at most two pointers of a touch stream, keeping each one's position at the start of the
 * current tracking segment (prev) and its latest position (cur). onTouchEvent rebuilds the pointer
 * slots whenever a finger goes down or up, updates cur on moves and drives a TrackingListener
 * through start, update and stop callbacks. Each change in the pointer set ends the segment and,
 * if tracking was on, starts a new one with prev equal to cur, so derived deltas do not jump.
 * commit() does the same re-basing on demand.
 */
package kr.tordania.android.quotesfix.views.zoom.gestures;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;

public class TouchTracker
{

    public interface TrackingListener
    {
        void onTrackingStart(TouchTracker tracker);
        void onTrackingUpdate(TouchTracker tracker);
        void onTrackingStop(TouchTracker tracker);
    }

    /**
     * Number of filled slots, from 0 to 2; only that many leading entries of the coordinate arrays
     * are meaningful.
     */
    private int activePointers;
    /**
     * Slot i holds the id of the pointer it follows, or an invalid id after reset().
     */
    private final int[] pointerIds = new int[2];

    private final float[] prevX = new float[2];
    private final float[] prevY = new float[2];
    private final float[] curX = new float[2];
    private final float[] curY = new float[2];

    /**
     * Guards startTracking and stopTracking, so start and stop callbacks strictly alternate.
     */
    private boolean tracking;
    private TrackingListener listener = null;

    public TouchTracker()
    {
        reset();
    }

    public static TouchTracker create()
    {
        return new TouchTracker();
    }

    public void setListener(TrackingListener listener)
    {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void reset()
    {
        // Clears the flag without calling onTrackingStop and leaves the coordinates untouched;
        // onTouchEvent calls stopTracking first when the listener must hear the stop.
        tracking = false;
        activePointers = 0;
        for (int i = 0; i < 2; i++)
        {
            // MotionEvent.INVALID_POINTER_ID only exists from Ice Cream Sandwich on, so -1 is
            // written directly on older platforms.
            pointerIds[i] = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? -1 : MotionEvent.INVALID_POINTER_ID;
        }
    }

    protected boolean shouldStart()
    {
        // Hook for subclasses to delay the start until a move qualifies; this version starts on
        // the first move.
        return true;
    }

    private void startTracking()
    {
        if (!tracking)
        {
            tracking = true;
            if (listener != null)
            {
                listener.onTrackingStart(this);
            }
        }
    }

    private void stopTracking()
    {
        if (tracking)
        {
            tracking = false;
            if (listener != null)
            {
                listener.onTrackingStop(this);
            }
        }
    }

    private int resolvePointerIndex(MotionEvent e, int index)
    {
        int pointerCount = e.getPointerCount();
        int action = e.getActionMasked();
        int actionIndex = e.getActionIndex();

        // On an up action the lifting pointer is skipped: slots before it keep their index and the
        // rest shift by one. Example: with two pointers and the second one lifting (actionIndex
        // 1), slot 0 maps to 0 and slot 1 to 2, which is out of range, so only one pointer stays
        // tracked.
        boolean isPointerUp = (action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP);
        boolean keepsIndex = !isPointerUp || (index < actionIndex);

        int effectiveIndex = keepsIndex ? index : index + 1;

        if (effectiveIndex >= pointerCount) {
            // -1 tells the caller to stop filling slots.
            return -1;
        }

        return effectiveIndex;
    }

    public boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Saved because stopTracking clears the flag; only a gesture that was already
                // tracking resumes here, and otherwise the next move starts it.
                boolean wasTracking = tracking; // save
                stopTracking();
                reset();

                for (int i = 0; i < 2; i++)
                {
                    int index = resolvePointerIndex(e, i);
                    if (index == -1)
                    {
                        break;
                    }
                    pointerIds[i] = e.getPointerId(index);
                    // prev and cur both take the current position, so the new segment starts with
                    // zero movement.
                    prevX[i] = curX[i] = e.getX(index);
                    prevY[i] = curY[i] = e.getY(index);
                    ++activePointers;
                }

                // After the last finger lifts, no slot is filled, so tracking stays stopped.
                if (wasTracking && (activePointers > 0))
                {
                    startTracking();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                for (int i = 0; i < 2; i++)
                {
                    // Pointers are looked up by id because indices shift as fingers come and go; a
                    // slot whose pointer is missing from the event keeps its last position.
                    int index = e.findPointerIndex(pointerIds[i]);
                    if (index != -1)
                    {
                        curX[i] = e.getX(index);
                        curY[i] = e.getY(index);
                    }
                }

                if (!tracking && shouldStart())
                {
                    startTracking();
                }

                if (tracking && listener != null)
                {
                    listener.onTrackingUpdate(this);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                stopTracking();
                reset();
                break;
            }
        }

        // Returns true for every action.
        return true;
    }

    public void commit()
    {
        // Re-bases the segment: stop callback, prev set to cur in both slots, then start callback;
        // does nothing while not tracking.
        if (tracking)
        {
            stopTracking();

            for (int i = 0; i < 2; i++)
            {
                prevX[i] = curX[i];
                prevY[i] = curY[i];
            }

            startTracking();
        }
    }

    public int getPointerCount()
    {
        return activePointers;
    }

    /**
     * The getters hand out the live arrays, and entries at or beyond getPointerCount() may hold
     * stale values.
     */
    public float[] getPrevXs()
    {
        return prevX;
    }

    public float[] getPrevYs()
    {
        return prevY;
    }

    public float[] getCurXs()
    {
        return curX;
    }

    public float[] getCurYs()
    {
        return curY;
    }
}
