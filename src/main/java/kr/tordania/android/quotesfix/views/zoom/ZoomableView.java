/*
 * Fullscreen image viewer layout: it inflates a layout holding a zoomable Fresco drawee and a
 * fallback image, loads a URL into the drawee, and fades itself in and out. Touches on the image
 * and its container go through one shared listener into a GestureDetector. A single tap, or a fast
 * upward swipe on an unzoomed image, calls hide(). show() and hide() report to an optional
 * ZoomableListener, so the listener must be set before show() to hear about the first appearance.
 * Each constructor builds the detector and the touch listener before init(), which attaches them
 * to the inflated views.
 */
package kr.tordania.android.quotesfix.views.zoom;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.zoom.zoomable.ZoomableDraweeView;

public class ZoomableView extends LinearLayout
{
    /**
     * Shared by the touch listener; its callbacks turn raw touches into tap and fling decisions.
     */
    GestureDetector gestureDetector;
    // 뷰를 터치해도 이벤트가 활성화가 되졌다.
    OnTouchListener touchListener;
    /**
     * Kept for loading the fallback drawable when setImageURL fails.
     */
    private Context context;
    private ImageView defaultImage;
    private LayoutInflater inflater;
    private View rootView;
    private View imageLayout;
    /**
     * Queried through isZoomed() in onFling, so an upward swipe does not close an image that is
     * zoomed in.
     */
    private ZoomableDraweeView zoomImage;
    private boolean removeOnHide = false;
    /**
     * Optional; show() and hide() skip the callback while it is null.
     */
    private ZoomableListener listener;

