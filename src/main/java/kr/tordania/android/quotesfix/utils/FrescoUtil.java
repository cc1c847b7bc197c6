/*
 * Loads images into SimpleDraweeView instances through Fresco. The setImageUri overloads install a
 * controller that autoplays animations, allows tap to retry and reuses the view's previous
 * controller. They clear the controller on a NullPointerException. loadImageWithFallback first
 * fetches and decodes one URI itself. On success it sets that bitmap as the placeholder of a new
 * hierarchy and then loads the second URI over it; on failure it loads the second URI directly.
 * Every method starts loading and returns without waiting.
 */
package kr.tordania.android.quotesfix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {

    public static void setImageUri(SimpleDraweeView draweeView, String uri) {
        try {
            // Passing the old controller lets Fresco reuse it rather than build a new one, as when
            // a recycled view is rebound.
            draweeView.setController(
                Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(uri))
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .build()
            );
        } catch (NullPointerException e) {
            // Any NullPointerException while parsing or building detaches the view's controller
            // instead of leaving the old request attached.
            draweeView.setController(null);
        }
    }

    /**
     * Same as the String overload, but takes an already parsed Uri and logs the exception before
     * clearing.
     */
    public static void setImageUri(SimpleDraweeView draweeView, Uri uri) {
        try {
            draweeView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .setTapToRetryEnabled(true)
                            .setOldController(draweeView.getController())
                            .build()
            );
        } catch (NullPointerException e) {
            Logger.error("FrescoUtil", "NullPointerException e = " + e.toString());
            draweeView.setController(null);
        }
    }

    /**
     * Fetches uri first; its bitmap is put into the view's hierarchy before backup_uri is loaded.
     * If the fetch fails, backup_uri is loaded directly.
     */
    public static void loadImageWithFallback(final Activity activity, final SimpleDraweeView draweeView,
                                             final String uri, final String backup_uri) {
        try {
            // FULL_FETCH lets the request go to the network when no cache holds the image;
            // auto-rotate applies the image's orientation metadata.
            ImageRequest request =
                    ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(uri))
                            .setAutoRotateEnabled(true)
                            .setRequestPriority(Priority.HIGH)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .build();

            // This decode is not tied to any view, so its result has to be applied to draweeView
            // by hand in the callbacks below.
            final DataSource dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(request, activity.getApplicationContext());

            // CallerThreadExecutor runs the callbacks on whatever thread delivers the result. That
            // is why the success path moves to the UI thread before touching the view.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override protected void onNewResultImpl(final Bitmap bitmap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The bitmap belongs to the open data source, which is closed only
                                // in the finally below, after this drawable and the hierarchy are
                                // built.
                                final BitmapDrawable bitmapDrawable =
                                        new BitmapDrawable(
                                                activity.getApplicationContext().getResources(),
                                                bitmap);

                                final GenericDraweeHierarchy hierarchy =
                                        new GenericDraweeHierarchyBuilder(
                                                activity.getApplicationContext()
                                                        .getResources())
                                                .setPlaceholderImage(bitmapDrawable)
                                                .build();

                                // The new hierarchy replaces the view's current one and sets only
                                // a placeholder, so other settings of the old hierarchy are
                                // dropped.
                                draweeView.setHierarchy(hierarchy);

                                // backup_uri loads with the first image showing as the placeholder
                                // until its own image arrives.
                                final AbstractDraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setUri(Uri.parse(backup_uri))
                                                .setAutoPlayAnimations(true)
                                                .setTapToRetryEnabled(true)
                                                .setOldController(draweeView.getController())
                                                .build();

                                draweeView.setController(controller);
                            } finally {
                                if (dataSource != null) {
                                    // Releases the fetched image; this runs even if a step above
                                    // throws.
                                    dataSource.close();
                                }
                            }
                        }
                    });
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> failedDataSource) {
                    // The failure path adds no placeholder and keeps the view's current hierarchy.
                    // It sets the controller on the callback's own thread.
                    final AbstractDraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(backup_uri))
                                    .setAutoPlayAnimations(true)
                                    .setTapToRetryEnabled(true)
                                    .setOldController(draweeView.getController())
                                    .build();

                    draweeView.setController(controller);
                }
            }, CallerThreadExecutor.getInstance());

        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request reach here. The
            // callbacks run later, so their exceptions are not caught by this block.
            draweeView.setController(null);
        }
    }
}
