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
                com.facebook.drawee.a.a.a_2.a()
                        .a(Uri.parse(uri))
                        .a(true)
                        .b(true)
                        .a(draweeView.getController())
                        .h()
            );
        } catch (NullPointerException e) {
            draweeView.setController(null);
        }
    }

    public static void setImageUri(SimpleDraweeView draweeView, Uri uri) {
        try {
            draweeView.setController(
                    com.facebook.drawee.a.a.a_2.a()
                            .a(uri)
                            .a(true)
                            .b(true)
                            .a(draweeView.getController())
                            .h()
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
            com.facebook.imagepipeline.l.a_2 request =
                    com.facebook.imagepipeline.l.b_2
                            .a(Uri.parse(uri))
                            .a(true)
                            .a(com.facebook.imagepipeline.d.c_2.HIGH)
                            .a(com.facebook.imagepipeline.l.a_2.b_2.FULL_FETCH)
                            .l();

            final com.facebook.d.c_2 dataSource =
                    com.facebook.drawee.a.a.a_2.c().b(request, activity.getApplicationContext());

            dataSource.a(new com.facebook.imagepipeline.f.b_2() {
                @Override protected void a(final Bitmap bitmap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final BitmapDrawable bitmapDrawable =
                                        new BitmapDrawable(
                                                activity.getApplicationContext().getResources(),
                                                bitmap);

                                final com.facebook.drawee.e.a_2 hierarchy =
                                        new com.facebook.drawee.e.b_2(
                                                activity.getApplicationContext()
                                                        .getResources())
                                                .c(bitmapDrawable)
                                                .s();

                                draweeView.setHierarchy(hierarchy);

                                final com.facebook.drawee.c.a_2 controller =
                                        com.facebook.drawee.a.a.a_2.a()
                                                .a(Uri.parse(backup_uri))
                                                .a(true)
                                                .b(true)
                                                .a(draweeView.getController())
                                                .h();

                                draweeView.setController(controller);
                            } finally {
                                if (dataSource != null) {
                                    dataSource.h();
                                }
                            }
                        }
                    });
                }

                @Override
                protected void f(com.facebook.d.c_2<com.facebook.c.i.a_2<com.facebook.imagepipeline.h.c_2>> failedDataSource) {
                    final com.facebook.drawee.c.a_2 controller =
                            com.facebook.drawee.a.a.a_2.a()
                                    .a(Uri.parse(backup_uri))
                                    .a(true)
                                    .b(true)
                                    .a(draweeView.getController())
                                    .h();

                    draweeView.setController(controller);
                }
            }, com.facebook.c.c.a_2.a());

        } catch (Exception e) {
            draweeView.setController(null);
        }
    }
}