    public ZoomableView(Context context)
    {
        super(context);
        // The detector and touch listener must exist before init() runs, because init() attaches
        // touchListener to the inflated views; if they were created afterwards, a null listener
        // would be attached.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent event)
            {
                hide();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                // Double taps are claimed but trigger nothing in this view.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Logger.error("ZoomableView", "onFling");

                try
                {
                    // Displacement from the fling's down event to its last event; a negative diffY
                    // means the finger moved up the screen.
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    // The larger displacement picks the axis, and equal displacements fall to the
                    // vertical branch; on either axis both the distance and the speed must exceed
                    // 100 (pixels and pixels per second) before the fling counts, and left and
                    // right swipes are only logged.
                    if (Math.abs(diffX) > Math.abs(diffY))
                    {
                        // X Swipe
                        if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F)
                        {
                            if (diffX > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeRight");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeLeft");
                            }
                        }
                    }
                    else
                    {
                        // Y Swipe
                        if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F)
                        {
                            if (diffY > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeBottom");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeTop");
                                // Example: a drag from y=500 to y=300 with x moving 30 gives
                                // diffY=-200 and diffX=30, so the vertical branch runs, 200 passes
                                // the threshold and, with a release faster than 100, an unzoomed
                                // image is hidden; downward swipes are only logged.
                                if (!zoomImage.isZoomed())
                                {
                                    hide();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure while reading the events is printed, and the fling is still
                    // reported as unconsumed.
                    e.printStackTrace();
                }
                // Always false, whichever branch ran.
                return false;
            }
        });

        touchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent e)
            {
                // When this returns false, the event continues to the view's own onTouchEvent, so
                // the drawee still sees touches the detector does not claim.
                return gestureDetector.onTouchEvent(e);
            }
        };
        this.context = context;
        init(context);
    }

    public ZoomableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Same gesture setup as the single-argument constructor; all three copies must be changed
        // together.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent event)
            {
                hide();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Logger.error("ZoomableView", "onFling");

                try
                {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > Math.abs(diffY))
                    {
                        // X Swipe
                        if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F)
                        {
                            if (diffX > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeRight");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeLeft");
                            }
                        }
                    }
                    else
                    {
                        // Y Swipe
                        if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F)
                        {
                            if (diffY > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeBottom");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeTop");
                                if (!zoomImage.isZoomed())
                                {
                                    hide();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });

        touchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent e)
            {
                return gestureDetector.onTouchEvent(e);
            }
        };
        this.context = context;
        init(context);
    }

    public ZoomableView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Same gesture setup again for the style-attribute constructor, also created before init()
        // for the same reason.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent event)
            {
                hide();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Logger.error("ZoomableView", "onFling");

                try
                {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > Math.abs(diffY))
                    {
                        // X Swipe
                        if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F)
                        {
                            if (diffX > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeRight");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeLeft");
                            }
                        }
                    }
                    else
                    {
                        // Y Swipe
                        if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F)
                        {
                            if (diffY > 0)
                            {
                                Logger.error("ZoomableView", "onSwipeBottom");
                            }
                            else
                            {
                                Logger.error("ZoomableView", "onSwipeTop");
                                if (!zoomImage.isZoomed())
                                {
                                    hide();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });

        touchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent e)
            {
                return gestureDetector.onTouchEvent(e);
            }
        };
        this.context = context;
        init(context);
    }

    private void init(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached at the end of init() with addView, so the
        // inflated views live inside this vertical layout.
        rootView = inflater.inflate(R.layout.view_zoomable, null);

        imageLayout = rootView.findViewById(R.id.img_viewer_layout);
        zoomImage = (ZoomableDraweeView) rootView.findViewById(R.id.iv_zoomable);
        defaultImage = (ImageView) rootView.findViewById(R.id.iv_default);

        // The container and the drawee share one listener, so taps and flings are detected
        // wherever they land on the image area.
        imageLayout.setOnTouchListener(touchListener);
        zoomImage.setOnTouchListener(touchListener);

        // FIT_CENTER scales the whole image to fit inside the view while keeping its aspect ratio.
        GenericDraweeHierarchy genericDraweeHierarchy =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build();

        zoomImage.setHierarchy(genericDraweeHierarchy);

        addView(rootView);
    }

    public void setImageURL(String url)
    {
        try
        {
            // The fallback image stays hidden unless the catch branch below runs.
            defaultImage.setVisibility(View.GONE);
            // Passing the current controller lets Fresco reuse it when a new URL is set; animated
            // images start playing at once, and a failed load can be retried by tapping.
            DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(url))
                            .setAutoPlayAnimations(true)
                            .setTapToRetryEnabled(true)
                            .setOldController(zoomImage.getController())
                            .build();
            zoomImage.setController(controller);
        }
        catch (NullPointerException e)
        {
            // A NullPointerException while building the controller, which Uri.parse throws for a
            // null url, clears the drawee and shows the fallback image instead, and clicking that
            // image closes the viewer.
            zoomImage.setController(null);
            defaultImage.setVisibility(View.VISIBLE);
            defaultImage.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_default));
            defaultImage.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide();
                }
            });
        }
    }

    public void show()
    {
        // Fades from fully transparent to opaque over 300 ms, and the view is made visible before
        // the animation is attached.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        this.setVisibility(View.VISIBLE);
        this.setAnimation(animation);

        // The listener is told on every call, even when the view was already visible.
        if (listener != null)
        {
            listener.onZoomableShow();
        }
    }

    public void hide()
    {
        // The reverse fade, 300 ms from opaque to transparent, attached after the view has been
        // set to GONE.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        this.setVisibility(View.GONE);
        this.setAnimation(animation);

        if (removeOnHide)
        {
            removeView(this);
        }

        // Notified after the visibility change; ZoomableActivity finishes in this callback, and
        // each repeated hide() call notifies it again.
        if (listener != null)
        {
            listener.onZoomableHide();
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setOnZoomableListener(ZoomableListener listener)
    {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it; ZoomableActivity uses it
     * to learn when the viewer appears and disappears.
     */
    interface ZoomableListener
    {
        void onZoomableShow();
        void onZoomableHide();
    }
}
