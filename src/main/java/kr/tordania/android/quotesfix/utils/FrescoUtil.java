package kr.tordania.android.quotesfix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoUtil {

    public static void setImageUri(SimpleDraweeView draweeView, String uri) {
        try {
            draweeView.setController(
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(uri))
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .build()
            );
        } catch (NullPointerException e) {
            draweeView.setController(null);
        }
    }

    public static void setImageUri(SimpleDraweeView draweeView, Uri uri) {
        try {
            draweeView.setController(
                    com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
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
            com.facebook.imagepipeline.request.ImageRequest request =
                    com.facebook.imagepipeline.request.ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(uri))
                            .setAutoRotateEnabled(true)
                            .setRequestPriority(com.facebook.imagepipeline.common.Priority.HIGH)
                            .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
                            .build();

            final com.facebook.datasource.DataSource dataSource =
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, activity.getApplicationContext());

            dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override protected void onNewResultImpl(final Bitmap bitmap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final BitmapDrawable bitmapDrawable =
                                        new BitmapDrawable(
                                                activity.getApplicationContext().getResources(),
                                                bitmap);

                                final com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy =
                                        new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(
                                                activity.getApplicationContext()
                                                        .getResources())
                                                .setPlaceholderImage(bitmapDrawable)
                                                .build();

                                draweeView.setHierarchy(hierarchy);

                                final com.facebook.drawee.controller.AbstractDraweeController controller =
                                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                                .setUri(Uri.parse(backup_uri))
                                                .setAutoPlayAnimations(true)
                                                .setTapToRetryEnabled(true)
                                                .setOldController(draweeView.getController())
                                                .build();

                                draweeView.setController(controller);
                            } finally {
                                if (dataSource != null) {
                                    dataSource.close();
                                }
                            }
                        }
                    });
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> failedDataSource) {
                    final com.facebook.drawee.controller.AbstractDraweeController controller =
                            com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(backup_uri))
                                    .setAutoPlayAnimations(true)
                                    .setTapToRetryEnabled(true)
                                    .setOldController(draweeView.getController())
                                    .build();

                    draweeView.setController(controller);
                }
            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

        } catch (Exception e) {
            draweeView.setController(null);
        }
    }
}
